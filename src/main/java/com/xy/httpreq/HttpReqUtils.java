/*
 * Sends the app's HTTP GET and POST calls on background threads and hands each result back through
 * one Handler, so callbacks run on the thread that created the instance. init fills the shared
 * identity fields (uuid, channel, umid, device, istech) and the static login strings. GetReq and
 * PostReq copy those fields into request headers, so init should run before them or those headers
 * go out unset. Each request thread sets headers and 5-second timeouts, writes any JSON body,
 * reads the reply only on status 200, and sends a Message carrying the body or error text plus the
 * callback. postEvent rebuilds device and identity values itself on each call instead of relying
 * on init.
 */
package com.xy.httpreq;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.game.main.CmgameApplication;
import com.game.main.MyApplication;
import com.callevex.protocol.SharedInfoService;
import com.callevex.sdk.Configure;
import com.util.SystemUtil;
import com.xy.utils.DeviceUtils;
import com.xy.utils.SpUtils;
import com.xy.utils.Utils;
import com.xy.utils.XLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 网络请求工具类
 */
public class HttpReqUtils {
    /**
     * Single shared instance. Its handler field is built with it, so the first getInstance call
     * must run on a thread that has a Looper (normally the main thread); every callback is then
     * delivered on that thread.
     */
    private static HttpReqUtils httpReqUtils;

    /**
     * Static, and re-read from SpUtils by init, GetReq and both PostReq overloads just before each
     * request. They hold the stored login flag as "true" or "false" and the login time (default
     * "0") as strings. postEvent neither refreshes nor sends them.
     */
    private static String is_login;
    private static String timestamp;

    /**
     * Filled only by init; until it runs, these stay null and GetReq and PostReq read them as they
     * are.
     */
    private String uuid;
    private String channel;
    private String umid;
    /**
     * JSON text of device and app facts, rewritten by init and by every getDevice call, so GetReq
     * and PostReq send whichever snapshot was built last.
     */
    private String device;
    /**
     * Set to 1 when Utils.checkVPN or Utils.isWifiProxy reports true, otherwise 0. It is
     * recomputed by init and getDevice and sent both as its own header and inside device.
     */
    private int istech = 0;//是否在使用VPN或代理

    /**
     * synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized HttpReqUtils getInstance() {
        if (httpReqUtils == null) {
            httpReqUtils = new HttpReqUtils();
        }
        return httpReqUtils;
    }

    /**
     * 初始化函数
     */
    public void init() {
        // The request methods refresh these again before sending, so this load only seeds them.
        is_login = SpUtils.getBoolean(CmgameApplication.mContext, "httpislogin") + "";
        timestamp = SpUtils.getKey(CmgameApplication.mContext, "httplogintime", 0L) + "";
        // A HashMap gives no fixed key order, so the key order inside the device JSON is not
        // guaranteed.
        Map<String, String> sortMap = new HashMap<>();
        // One catch covers every step, and nothing is logged. If any lookup throws, the steps
        // after it are skipped and device and the later fields keep their earlier values, which
        // are null on the first run.
        try {
            // On first run this also stores a new id, and on every call it writes the isOld flag;
            // see getUniqueID.
            uuid = getUniqueID(CmgameApplication.mContext);
            // The casts assume the meta values are Strings; any other type throws
            // ClassCastException into the silent catch.
            channel = (String) Configure.getMetaByKeyO(CmgameApplication.mContext, "UMENG_CHANNEL");
            umid = (String) Configure.getMetaByKeyO(CmgameApplication.mContext, "UMENG_APPKEY");
            // Reset first so that a VPN or proxy that has since gone away brings the flag back to
            // 0 on a repeat init.
            istech = 0;
            if (Utils.checkVPN(CmgameApplication.mContext) || Utils.isWifiProxy(CmgameApplication.mContext)) {
                istech = 1;
            }
            // Brand, model, OS version, network, country and language are collected only after the
            // protocol is agreed; the keys set after this block go in either way.
            if (SharedInfoService.getInstance(CmgameApplication.mContext).getIsAgreeProtocol()) {
                sortMap.put("brand", DeviceUtils.getDeviceBrand());
                sortMap.put("device", DeviceUtils.getSystemModel());
                sortMap.put("version", DeviceUtils.getSystemVersion());
                sortMap.put("network", DeviceUtils.getNetworkState(CmgameApplication.mContext));
                sortMap.put("country", SystemUtil.getSystemCountry());
                sortMap.put("language", SystemUtil.getSystemLanguage());
            }
            sortMap.put("istech", "" + istech);
            sortMap.put("packagename", DeviceUtils.getAppPackageName(CmgameApplication.mContext));
            sortMap.put("versionname", DeviceUtils.getAppVersionName(CmgameApplication.mContext));
            sortMap.put("versioncode", DeviceUtils.getAppVersionCode(CmgameApplication.mContext) + "");
            // Here wifiInfo sits outside the agreement check, while getDevice puts it inside.
            sortMap.put("wifiInfo", "" + Utils.getWIFISSID(Configure.act));

            // The JSON text is stored, not returned; GetReq and PostReq later copy it into the
            // device header.
            device = new JSONObject(sortMap).toString();
        } catch (Exception e) {
        }
    }

    /**
     * Same as getDevice with an empty code.
     */
    public String getDevice() {
        return getDevice("");
    }

    /**
     * Rebuilds the device JSON from current state, stores it in the shared device field and
     * returns it. If any step throws, it returns the last stored value, which is null if nothing
     * was ever built.
     */
    public String getDevice(String code) {
        Map<String, String> sortMap = new HashMap<>();
        try {
            istech = 0;
            if (Utils.checkVPN(MyApplication.mContext) || Utils.isWifiProxy(MyApplication.mContext)) {
                istech = 1;
            }
            if (SharedInfoService.getInstance(CmgameApplication.mContext).getIsAgreeProtocol()) {
                sortMap.put("brand", DeviceUtils.getDeviceBrand());
                sortMap.put("device", DeviceUtils.getSystemModel());
                sortMap.put("version", DeviceUtils.getSystemVersion());
                sortMap.put("network", DeviceUtils.getNetworkState(CmgameApplication.mContext));
                sortMap.put("country", SystemUtil.getSystemCountry());
                sortMap.put("language", SystemUtil.getSystemLanguage());
                sortMap.put("wifiInfo", "" + Utils.getWIFISSID(Configure.act));
                // Divides the memory value by 1000 as a float and appends G; a getTotalMemory
                // result of 3800 gives "3.8G".
                sortMap.put("totalmemory", Utils.getTotalMemory() / 1000f + "G");
            }
            sortMap.put("istech", "" + istech);
            sortMap.put("packagename", DeviceUtils.getAppPackageName(CmgameApplication.mContext));
            sortMap.put("versionname", DeviceUtils.getAppVersionName(CmgameApplication.mContext));
            sortMap.put("versioncode", DeviceUtils.getAppVersionCode(CmgameApplication.mContext) + "");
            // Overwrites the field shared with init, so later GetReq and PostReq calls send this
            // snapshot, including totalmemory when agreed.
            device = new JSONObject(sortMap).toString();
        } catch (Exception e) {
        }
        return device;
    }

    /**
     * Bundles the identity fields set by init into one JSON string with platform fixed at "2".
     * device is nested as an escaped string, not as an object. JSONObject.put with a null value
     * removes the key, so before init the uuid, channel, umid and device keys are left out.
     */
    public String getHeader() {
        try {
            JSONObject object = new JSONObject();
            object.put("uuid", uuid);
            object.put("channel", channel);
            object.put("umid", umid);
            object.put("device", device);
            object.put("platform", "2");
            return object.toString();
        } catch (Exception e) {
        }
        // Reached only when building the JSON throws.
        return "";
    }

    /**
     * 网络请求函数
     *
     * @param path
     * @param params
     * @param httpCallBack
     */
    public void GetReq(String path, Map<String, String> params, HttpCallBack httpCallBack) {
        // Shorthand that omits the three config headers.
        GetReq(path, params, false, httpCallBack);
    }

    /**
     * Returns at once: the request runs on a new thread, and its outcome reaches httpCallBack
     * later through the handler.
     */
    public void GetReq(String path, Map<String, String> params, boolean isNeedConfig, HttpCallBack httpCallBack) {
        // The login strings are refreshed on the calling thread before the worker starts, so the
        // worker reads current values.
        is_login = SpUtils.getBoolean(CmgameApplication.mContext, "httpislogin") + "";
        timestamp = SpUtils.getKey(CmgameApplication.mContext, "httplogintime", 0L) + "";
        XLog.i("https------->", "uuid" + uuid + "==" + device + "==" + is_login + "==" + timestamp + "==" + istech);

        new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    String url = path;
                    // Pairs are joined as key=value in the map's iteration order without
                    // percent-encoding, so callers must pass already-encoded values. For {a=1,
                    // b=2}, strs becomes "&a=1&b=2", and substring(1) drops the leading & to give
                    // path?a=1&b=2. A null or empty map leaves path unchanged.
                    if (params != null && params.size() > 0) {
                        Iterator<String> iterator = params.keySet().iterator();
                        String strs = "";
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            strs += "&" + key + "=" + params.get(key);
                        }
                        url = path + "?" + strs.substring(1);
                    }
                    // openConnection only prepares the request; the server is contacted at connect
                    // below.
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("GET");
                    // Identity headers come from the fields init set, while userTag and code are
                    // read from storage on every request.
                    conn.setRequestProperty("uuid", uuid);
                    conn.setRequestProperty("userTag", SpUtils.getStr(CmgameApplication.mContext, "userTag"));
                    conn.setRequestProperty("channel", channel);
                    conn.setRequestProperty("umid", umid);
                    conn.setRequestProperty("device", device);
                    conn.setRequestProperty("platform", "2");
                    conn.setRequestProperty("is_login", is_login);
                    conn.setRequestProperty("login_time", timestamp);
                    conn.setRequestProperty("istech", "" + istech);
                    // Only config requests add the stored isOld flag, the level count and the spot
                    // count as headers.
                    if (isNeedConfig) {
                        conn.setRequestProperty("isOld", SpUtils.getBoolean(CmgameApplication.mContext, "isOld") + "");
                        conn.setRequestProperty("maxLevel", SpUtils.getInt(CmgameApplication.mContext, "levelCount") + "");
                        conn.setRequestProperty("spotCount", SpUtils.getInt(CmgameApplication.mContext, "showcount_spot") + "");
                    }
                    conn.setRequestProperty("code", "" + SpUtils.getStr(CmgameApplication.mContext, "code"));

                    // Each limit is 5000 ms, one for connecting and one for each read; a slower
                    // server ends in the catch block with OnFailure.
                    conn.setReadTimeout(5000);
                    conn.setConnectTimeout(5000);
                    conn.connect();

                    // getResponseCode waits for and caches the status line, so the later calls in
                    // the error branch reuse it.
                    final int responseCode = conn.getResponseCode();

                    // Only exactly 200 counts as success; any other status, including 201 or 204,
                    // goes to the error branch.
                    if (responseCode == 200) {
                        InputStreamReader in = new InputStreamReader(conn.getInputStream());
                        BufferedReader buffer = new BufferedReader(in);
                        String inputLine;
                        StringBuffer response = new StringBuffer("");

                        // readLine strips line breaks, so a multi-line body arrives joined into
                        // one line. The reader and getBytes both use the platform default charset,
                        // which on Android is UTF-8, so re-decoding as utf-8 leaves the text
                        // unchanged.
                        while ((inputLine = buffer.readLine()) != null) {
                            response.append(new String(inputLine.getBytes(), "utf-8"));
                        }
                        buffer.close();
                        // The body and callback travel in a Bundle under the GET_Body and CallBack
                        // keys, which the handler reads back. The message is sent even without a
                        // callback, and the handler then drops it.
                        Message message = new Message();
                        message.what = GetReqCallBack;
                        Bundle bundle = new Bundle();
                        bundle.putString("GET_Body", response.toString());
                        if (httpCallBack != null) {
                            bundle.putSerializable("CallBack", httpCallBack);
                        }
                        message.setData(bundle);
                        // sendMessage hands the result to the handler's thread; this worker thread
                        // finishes after disconnect.
                        handler.sendMessage(message);
                        Log.e("请求成功", "");
                    } else {
                        Message message = new Message();
                        message.what = GetReqCallBack_Error;
                        Bundle bundle = new Bundle();
                        // The error text has the form code=404==message=Not Found, built from the
                        // cached status line.
                        bundle.putString("GET_Error", "code=" + conn.getResponseCode() + "==message=" + conn.getResponseMessage());
                        if (httpCallBack != null) {
                            bundle.putSerializable("CallBack", httpCallBack);
                        }
                        message.setData(bundle);
                        handler.sendMessage(message);
                        Log.e("请求错误", "code=" + conn.getResponseCode() + "==message=" + conn.getResponseMessage());
                    }
                    // When an exception is thrown above, the catch block disconnects instead.
                    conn.disconnect();

                } catch (Exception e) {
                    // Like the status-code paths, this failure callback runs through the handler.
                    Log.e("网络链接错误", path + "==" + e.toString());
                    // conn is still null if building the URL or opening the connection threw.
                    if (conn != null) {
                        conn.disconnect();
                    }
                    // e is captured by the Runnable, and the failure text is e.toString(): the
                    // exception class name, followed by its message if one is set.
                    if (httpCallBack != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                httpCallBack.OnFailure(e.toString());
                            }
                        });
                    }
                }
            }
        }.start();
    }


    /**
     * Posts body as JSON with the identity headers. Unlike the other POST methods, it sends openId
     * and no userTag.
     */
    public void PostReq(String path, String body, HttpCallBack httpCallBack) {
        is_login = SpUtils.getBoolean(CmgameApplication.mContext, "httpislogin") + "";
        timestamp = SpUtils.getKey(CmgameApplication.mContext, "httplogintime", 0L) + "";
        XLog.i("https------->", "uuid" + uuid + "==" + device + "==" + is_login + "==" + timestamp + "==" + istech);
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    // A malformed path throws MalformedURLException here and goes straight to
                    // OnFailure.
                    URL url = new URL(path);

                    conn = (HttpURLConnection) url.openConnection();
                    // Output must be enabled before connect, or getOutputStream below throws.
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                    conn.setRequestProperty("uuid", uuid);
                    conn.setRequestProperty("channel", channel);
                    conn.setRequestProperty("umid", umid);
                    conn.setRequestProperty("platform", "2");
                    conn.setRequestProperty("device", device);
                    conn.setRequestProperty("is_login", is_login);
                    conn.setRequestProperty("login_time", timestamp);
                    conn.setRequestProperty("istech", "" + istech);
                    conn.setRequestProperty("openId", SpUtils.getStr(CmgameApplication.mContext, "openId"));

                    conn.setReadTimeout(5000);
                    conn.setConnectTimeout(5000);
                    conn.connect();
                    // The body is written after connect and before getResponseCode, which
                    // completes the request and waits for the reply.
                    BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
                    // A null body throws here, and the request ends in the catch block with
                    // OnFailure.
                    bw.write(body);
                    bw.close();

                    final int responseCode = conn.getResponseCode();
                    // Results use the POST message codes, which the handler reads under the
                    // POST_Body and POST_Error keys.
                    if (responseCode == 200) {
                        InputStreamReader in = new InputStreamReader(conn.getInputStream());
                        BufferedReader buffer = new BufferedReader(in);
                        String inputLine;
                        StringBuffer response = new StringBuffer("");
                        while ((inputLine = buffer.readLine()) != null) {
                            response.append(new String(inputLine.getBytes(), "utf-8"));
                        }
                        buffer.close();
                        Message message = new Message();
                        message.what = PostReqCallBack;
                        Bundle bundle = new Bundle();
                        bundle.putString("POST_Body", response.toString());
                        if (httpCallBack != null) {
                            bundle.putSerializable("CallBack", httpCallBack);
                        }
                        message.setData(bundle);
                        handler.sendMessage(message);
                        Log.e("请求成功", response.toString() + "");
                    } else {
                        Message message = new Message();
                        message.what = PostReqCallBack_Error;
                        Bundle bundle = new Bundle();
                        // For example, a server failure gives code=500==message=Internal Server
                        // Error.
                        bundle.putString("POST_Error", "code=" + conn.getResponseCode() + "==message=" + conn.getResponseMessage());
                        if (httpCallBack != null) {
                            bundle.putSerializable("CallBack", httpCallBack);
                        }
                        message.setData(bundle);
                        handler.sendMessage(message);
                        Log.e("请求错误", "code=" + conn.getResponseCode() + "==message=" + conn.getResponseMessage());
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    Log.e("网络链接错误", path + "==" + e.toString());
                    if (conn != null) {
                        conn.disconnect();
                    }
                    if (httpCallBack != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                httpCallBack.OnFailure(e.toString());
                            }
                        });
                    }
                }
            }
        }.start();
    }

    /**
     * postEvent with an empty code.
     */
    public void postEvent(String path, String body, HttpCallBack httpCallBack) {
        postEvent(path, body, "", httpCallBack);
    }

    /**
     * Reads nothing set by init: device, uuid, channel and umid are rebuilt on each call.
     * is_login, login_time and istech are not sent as headers, though istech still rides inside
     * device.
     */
    public void postEvent(String path, String body, String code, HttpCallBack httpCallBack) {
        // This getDevice call already rewrites the shared device field on the caller's thread,
        // before the request thread builds it again below.
        Log.e("Http---------------", "\n==device===" + getDevice());
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(path);

                    conn = (HttpURLConnection) url.openConnection();
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                    // Built on the request thread; code is passed through to getDevice(String).
                    conn.setRequestProperty("device", getDevice(code));
                    // Once the id exists, getUniqueID also writes isOld as true to storage, so
                    // each event post leaves that flag set.
                    conn.setRequestProperty("uuid", getUniqueID(MyApplication.mContext));
                    conn.setRequestProperty("userTag", SpUtils.getStr(CmgameApplication.mContext, "userTag"));
                    conn.setRequestProperty("channel", (String) Configure.getMetaByKeyO(MyApplication.mContext, "UMENG_CHANNEL"));
                    conn.setRequestProperty("umid", (String) Configure.getMetaByKeyO(MyApplication.mContext, "UMENG_APPKEY"));
                    conn.setRequestProperty("platform", "2");

                    // These go out as separate headers on every event, independent of the
                    // agreement check inside getDevice.
                    conn.setRequestProperty("language", SystemUtil.getSystemLanguage());
                    conn.setRequestProperty("country", SystemUtil.getSystemCountry());
                    conn.setRequestProperty("versionCode", DeviceUtils.getAppVersionCode(CmgameApplication.mContext) + "");

                    conn.setReadTimeout(5000);
                    conn.setConnectTimeout(5000);
                    conn.connect();
                    BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
                    // A null body throws here and ends in OnFailure, the same as in PostReq.
                    bw.write(body);
                    bw.close();

                    final int responseCode = conn.getResponseCode();
                    if (responseCode == 200) {
                        InputStreamReader in = new InputStreamReader(conn.getInputStream());
                        BufferedReader buffer = new BufferedReader(in);
                        String inputLine;
                        StringBuffer response = new StringBuffer("");
                        while ((inputLine = buffer.readLine()) != null) {
                            response.append(new String(inputLine.getBytes(), "utf-8"));
                        }
                        buffer.close();
                        Message message = new Message();
                        // Events share the POST message codes, so callbacks receive them exactly
                        // like PostReq results.
                        message.what = PostReqCallBack;
                        Bundle bundle = new Bundle();
                        bundle.putString("POST_Body", response.toString());
                        if (httpCallBack != null) {
                            bundle.putSerializable("CallBack", httpCallBack);
                        }
                        message.setData(bundle);
                        handler.sendMessage(message);
                        Log.e("请求成功", response.toString() + "");
                    } else {
                        Message message = new Message();
                        message.what = PostReqCallBack_Error;
                        Bundle bundle = new Bundle();
                        bundle.putString("POST_Error", "code=" + conn.getResponseCode() + "==message=" + conn.getResponseMessage());
                        if (httpCallBack != null) {
                            bundle.putSerializable("CallBack", httpCallBack);
                        }
                        message.setData(bundle);
                        handler.sendMessage(message);
                        Log.e("请求错误", "code=" + conn.getResponseCode() + "==message=" + conn.getResponseMessage());
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    Log.e("网络链接错误", path + "==" + e.toString());
                    if (conn != null) {
                        conn.disconnect();
                    }
                    if (httpCallBack != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                httpCallBack.OnFailure(e.toString());
                            }
                        });
                    }
                }
            }
        }.start();
    }

    /**
     * Event variant that takes its device value from getDevice() with an empty code and adds two
     * numeric event headers.
     */
    public void postEvent(String path, int eventCode, int eventType, String body, HttpCallBack httpCallBack) {
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(path);

                    conn = (HttpURLConnection) url.openConnection();
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                    conn.setRequestProperty("device", getDevice());
                    conn.setRequestProperty("uuid", getUniqueID(MyApplication.mContext));
                    conn.setRequestProperty("userTag", SpUtils.getStr(CmgameApplication.mContext, "userTag"));
                    conn.setRequestProperty("channel", (String) Configure.getMetaByKeyO(MyApplication.mContext, "UMENG_CHANNEL"));
                    conn.setRequestProperty("umid", (String) Configure.getMetaByKeyO(MyApplication.mContext, "UMENG_APPKEY"));
                    conn.setRequestProperty("platform", "2");

                    // The ints are sent as decimal strings, so an eventCode of 12 becomes the
                    // header value "12".
                    conn.setRequestProperty("eventCode", eventCode + "");
                    conn.setRequestProperty("eventType", eventType + "");

                    conn.setRequestProperty("language", SystemUtil.getSystemLanguage());
                    conn.setRequestProperty("country", SystemUtil.getSystemCountry());
                    conn.setRequestProperty("versionCode", DeviceUtils.getAppVersionCode(CmgameApplication.mContext) + "");
                    conn.setReadTimeout(5000);
                    conn.setConnectTimeout(5000);
                    conn.connect();
                    BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
                    bw.write(body);
                    bw.close();

                    final int responseCode = conn.getResponseCode();
                    if (responseCode == 200) {
                        InputStreamReader in = new InputStreamReader(conn.getInputStream());
                        BufferedReader buffer = new BufferedReader(in);
                        String inputLine;
                        StringBuffer response = new StringBuffer("");
                        while ((inputLine = buffer.readLine()) != null) {
                            response.append(new String(inputLine.getBytes(), "utf-8"));
                        }
                        buffer.close();
                        Message message = new Message();
                        message.what = PostReqCallBack;
                        Bundle bundle = new Bundle();
                        bundle.putString("POST_Body", response.toString());
                        if (httpCallBack != null) {
                            bundle.putSerializable("CallBack", httpCallBack);
                        }
                        message.setData(bundle);
                        handler.sendMessage(message);
                        Log.e("请求成功", response.toString() + "");
                    } else {
                        Message message = new Message();
                        message.what = PostReqCallBack_Error;
                        Bundle bundle = new Bundle();
                        bundle.putString("POST_Error", "code=" + conn.getResponseCode() + "==message=" + conn.getResponseMessage());
                        if (httpCallBack != null) {
                            bundle.putSerializable("CallBack", httpCallBack);
                        }
                        message.setData(bundle);
                        handler.sendMessage(message);
                        Log.e("请求错误", "code=" + conn.getResponseCode() + "==message=" + conn.getResponseMessage());
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    Log.e("网络链接错误", path + "==" + e.toString());
                    if (conn != null) {
                        conn.disconnect();
                    }
                    if (httpCallBack != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                httpCallBack.OnFailure(e.toString());
                            }
                        });
                    }
                }
            }
        }.start();
    }

    /**
     * PostReq with caller-supplied headers, which also adds userTag but not openId.
     */
    public void PostReq(String path, Map<String, String> requestPropertys, String body, HttpCallBack httpCallBack) {
        is_login = SpUtils.getBoolean(CmgameApplication.mContext, "httpislogin") + "";
        timestamp = SpUtils.getKey(CmgameApplication.mContext, "httplogintime", 0L) + "";
        XLog.i("https------->", "uuid" + uuid + "==" + device + "==" + is_login + "==" + timestamp + "==" + istech);
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(path);

                    conn = (HttpURLConnection) url.openConnection();
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                    conn.setRequestProperty("uuid", uuid);
                    conn.setRequestProperty("userTag", SpUtils.getStr(CmgameApplication.mContext, "userTag"));
                    conn.setRequestProperty("channel", channel);
                    conn.setRequestProperty("umid", umid);
                    conn.setRequestProperty("platform", "2");
                    conn.setRequestProperty("device", device);
                    conn.setRequestProperty("is_login", is_login);
                    conn.setRequestProperty("login_time", timestamp);
                    conn.setRequestProperty("istech", "" + istech);
                    // Applied after the defaults, and setRequestProperty replaces an earlier
                    // value, so an entry such as uuid=x overrides the stored uuid header. A null
                    // or empty map adds nothing.
                    if (requestPropertys != null && requestPropertys.size() > 0) {
                        for (Map.Entry<String, String> entry : requestPropertys.entrySet()) {
                            conn.setRequestProperty(entry.getKey(), entry.getValue());
                        }
                    }
                    conn.setReadTimeout(5000);
                    conn.setConnectTimeout(5000);
                    conn.connect();
                    BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
                    bw.write(body);
                    bw.close();

                    final int responseCode = conn.getResponseCode();
                    if (responseCode == 200) {
                        InputStreamReader in = new InputStreamReader(conn.getInputStream());
                        BufferedReader buffer = new BufferedReader(in);
                        String inputLine;
                        StringBuffer response = new StringBuffer("");
                        while ((inputLine = buffer.readLine()) != null) {
                            response.append(new String(inputLine.getBytes(), "utf-8"));
                        }
                        buffer.close();
                        Message message = new Message();
                        message.what = PostReqCallBack;
                        Bundle bundle = new Bundle();
                        bundle.putString("POST_Body", response.toString());
                        if (httpCallBack != null) {
                            bundle.putSerializable("CallBack", httpCallBack);
                        }
                        message.setData(bundle);
                        handler.sendMessage(message);
                        Log.e("请求成功", response.toString() + "");
                    } else {
                        Message message = new Message();
                        message.what = PostReqCallBack_Error;
                        Bundle bundle = new Bundle();
                        bundle.putString("POST_Error", "code=" + conn.getResponseCode() + "==message=" + conn.getResponseMessage());
                        if (httpCallBack != null) {
                            bundle.putSerializable("CallBack", httpCallBack);
                        }
                        message.setData(bundle);
                        handler.sendMessage(message);
                        Log.e("请求错误", "code=" + conn.getResponseCode() + "==message=" + conn.getResponseMessage());
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    Log.e("网络链接错误", path + "==" + e.toString());
                    if (conn != null) {
                        conn.disconnect();
                    }
                    if (httpCallBack != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                httpCallBack.OnFailure(e.toString());
                            }
                        });
                    }
                }
            }
        }.start();
    }

    /**
     * Their constant initializers make these constant variables, which the switch in handler needs
     * for its case labels. The GET and POST pairs differ so that each case reads its own Bundle
     * key.
     */
    final int GetReqCallBack = 0x1000;
    final int GetReqCallBack_Error = 0x1001;

    final int PostReqCallBack = 0x2000;
    final int PostReqCallBack_Error = 0x2001;

    /**
     * 回调实现
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Runs on the handler's thread. Each case takes the text and the callback out of the
            // Bundle and calls onSuccess or OnFailure, and a message without a callback ends here
            // with no effect.
            switch (msg.what) {
                case GetReqCallBack:
                    String getBody = msg.getData().getString("GET_Body");
                    HttpCallBack getCallBack = (HttpCallBack) msg.getData().getSerializable("CallBack");
                    if (getCallBack != null) {
                        getCallBack.onSuccess(getBody);
                    }
                    break;
                case GetReqCallBack_Error:
                    String getError = msg.getData().getString("GET_Error");
                    HttpCallBack getErrorCallBack = (HttpCallBack) msg.getData().getSerializable("CallBack");
                    if (getErrorCallBack != null) {
                        getErrorCallBack.OnFailure(getError);
                    }
                    break;
                case PostReqCallBack:
                    String postBody = msg.getData().getString("POST_Body");
                    HttpCallBack postCallBack = (HttpCallBack) msg.getData().getSerializable("CallBack");
                    if (postCallBack != null) {
                        postCallBack.onSuccess(postBody);
                    }
                    break;
                case PostReqCallBack_Error:
                    String postError = msg.getData().getString("POST_Error");
                    HttpCallBack postErrorCallBack = (HttpCallBack) msg.getData().getSerializable("CallBack");
                    if (postErrorCallBack != null) {
                        postErrorCallBack.OnFailure(postError);
                    }
                    break;
            }
            // Returning false lets Handler's own handleMessage run afterwards, and the default
            // implementation does nothing.
            return false;
        }
    });


    /**
     * Serializable only so instances fit in a Bundle. onSuccess and OnFailure come through the
     * handler.
     */
    public interface HttpCallBack extends Serializable {
        /**
         * Receives the full response text of a status-200 reply.
         */
        void onSuccess(String response);

        /**
         * Receives either code=...==message=... for a non-200 status or the exception's toString
         * for a thrown error.
         */
        void OnFailure(String error);
    }

    /**
     * Returns the id kept in storage under the uuid key, creating it on first use.
     */
    public String getUniqueID(Context context) {
        String uuidStr = SpUtils.getStr(context, "uuid");
        // A missing or empty stored value means first use. A random UUID has the 36-character
        // 8-4-4-4-12 form, and removing its four dashes leaves 32 hex characters.
        if (uuidStr == null || uuidStr.equals("")) {
            uuidStr = UUID.randomUUID().toString().replace("-", "");
            SpUtils.put(context, "uuid", uuidStr);
            // isOld set to false marks a freshly made id, and the creation day is stored as
            // yyyy-MM-dd in the default time zone.
            SpUtils.put(context, "isOld", false);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            SpUtils.put(context, "uuid_current_date", sdf.format(new Date()));
            return uuidStr;
        } else {
            // Every call after the id exists sets isOld to true. So during the first launch, the
            // flag flips to true as soon as a second call runs, such as one from postEvent after
            // init.
            SpUtils.put(context, "isOld", true);
            return uuidStr;
        }
    }
}
