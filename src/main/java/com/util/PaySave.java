/*
 * Reports a payment outcome to a logging endpoint. savePayLog merges package details from
 * getBaseInfo with the payment fields and telephony identifiers, then posts them form-encoded
 * through doRequest on a new thread and only logs the reply. userInfo separately builds a JSON
 * snapshot of stored counters and returns it passed through AES.encode. Every device lookup goes
 * through the activity passed to the constructor.
 */
package com.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.callevex.sdk.Configure;
import com.xy.utils.AES;
import com.xy.utils.DeviceUtils;
import com.xy.utils.SpUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class PaySave {
    Activity act;

    public PaySave(Activity act) {
        this.act = act;
    }


    /**
     * @Description 获取基本信息：版本名 版本code 包名 SDK版本及渠道
     */
    private Map<String, String> getBaseInfo() {
        // If the package lookup fails, the exception is printed and an empty map is returned, so
        // the log is still sent without these fields.
        PackageManager pm = act.getPackageManager();
        Map<String, String> map = new HashMap<>();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(act.getPackageName(),
                    0);
            // 版本名
            String versionName = packageInfo.versionName;
            // 包名
            String packageName = packageInfo.packageName;
            // 版本Code
            int versionCode = packageInfo.versionCode;
            // 支付SDK版本
            String sdkVersion = "none";
            // 渠道
            String channel = Configure.getChannel(act);

            map.put("pkgName", packageName);
            map.put("vName", versionName);
            map.put("vcode", String.valueOf(versionCode));
            map.put("sdkVersion", sdkVersion);
            map.put("chanel", channel);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * @param state   是否成功
     * @param code    支付返回码
     * @param price   支付价格
     * @param parCode 计费点
     * @param orderId sdk提供的orderId
     * @param tradeId sdk提供商的tradeId
     * @param msg     从sdk获取到的信息
     */
    public void savePayLog(boolean state, final String code, final int price, final String parCode, final String orderId,
                           final String tradeId, final String msg) {

        // The network call and telephony reads run on a fresh thread so the caller is not blocked.
        // Any exception, such as a SecurityException from TelephonyManager without phone
        // permission, is printed and the report is dropped.
        new Thread() {
            @Override
            public void run() {
                try {
                    Map<String, Object> params = new HashMap<String, Object>();
                    Map<String, String> baseInfo = getBaseInfo();
                    params.putAll(baseInfo);
                    params.put("state", state ? "1" : "0");
                    params.put("code", code);
                    params.put("price", String.valueOf(price));
                    params.put("parCode", parCode);
                    params.put("orderId", orderId);
                    params.put("tradeID", tradeId);
                    TelephonyManager tm = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
                    // String.valueOf, and the string concatenation below, turn a null identifier
                    // into "null", so msg always has the form imei_subscriber_phone_msg.
                    String imei = String.valueOf(tm.getDeviceId());    //取出IMEI
                    String phoneNum = String.valueOf(tm.getLine1Number());
                    String subscriberId = tm.getSubscriberId();    //用户识别码
                    String simCi = imei + "_" + subscriberId + "_" + phoneNum;
                    String result = simCi + "_" + msg;
                    params.put("msg", result);
                    Log.d("payLog", ">>>>>>>>>>>params:" + params);
                    // The endpoint comes from the "payurl" config parameter. Only an exact empty
                    // string triggers the built-in fallback.
                    String configParams = Configure.getConfigParams(act,"payurl");
                    if("".equals(configParams)){
                        configParams="http://paylog.example:8080/wallpaper/paylog.do";
                    }
                    String response = doRequest(configParams, params);
                    Log.d("payLog", ">>>>>>>>>>>result:" + response);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }

    /**
     * Sends a POST whose body is key=value pairs joined by "&". Each value is converted with
     * String.valueOf and URL-encoded as UTF-8, while keys are sent as is. For example, {a=1, b="x
     * y"} gives "a=1&b=x+y", in HashMap iteration order. It returns the first response line
     * trimmed, or "" when the response body is empty.
     */
    public static String doRequest(String url, Map<String, Object> params) throws IOException {
        InputStream is = null;
        try {
            URL mUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();

            conn.setRequestProperty("User-Agent", "Mozilla/5.0");
            conn.setRequestProperty("userId", "test");
            conn.setDoInput(true);// 打开读入
            conn.setDoOutput(true);// 打开写出
            conn.setRequestMethod("POST");// 设置post方式提交
            if (params != null && !params.isEmpty()) {
                StringBuffer buffer = new StringBuffer();
                Set<String> keySet = params.keySet();
                for (String key : keySet) {
                    Object value = params.get(key);
                    buffer.append("&").append(key).append("=").append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
                }
                // Removes the leading "&" added before the first pair. This is reached only when
                // the map is non-empty, so the buffer always has that character.
                buffer.deleteCharAt(0);
                conn.getOutputStream().write(buffer.toString().getBytes("UTF-8"));
                conn.getOutputStream().close();
            }

            // 读
            is = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String ret = reader.readLine();
            reader.close();
            return ret == null ? "" : ret.trim();
        } catch (IOException e) {
            // Rewraps the IOException with the same message, while the finally block still closes
            // the input stream.
            throw new IOException(e.getMessage(), e);
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * Collects the login count, stored strings and counters into JSON. Any exception is swallowed,
     * so the keys added before the failure are still encoded and returned.
     */
    public static String userInfo() {
        JSONObject mObject=new JSONObject();
        try {
            mObject.put("login",Configure.getEnterCount());
            mObject.put("firsttime",SpUtils.getStr(Configure.act,"firsttime"));
            mObject.put("currLvInfo",SpUtils.getStr(Configure.act,"currLvInfo"));
            mObject.put("showcount_spot",SpUtils.getInt(Configure.act,"showcount_spot"));
            mObject.put("showcount_video",SpUtils.getInt(Configure.act,"showcount_video"));
            mObject.put("showcount_banner",SpUtils.getInt(Configure.act,"showcount_banner"));
            mObject.put("versionName",DeviceUtils.getAppVersionName(Configure.act));
            mObject.put("levelCount",SpUtils.getInt(Configure.act,"levelCount"));
            mObject.put("mode",SpUtils.getInt(Configure.act,"mode"));
        }catch (Exception e){

        }

        return AES.encode(mObject.toString());
    }
}
