/*
 * Base class for the bridge that native game code calls into. A subclass supplies getAct and
 * jniCall, and most other hooks are empty defaults to override. The action codes are public static
 * ints that identify requests such as banners, videos, exits and ranking. The concrete logic is
 * level tracking. Both jniLevel overloads store a start timestamp under "leveltime" when a level
 * begins and measure elapsed seconds when it ends. They also raise the stored best level in
 * "levelCount" and send a level record onward. showAbout shows a fixed disclaimer dialog.
 */
package com.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

import com.game.main.CmgameApplication;
import com.callevex.sdk.Configure;
import com.xy.httpreq.AdReqUtils;
import com.xy.httpreq.EventTypeEnum;
import com.xy.utils.DeviceUtils;
import com.xy.utils.SpUtils;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class JniCall {

    public static String KEY_EXCHANGE = "exchange_code";

    public static int ACTION_AD_WATCH_NEW = 1999;
    public static int ACTION_AD_PAUSE = 2000;//暂停激励视频
    public static int ACTION_AD_PAUSE_CLOSE = 2106;//关闭暂停广告
    public static int ACTION_AD_RESULT = 2001;//结算盒子
    public static int ACTION_MORE = 2002;//热门应用
    public static int ACTION_TO_APP = 2003;//跳转应用
    public static int ACTION_TO_APP_RANDOM = 2008;//跳转应用
    public static int ACTION_TO_WECHAT = 2004;//跳转微信
    public static int ACTION_TO_WECHAT_AUTO = 2005;//跳转微信，自动读秒
    public static int ACTION_ATTENTION_WECHAT = 2006;//关注微信
    public static int ACTION_BANNER_HIDE0 = 2101;//隐藏banner
    public static int ACTION_BANNER_HIDE = 2103;//隐藏banner
    public static int ACTION_BANNER_SHOW = 2102;//显示banner
    public static int ACTION_BANNER_SHOW_TOP = 2104;//显示banner
    public static int ACTION_AD_WATCH = 2200;// 激励视频
    public static int ACTION_AD_WATCH_LOADING = 2300;// 激励视频
    public static int ACTION_EXCHANGE_CODE = 2007;//获取兑换码
    public static int ACTION_EXIT = 1301;// 退出
    public static int ACTION_EXIT_BACK = 1302;// 退出回调
    public static int ACTION_RATE = 1201;// 评分
    public static int ACTION_RATE_SYS = 1202;
    public static int ACTION_SHARE = 1100;

    public static int ACTION_USER_PR = 1401;// 上传pr
    public static int ACTION_USER_PT = 1402;// 上传pt
    public static int ACTION_USER_ACTION = 1403;// 通用用户行为
    public static int ACTION_SAVE_IMAGE = 1404;// 保存图片
    public static int ACTION_SAVE_SCAN = 1405;// 扫描打开文件夹
    public static int ACTION_SHARE_SUCCESS = 1101;// 分享成功
    public static int ACTION_SHARE_FAIL = 1102;// 分享失败
    public static int ACTION_FEEDBACK = 1110;//意见反馈


    public static int ACTION_RANKS = 3000;// 上传排行榜是否正常
    public static int ACTION_RANKS_LOGIN = 3001;// 排行榜登录
    public static int ACTION_RANKS_SUBMIT = 3002;// 排行榜提交得分

    /**
     * 获取sharedPreferences
     *
     * @param context
     * @return
     */
    public static SharedPreferences getShare(Context context) {
        // Opens the private preferences file named Cocos2dxPrefsFile, so only this app can read
        // it.
        return context.getSharedPreferences("Cocos2dxPrefsFile",
                Context.MODE_PRIVATE);
    }

    public abstract Activity getAct();

    public abstract void jniCall(int action);

    public void gameMain() {

    }

    public void jniAction(int action, String value) {
    }

    /**
     * @param modeName 用户自定义游戏模式名称
     * @param lv       用户自定义游戏到达的关卡
     * @param type     0：开始新关卡 1：成功 2：失败
     */
    public void jniLevel(String modeName, int lv, int type) {
        // time defaults to 1, so an end reported in under a second counts as one second. A start
        // resets it to 0.
        int time = 1;
        String dec = "开始";
        if (type == 1) {
            // Only type 1 sends the pass-level common event. Types 1 and 2 both take the
            // end-of-level branch below.
            AdReqUtils.getInstance().setCommonEvent(EventTypeEnum.PASS_FIRST_LEVEL.getType());
            dec = "过关";
        } else if (type == 2) {
            dec = "失败";
        }
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            jsonObject.put("lv", lv);
            jsonObject.put("model", modeName);
            jsonObject.put("dec", dec);
        } catch (Exception e) {
        }
        jsonArray.put(jsonObject);
        Log.e("TAG", "--- h5pay-: " + jsonArray.toString());
        // currLvInfo is overwritten on each call with a one-element JSON array holding the object
        // with lv, model and dec.
        SpUtils.put(getAct(), "currLvInfo", jsonArray.toString());
        if (type == 0) {
            // lvCount counts level starts. When the new count equals the configured lvcount, the
            // event code is 50001 plus the old count, which is 50000 plus the new count. With
            // lvcount 3, the third start sends "50003".
            int levelCount = SpUtils.getInt(getAct(), "lvCount");
            SpUtils.put(getAct(), "lvCount", levelCount + 1);
            if ((levelCount + 1) == Configure.getAscribeto("lvcount"))
                AdReqUtils.getInstance().setCommonEvent((50001 + levelCount) + "");
            long holdTime = Calendar.getInstance().getTime().getTime();
            SpUtils.put(CmgameApplication.mContext, "leveltime", holdTime);
            time = 0;
        } else {
            // Elapsed time is measured from the last stored start. With no earlier start, the
            // stored default of 0 makes duration the whole current time in milliseconds, which
            // gives a very large time value.
            long levelTime = (long) SpUtils.getKey(CmgameApplication.mContext, "leveltime", 0L);
            long holdTime = Calendar.getInstance().getTime().getTime();
            long duration = holdTime - levelTime;
            // Whole seconds, truncated: 2500 ms gives 2. Anything under 1000 ms keeps the default
            // of 1.
            if (duration >= 1000) {
                time = (int) (duration / 1000);
            }
            if (lv > SpUtils.getInt(getAct(), "levelCount")) {
                SpUtils.put(getAct(), "levelCount", lv);
                SpUtils.put(getAct(), "mode", modeName);
                // A configured lvcount of 0 falls back to 5, so only new best levels from 1 up to
                // the cap send 50000 plus the level. For example, level 4 sends "50004". Levels
                // above the cap update levelCount without sending anything.
                int allPass = Configure.getAscribeto("lvcount") == 0 ? 5 : Configure.getAscribeto("lvcount");
                if (lv <= allPass)
                    AdReqUtils.getInstance().setCommonEvent((50000 + lv) + "");
            }
        }

        // If building the record fails, the failure is swallowed and the record is not sent, but
        // the preference updates above remain.
        try {
            JSONObject levelRecord = new JSONObject();
            levelRecord.put("gameVersion", DeviceUtils.getAppVersionCode(CmgameApplication.mContext));
            levelRecord.put("level", lv);
            levelRecord.put("model", modeName);
            levelRecord.put("type", type);
            levelRecord.put("time", time);
            AdReqUtils.getInstance().setlevelRecord(levelRecord.toString());
        } catch (Exception e) {
        }
    }

    /**
     * Same timing and best-level logic, driven by a JSON string that carries type, level and
     * model. Unlike the other overload, it does not count starts, send the pass event or write
     * currLvInfo, and a start reports time 0.
     */
    public void jniLevel(String value) {
        int time = 0;
        try {
            JSONObject jsonObject = new JSONObject(value);
            int type = jsonObject.getInt("type");
            int lv = jsonObject.getInt("level");
            String modeName = jsonObject.getString("model");
            if (type == 0) {
                long holdTime = Calendar.getInstance().getTime().getTime();
                SpUtils.put(CmgameApplication.mContext, "leveltime", holdTime);
            } else {
                long levelTime = (long) SpUtils.getKey(CmgameApplication.mContext, "leveltime", 0L);
                long holdTime = Calendar.getInstance().getTime().getTime();
                long duration = holdTime - levelTime;
                // Under a second rounds up to 1; anything longer is truncated to whole seconds.
                if (duration < 1000) {
                    time = 1;
                } else {
                    time = (int) (duration / 1000);
                }
                if (lv > SpUtils.getInt(getAct(), "levelCount")) {
                    SpUtils.put(getAct(), "levelCount", lv);
                    SpUtils.put(getAct(), "mode", modeName);
                    int allPass = Configure.getAscribeto("lvcount") == 0 ? 5 : Configure.getAscribeto("lvcount");
                    if (lv <= allPass)
                        AdReqUtils.getInstance().setCommonEvent((50000 + lv) + "");
                }
            }
        } catch (Exception e) {
        }

        try {
            // Re-parses value so every field the caller sent is kept, then adds gameVersion,
            // dataVersion and time. The record is routed through EventLog rather than AdReqUtils
            // directly. If a field was missing or mistyped above, all bookkeeping was skipped, but
            // this block still forwards the original JSON with time at 0.
            JSONObject levelRecord = new JSONObject(value);
            levelRecord.put("gameVersion", DeviceUtils.getAppVersionCode(CmgameApplication.mContext));
            levelRecord.put("dataVersion", SpUtils.getInt(CmgameApplication.mContext, "gameDataVersion"));
            levelRecord.put("time", time);
            EventLog.getInstance().onLevelEvent(levelRecord.toString());
        } catch (Exception e) {
        }
    }

    public void jniCallRank(int action, int score, int max, int ordn) {
    }

    public void jniCallRank_submitByName(String name, int score) {
    }

    public void jniPay(int action) {
    }

    public void callPayBack(int payCode) {
    }

    public void showAbout() {
        Activity act = getAct();
        // getAct must return a live activity, because the dialog builder uses it as its window
        // context. The single button only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle("免责声明").setMessage("本游戏版权归示例开发商所有，游戏中的文字、图片等内容均为游戏版权所有者的个人态度或立场，炫彩公司对此不承担任何法律责任。")
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .create()
                .show();
    }

    public void showPauseAd(boolean isBackButton, float proportion) {
    }

    public void closeNativeView() {
    }

    public void showNativeView(float value) {
    }

    public void openAd(int value) {
    }

    public void showResultAd(boolean isRed, float proportion) {
    }

    public void showSpotsAd(String adname) {
    }

    public void showOtherSpotsAd(String adname) {
    }

    public void closeSpotsAd() {
    }

}
