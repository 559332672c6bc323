/*
 * Sends game analytics events and payment-order requests to a server whose root is the "rooturl"
 * setting from Configure, or a fixed address when that setting is empty. Each reporting method
 * first checks switches from Configure, SpUtils or HttpjsonUtils's game config and returns early
 * when reporting is off or timed out. It then builds a JSONObject and passes it to HttpReqUtils,
 * mostly with callbacks that ignore the reply. Payment methods instead AES-encode their JSON body
 * and pass the caller's callback through. The base URL and game version are static fields written
 * by the constructor, so every instance shares them; setCommonEvent loads the device IDs lazily.
 */
package com.xy.httpreq;

import android.util.Log;

import com.game.main.CmgameApplication;
import com.callevex.manager.RecordAd;
import com.callevex.protocol.SharedInfoService;
import com.callevex.sdk.Configure;
import com.umeng.analytics.game.UMGameAgent;
import com.util.JniUtil;
import com.util.PaySave;
import com.xy.utils.AES;
import com.xy.utils.DeviceUtils;
import com.xy.utils.SpUtils;
import com.xy.utils.Utils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 游戏广告上报
 **/

public class AdReqUtils {
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static AdReqUtils adReqUtils;
    private static String baseurl;
    private static String rooturl;
    /**
     * Fallback root, used when the "rooturl" setting is null or empty; the constructor removes any
     * '%' characters from it before use.
     */
    private static String urls = "https://api.example";// 接 口
    private static String gameVersion;
    private static String Oaid;
    private static String IMEI;
    private static String Androidid;
    private static String Gaid;
    long firstAdTime = 0L;
    long duringTime = 0L;
    int icount = 1;

    public static AdReqUtils getInstance() {
        if (adReqUtils == null) {
            adReqUtils = new AdReqUtils();
        }
        return adReqUtils;
    }

    public AdReqUtils() {
        rooturl = Configure.getString(CmgameApplication.mContext, "rooturl");
        if (rooturl == null || rooturl.equals("")) {
            baseurl = urls.replaceAll("%", "");
        } else {
            baseurl = rooturl;
        }
        gameVersion = "" + DeviceUtils.getAppVersionCode(CmgameApplication.mContext);

    }

    /**
     * XORs each byte of the string's default-charset encoding with 0x38 and decodes the result
     * with the same charset. For ASCII text, applying it twice returns the input, because XOR with
     * the same value cancels out and ASCII bytes stay below 0x80.
     */
    public static String getByteStr(String str) {
        byte[] bb = str.getBytes();
        for (int i = 0; i < bb.length; i++) {
            bb[i] = (byte) (bb[i] ^ 0x38);
        }
        return new String(bb, 0, bb.length);
    }


    /**
     * 游戏反馈信息上传
     **/
    public void setFeedback(String postJson, HttpReqUtils.HttpCallBack httpCallBack) {
        // The caller's JSON is posted unchanged, and the reply goes to the caller's callback.
        HttpReqUtils.getInstance().PostReq(baseurl + "/app/feedback/opinion", postJson, httpCallBack);
    }

    /**
     * 登录统计上报
     **/
    public void getPlatform(){
        // Reports only when the int setting "loginchannel" is 1; the reply is only logged and
        // failures are ignored.
        if(Configure.getInt(CmgameApplication.mContext,"loginchannel")==1){
            HttpReqUtils.getInstance().GetReq(baseurl + "/app/login/platformCallBack", null, new HttpReqUtils.HttpCallBack() {
                @Override
                public void onSuccess(String result) {
                    Log.e("=============","登录接口统计"+result);

                }

                @Override
                public void OnFailure(String msg) {

                }
            });
        }
    }

    /**
     * 广告上报
     **/
    public void setRecord(AdType adType, AdType action, AdType location, AdType location2, String advertId) {
        // Passes 0 for event and click, which leaves eventCostTime and clientTime out of the
        // payload.
        setRecord(adType, action, location, location2, advertId, 0, 0);
    }

    public void setRecord(AdType adType, AdType action, AdType location, AdType location2, String advertId, long event, long click) {
        // Click counting runs before the track switches below, so the stored "clickcount_AD"
        // counter grows on every click even when ad reports are turned off.
        if (AdType.onclick == action) {//点击统计
            int i = SpUtils.getInt(CmgameApplication.mContext, "clickcount_AD");
            int count = i + 1;
            SpUtils.put(CmgameApplication.mContext, "clickcount_AD", count);
            int limit = 0;
            // A "ckcount" of 0 means the default limit of 5. The event code is 80001 plus the
            // previous count: the first click (i=0) sends "80001", the fifth sends "80005", and
            // from the sixth click on nothing is sent.
            if (Configure.getAscribeto("ckcount") == 0) {
                limit = 5;
            } else {
                limit = Configure.getAscribeto("ckcount");
            }
            if (count <= limit) {
                AdReqUtils.getInstance().setCommonEvent("" + (80001 + i));
            }
        }
        // The rest of the method needs the game-config boolean "ad_track_log" to be true.
        // getBoolean gives false when no config is loaded or the key is absent. It also needs the
        // "ad" track not to be timed out.
        if (!HttpjsonUtils.getInstance().getBoolean("ad_track_log")) {
            return;
        }
        if (Configure.isEventTrackTimeOut("ad")) {
            return;
        }
        JSONObject jsonObject = null;
        // Exceptions are swallowed, and jsonObject is assigned before the puts, so a failure part
        // way through still sends the fields already put.
        try {
            jsonObject = new JSONObject();
            jsonObject.put("action", action.name());
            jsonObject.put("location", location.name());
            jsonObject.put("type", adType.name());
            jsonObject.put("advertId", advertId);
            jsonObject.put("nonceStr", SignUtils.getNonceStr());
            String time = SignUtils.getTime() + "";
            long bundleId = 0;
            try {
                // A non-numeric or failing bundle ID leaves bundleId at 0, which is still sent.
                bundleId = Long.parseLong(JniUtil.getBundleId("bundleId"));
            } catch (Exception e) {
            }
            // Both timing fields are added only when positive, so 0 or a negative value means the
            // field is left out.
            if (event > 0) {
                jsonObject.put("eventCostTime", event);//事件耗时：从开始事件到结束事件的耗时
            }
            if (click > 0) {
                jsonObject.put("clientTime", click);
            }
            jsonObject.put("bundleId", bundleId);
            jsonObject.put("timestamp", time);
            if (location2 != null) {
                jsonObject.put("clickLocation", location2.name());
            }
        } catch (Exception e) {
        }
        if (jsonObject != null) {
            // The event also goes to RecordAd with the type, action and location names before it
            // is posted; the server reply is ignored.
            Log.i("+++++++++++++++++++++++", "" + adType.name() + "==" + action.name() + "==" + location.name());
            RecordAd.setUmEvent(adType.name(), action.name(), location.name());
            HttpReqUtils.getInstance().PostReq(baseurl + "/app/events/adRecord", jsonObject.toString(), new HttpReqUtils.HttpCallBack() {
                @Override
                public void OnFailure(String msg) {
                }

                @Override
                public void onSuccess(String result) {
                }
            });
        }
    }

    /**
     * 通用事件上报
     **/
    public void onEvent(int action, int progress) {
        // Skipped when the int setting "constantEventNum" is 1. The body is always an empty JSON
        // object; action and progress are passed to postEvent separately.
        if (Configure.getInt(CmgameApplication.mContext, "constantEventNum") == 1) {
            return;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
        } catch (Exception e) {
        }
        if (jsonObject != null) {
            HttpReqUtils.getInstance().postEvent(baseurl + "/app/events/normalevent", action, progress, jsonObject.toString(), new HttpReqUtils.HttpCallBack() {
                @Override
                public void OnFailure(String msg) {
                }

                @Override
                public void onSuccess(String result) {
                }
            });
        }
    }

    /**
     * Progress defaults to 1.
     */
    public void onEvent(int action) {
        onEvent(action, 1);
    }


    /**
     * 关卡上报
     **/
    public void onLevelEvent(String json) {
        // RecordAd receives every level event, null included, before any check. The server report
        // also needs "trackNum" to be exactly 100, the "lv" track not to be timed out, and a
        // non-null json.
        RecordAd.setUmEvent("gameEvent", json);
        if (Configure.getInt(CmgameApplication.mContext, "trackNum") != 100) {
            return;
        }
        if (Configure.isEventTrackTimeOut("lv")) {
            return;
        }
        if (json == null) return;
        String progress = "";
        // Invalid JSON or a missing "progress" key leaves progress as "", and the raw json is
        // still posted. A numeric value is read as its text, so {"progress":3} gives "3".
        try {
            JSONObject jsonObject = new JSONObject(json);
            progress = jsonObject.getString("progress");
        } catch (Exception e) {
        }
        HttpReqUtils.getInstance().postEvent(baseurl + "/app/events/levelRecordPro", json, progress, new HttpReqUtils.HttpCallBack() {
            @Override
            public void OnFailure(String msg) {
            }

            @Override
            public void onSuccess(String result) {
                Log.e("onLevelEvent", "--------code--------" + json);

            }
        });

    }

    /**
     * 自定义事件上报
     **/
    public void onCustomEvent(String json) {
        // This first parse only feeds RecordAd. If "action" or "eventName" is missing, RecordAd is
        // skipped, but jsonObject is still set by the parse.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
            RecordAd.setUmEvent(jsonObject.getString("action"), jsonObject.getString("eventName"));
        } catch (Exception e) {
        }
        // Skipped when the int setting "reqprotocol" is 1 or the "cs" track has timed out.
        if (Configure.getInt(CmgameApplication.mContext, "reqprotocol") == 1) {
            return;
        }
        if (Configure.isEventTrackTimeOut("cs")) {
            return;
        }
        try {
            // The reparse gives a fresh object. gameVersion is added as an int here, unlike
            // setCommonEvent's string. Invalid JSON fails both parses, so jsonObject stays null
            // and nothing is sent.
            jsonObject = new JSONObject(json);
            jsonObject.put("gameVersion", DeviceUtils.getAppVersionCode(CmgameApplication.mContext));
            jsonObject.put("dataVersion", SpUtils.getInt(CmgameApplication.mContext, "gameDataVersion"));
        } catch (Exception e) {
        }
        if (jsonObject != null) {
            // The anonymous callback can capture only an effectively final variable, and
            // jsonObject is reassigned earlier in the method, so a final copy is taken for the log
            // line.
            JSONObject finalJsonObject = jsonObject;
            HttpReqUtils.getInstance().postEvent(baseurl + "/app/events/customEventsPro", jsonObject.toString(), new HttpReqUtils.HttpCallBack() {
                @Override
                public void OnFailure(String msg) {
                }

                @Override
                public void onSuccess(String result) {
                    Log.e("onCustomEvent", "--------code--------" + finalJsonObject);

                }
            });
        }

    }

    /**
     * 自定义事件上报
     **/
    public void setEventsOther(String action) {
        // UMGameAgent gets the action before the "reqprotocol" check, while RecordAd gets it only
        // after. The body posted is {"action": action, "type": "gameEvent"}.
        UMGameAgent.onEvent(CmgameApplication.mContext, action);
        int reqprotocol = Configure.getInt(CmgameApplication.mContext, "reqprotocol");
        if (reqprotocol == 1) {
            return;
        }
        RecordAd.setUmEvent("gameEvent", action);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("action", action);
            jsonObject.put("type", "gameEvent");
        } catch (Exception e) {
        }
        if (jsonObject != null) {
            HttpReqUtils.getInstance().PostReq(baseurl + "/app/events/customEvents", jsonObject.toString(), new HttpReqUtils.HttpCallBack() {
                @Override
                public void OnFailure(String msg) {
                }

                @Override
                public void onSuccess(String result) {
                }
            });
        }
    }


    public void setCommonEvent(String json) {
        // When the "isopen" value is 0, the whole report is skipped, RecordAd included.
        int ascribeto = Configure.getAscribeto("isopen");
        if (ascribeto == 0) {
            return;
        }
        // IDs are read from SpUtils only after SharedInfoService reports the protocol as agreed,
        // and each only while its static field is empty, so once filled a value is kept for the
        // process. Any ID still null is left out of the JSON, because put with a null value
        // removes the key.
        if (SharedInfoService.getInstance(CmgameApplication.mContext).getIsAgreeProtocol()) {
            if (Utils.isEmpty(Oaid)) {
                Oaid = SpUtils.getStr(CmgameApplication.mContext, "OAID");
            }
            if (Utils.isEmpty(Gaid)) {
                Gaid = SpUtils.getStr(CmgameApplication.mContext, "GAID");
            }
            if (Utils.isEmpty(Androidid)) {
                Androidid = SpUtils.getStr(CmgameApplication.mContext, "Androidid");
            }
            if (Utils.isEmpty(IMEI)) {
                IMEI = SpUtils.getStr(CmgameApplication.mContext, "IMEI");
            }
        }
        RecordAd.setUmEvent("commonEvent", json);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("gameVersion", gameVersion);
            // eventCode carries the argument as given, such as "80003" from setRecord's click
            // counting.
            jsonObject.put("eventCode", json);
            jsonObject.put("gaid", Gaid);
            jsonObject.put("oaid", Oaid);
            jsonObject.put("androidId", Androidid);
            jsonObject.put("imei", IMEI);
        } catch (Exception e) {
        }
        if (jsonObject != null) {
            HttpReqUtils.getInstance().PostReq(baseurl + "/app/events/commonEvent", jsonObject.toString(), new HttpReqUtils.HttpCallBack() {
                @Override
                public void OnFailure(String msg) {
                }

                @Override
                public void onSuccess(String result) {
                }
            });
        }

    }

    /**
     * 关卡上报
     **/
    public void setlevelRecord(String json) {
        // Gated only by "trackNum" being 100; unlike onLevelEvent, there is no timeout check and
        // no RecordAd call.
        if (Configure.getInt(CmgameApplication.mContext, "trackNum") != 100) {
            return;
        }

        HttpReqUtils.getInstance().PostReq(baseurl + "/app/events/levelRecord", json, new HttpReqUtils.HttpCallBack() {
            @Override
            public void OnFailure(String msg) {
            }

            @Override
            public void onSuccess(String str) {
            }
        });
    }

    /**
     * 根据商品ID获取商品
     **/

    public void getGameGoodsID(String actionId, HttpReqUtils.HttpCallBack httpCallBack) {
        // actionId is sent as a query parameter, and the reply goes to the caller's callback.
        HashMap<String, String> map = new HashMap<>();
        map.put("actionId", actionId);
        HttpReqUtils.getInstance().GetReq(baseurl + "/api/goods/getGameGoodsByAId", map, httpCallBack);

    }

    /**
     * 发起创建订单
     **/
    public void getGoodsSend(String gid, HttpReqUtils.HttpCallBack httpCallBack) {
        // The body is the AES-encoded JSON, with count fixed at 1 and payType taken from the
        // channel. If building or encoding fails or gives an empty string, the method returns
        // without calling the callback, so the caller gets neither onSuccess nor OnFailure.
        String postjson = "";
        try {
            JSONObject js = new JSONObject();

            js.put("actionId", gid);//商品id
            js.put("count", 1);//数量
            js.put("payType", Configure.getChannel(CmgameApplication.mContext));//渠道
            js.put("userInfo", PaySave.userInfo());//用户信息
            postjson = AES.encode(js.toString());
        } catch (Exception e) {

        }
        if (postjson == null || postjson.equals("")) return;
        HttpReqUtils.getInstance().PostReq(baseurl + "/app/payment/createLocalOrder", postjson, httpCallBack);
    }

    /**
     * 查询订单信息
     **/

    public void getOrderInfo(String cpOrderNo, HttpReqUtils.HttpCallBack httpCallBack) {
        // orderSn is sent as a query parameter, and the reply goes to the caller's callback.
        HashMap<String, String> map = new HashMap<>();
        map.put("orderSn", cpOrderNo);//订单编号
        HttpReqUtils.getInstance().GetReq(baseurl + "/app/payment/queryOrderInfo", map, httpCallBack);

    }

    /**
     * 绑定内购商品与订单号
     **/

    public void setBindOrder(String orderNo, String purchaseId, HttpReqUtils.HttpCallBack httpCallBack) {
        //orderNo	 订单编号
        //purchaseId 付款后成功回调返回的商品IAP标识
        String postjson = "";
        // Uses the same encode-then-skip pattern as getGoodsSend, with purchaseId sent under the
        // key "threeId".
        try {
            JSONObject js = new JSONObject();
            js.put("orderSn", orderNo);// 订单编号
            js.put("threeId", purchaseId);//内购IAP商品ID
            postjson = AES.encode(js.toString());
        } catch (Exception e) {

        }

        if (postjson == null || postjson.equals("")) return;
        HttpReqUtils.getInstance().PostReq(baseurl + "/app/payment/bindThreeOrder", postjson, httpCallBack);
    }

    /**
     * 设置APP订单状态
     **/
    public void setUpAppOrder(String orderNo, int key, HttpReqUtils.HttpCallBack httpCallBack) {
        // The status is sent exactly as passed, with no range check; an empty encoding returns
        // without calling the callback.
        String postjson = "";
        try {
            JSONObject js = new JSONObject();

            js.put("orderSn", orderNo);// 订单编号
            js.put("status", key);//订单状态
            postjson = AES.encode(js.toString());
        } catch (Exception e) {

        }
        if (postjson == null || postjson.equals("")) return;
        HttpReqUtils.getInstance().PostReq(baseurl + "/app/payment/upAppOrderStatus", postjson, httpCallBack);
    }

}
