/*
 * Adds a hidden debug menu to an activity when the "isLog" configure switch is on. An empty 30x25
 * dp TextView is placed at the right of a full-width layout laid over the content. Tapping it more
 * than five times copies the device id and opens a menu. The menu's items can switch the stored
 * "inAudits" mode, show parameters, clear stored preferences, show versions and ad failure
 * messages, and in audit mode also scan and show channel info. The tap counter, audit flag, isview
 * flag and Handler are static, so every activity using this shares them.
 */
package com.xy.customview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.game.main.BaseMain;
import com.game.main.CmgameApplication;
import com.callevex.sdk.Configure;
import com.util.JniUtil;
import com.xy.httpreq.HttpReqUtils;
import com.xy.httpreq.HttpjsonUtils;
import com.xy.utils.AES;
import com.xy.utils.DeviceUtils;
import com.xy.utils.SpUtils;
import com.xy.utils.Utils;

public class ViewUtils {
    /**
     * Tap counter shared by every activity using setAuditview; it is reset to 0 when the menu
     * opens.
     */
    static int count;
    /**
     * Bound to the looper of the thread that first loads ViewUtils; menu actions are posted to it.
     */
    static Handler handler = new Handler();
    /**
     * Recomputed from "inAudits" each time the menu opens and in setisAudit.
     */
    static boolean audit = false;
    /**
     * Set to true by the sixth menu item; nothing in this class resets it.
     */
    public static boolean isview = false;
    public static void setAuditview(Activity context) {
        // With the switch off, nothing is added to the activity.
        if (!Configure.isOpen(context, "isLog")) {
            return;
        }
        // 布局
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.RIGHT);
        // 标题
        TextView titleTv = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The tap target is 30x25 dp, and the layout's right gravity puts it at the right edge of
        // the full-width row.
        layout.addView(titleTv, new LinearLayout.LayoutParams(Utils.dip2px(CmgameApplication.mContext, 30), Utils.dip2px(CmgameApplication.mContext, 25)));
        context.addContentView(layout, params);
        titleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //用右上角多次点击的方式开启开关
                count++;
                // Taps one through five only increment; the sixth tap opens the menu.
                if (count > 5) {
                    //复制uuid到粘贴板
                    copyUUID(context);
                    count = 0;
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    //当前bundle
                    Object bundleId = JniUtil.getBundleId("bundleId");
                    // A null bundle id is shown as 0.
                    bundleId = bundleId == null ? 0 : bundleId;
                    builder.setTitle("当前bundle：" + bundleId);
                    // Mode rule: 0 compares the app's version code with the server's
                    // "serverVersion", where a difference means audit and equality means formal; 1
                    // means formal; 2 means audit. Any other value, such as the 3 written by
                    // setErrorReq, leaves audit as it was.
                    int inAudits = SpUtils.getInt(context, "inAudits");
                    if(inAudits == 0){
                        if (DeviceUtils.getAppVersionCode(context) != HttpjsonUtils.getInstance().getInt("serverVersion")) {
                            //审核
                            audit = true;
                        } else {
                            //正式
                            audit = false;
                        }
                    }else if(inAudits == 1){
                        audit = false;
                    }else if(inAudits == 2){
                        audit = true;
                    }

                    // The audit list has nine items and the other has seven; each tapped index
                    // selects a switch case, so the arrays and switches must stay in the same
                    // order.
                    if(audit){
                        String[] array = new String[]{
                                "审核模式", "接口错误","参数详情","清除缓存", "查看版本","显示区域","广告错误信息","扫一扫","分包参数"
                        };
                        builder.setItems(array, new DialogInterface.OnClickListener() {


                            @Override
                            public void onClick(DialogInterface dialog, final int which) {

                                // The action runs 1000 ms after the tap, while the dialog is
                                // cancelled right away.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        switch (which){
                                            case 0:
                                                setisAudit(context);
                                                break;
                                            case 1:
                                                setErrorReq(context);
                                                break;
                                            case 2:
                                                setParams(context);
                                                break;
                                            case 3:
                                                // Clears all stored preferences and then finishes
                                                // the activity.
                                                SpUtils.clear(context);
                                                context.finish();
                                                break;
                                            case 4:
                                                setVersion(context);
                                                break;
                                            case 5:
                                                isview = true;
                                                break;
                                            case 6:
                                                setAdMsg(context);
                                                break;
                                            case 7:
                                                ((BaseMain)context).doScan();
                                                break;
                                            case 8:
                                                setChannelInfo(context);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                },1000);

                                dialog.cancel();
                            }
                        });
                    }else {
                        String[] array = new String[]{
                                "审核模式", "接口错误","参数详情","清除缓存", "查看版本","显示区域","广告错误信息"
                        };
                        builder.setItems(array, new DialogInterface.OnClickListener() {


                            @Override
                            public void onClick(DialogInterface dialog, final int which) {

                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        switch (which){
                                            case 0:
                                                setisAudit(context);
                                                break;
                                            case 1:
                                                setErrorReq(context);
                                                break;
                                            case 2:
                                                setParams(context);
                                                break;
                                            case 3:
                                                SpUtils.clear(context);
                                                context.finish();
                                                break;
                                            case 4:
                                                setVersion(context);
                                                break;
                                            case 5:
                                                isview = true;
                                                break;
                                            case 6:
                                                setAdMsg(context);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                },1000);

                                dialog.cancel();
                            }
                        });
                    }

                    // The dialog can't be closed with back or an outside tap; choosing an item
                    // closes it.
                    AlertDialog dialog = builder.setCancelable(false).create();

                    dialog.show();
                }
            }
        });

    }

    private static void setisAudit(final Activity context) {
        // The mode is derived with the same rule as the menu, and the yes button then flips it.
        // Example: inAudits 0 with equal versions gives formal, the title offers audit, and yes
        // stores 2.
        int inAudits = SpUtils.getInt(context, "inAudits");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if(inAudits == 0){
            if (DeviceUtils.getAppVersionCode(context) != HttpjsonUtils.getInstance().getInt("serverVersion")) {
                //审核
                audit = true;
            } else {
                //正式
                audit = false;
            }
        }else if(inAudits == 1){
            audit = false;
        }else if(inAudits == 2){
            audit = true;
        }
        String msg = audit ? "是否切换为正式模式" : "是否切换审核模式";
        builder.setTitle(msg).setPositiveButton("是，请手动重启", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                audit = !audit;
                // The stored 1 or 2 overrides the version comparison from then on; the activity is
                // finished and must be restarted by hand.
                SpUtils.put(context, "inAudits",audit ? 2 : 1);
                context.finish();
            }
        }).setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.setCancelable(false).create();

        dialog.show();
    }

    private static void setErrorReq(final Activity context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("是否切换成错误接口模式").setPositiveButton("是,请手动重启", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 3 matches none of the mode branches, so audit keeps its previous value in this
                // class.
                SpUtils.put(context, "inAudits", 3);
                context.finish();
            }
        }).setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.setCancelable(false).create();

        dialog.show();
    }


    private static void setParams(Activity activity) {
        String jsonstr;
        // The stored login JSON is preferred; when it is missing or empty, HttpjsonUtils.jsonstr
        // is decoded instead.
        String loginjson = SpUtils.getStr(CmgameApplication.mContext, "loginjson");
        if (loginjson == null || "".equals(loginjson)) {
            jsonstr = AES.decode(HttpjsonUtils.jsonstr);
        } else {
            jsonstr = AES.decode(loginjson);
        }
        // The "" prefix turns a null result into the text "null" rather than passing null.
        Configure.copy("" + jsonstr, activity);
        Toast.makeText(activity, "已复制", Toast.LENGTH_SHORT).show();
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("" + jsonstr).create();
        dialog.show();
    }
    private static void setAdMsg(Activity activity){
        // Each section is the value stored under its key, appended as is.
        StringBuffer buffer = new StringBuffer();
        buffer.append("\n系统banner广告：\n"+SpUtils.getStr(CmgameApplication.mContext, "BannerAdFailMsg"));
        buffer.append("\n模板banner广告：\n"+SpUtils.getStr(CmgameApplication.mContext, "TempBannerAdFailMsg"));
        buffer.append("\n插屏广告：\n"+SpUtils.getStr(CmgameApplication.mContext, "InterAdFailMsg"));
        buffer.append("\n模板插屏广告：\n"+SpUtils.getStr(CmgameApplication.mContext, "TempFailMsg"));
        buffer.append("\n激励广告：\n"+SpUtils.getStr(CmgameApplication.mContext, "RewardAdFailMsg"));
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("广告错误信息：\n" + buffer).create();
        dialog.show();
    }
    private static void copyUUID(Activity activity) {
        // The "" prefix turns a null id into the text "null".
        Configure.copy("" + HttpReqUtils.getInstance().getUniqueID(activity), activity);
        Toast.makeText(activity, "uuid已复制", Toast.LENGTH_SHORT).show();

    }

    private static void setVersion(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String[] res = {"vivo", "SDK版本: 16", "更新时间:2023年7月5",
                "版本号："+DeviceUtils.getAppVersionCode(activity),"版本名称："+DeviceUtils.getAppVersionName(activity),"广告SDK版本:open_ad_5.9.8.5_0477e4d11_1190g","游戏服务版本:vivounionsdk_v4.7.4.1"};
        // The entries are display only: tapping any of them just cancels the dialog.
        builder.setItems(res, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.setCancelable(false).create();
        dialog.show();
    }

    private static void setChannelInfo(Activity activity){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Shows two stored channel values; unlike the other dialogs here, this one can be
        // cancelled.
        builder.setMessage(SpUtils.getStr(activity,"channelInfo")+"\nreadChannel:"+SpUtils.getStr(activity,"channelInfo_1"));
        AlertDialog dialog = builder.setCancelable(true).create();
        dialog.show();
    }
}
