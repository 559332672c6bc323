/*
 * Connects the game's script layer to Android. The inbound entry points read flags and strings
 * from preferences, metadata and Configure, or forward to JniUtil, EventLog, AdReqUtils, Bugly's
 * CrashReport and system intents. The outbound callbacks (callJs, callImageSaveJs, callScanResult)
 * build a script call as text and evaluate it through a Cocos bridge class found by reflection.
 * The "jslib" metadata picks the bridge: "3.8.2" uses the com.cocos.lib classes and queues the
 * eval on the game thread, while any other value calls org.cocos2dx.lib directly. Nothing is sent
 * unless islib() is 0, and almost every method needs Configure.act to be set first.
 */
package com.util;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.game.main.BaseMain;
import com.game.main.CmgameApplication;
import com.game.main.GameMain;
import com.callevex.manager.RecordAd;
import com.callevex.protocol.Agreement;
import com.callevex.sdk.Configure;
import com.tencent.bugly.crashreport.CrashReport;
import com.xy.act.FeedBackActivity;
import com.xy.httpreq.AdReqUtils;
import com.xy.httpreq.HttpReqUtils;
import com.xy.utils.SpUtils;
import com.xy.utils.SystemHelper;
import com.xy.utils.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

public class JsUtil {
    public static native void evalString(String str);

    /**
     * Maps a key to an int for the script side, reading the preferences returned by
     * JniCall.getShare. The named keys read differently named stored booleans and return 1 or 0,
     * and "show_about" is 1 only for the "ai" channel. Any other key returns 0 if absent, 1 or 0
     * for a Boolean, the value itself for an Integer, and 0 for any other stored type or on any
     * exception.
     */
    public static int getValue2(String key) {
        SharedPreferences share = JniCall.getShare(Configure.act);
        // The default of 1 survives only in the AgeAppropriate branch, when the stored age is 0.
        int value=1;
        if ("show_DuiHuan".equals(key)) {
            value = share.getBoolean("key_exchange_visible", false) ? 1 : 0;
        } else if ("show_free".equals(key)) {
            value = share.getBoolean("key_freegold_visible", false) ? 1 : 0;
        } else if ("isOpenPay".equals(key)) {
            value = share.getBoolean("is_resu3_visible", false) ? 1 : 0;
        } else if ("isOpenVideo".equals(key)) {
            value = share.getBoolean("isOpenVideo", false) ? 1 : 0;
        }else if ("show_about".equals(key)) {
            value = "ai".equals(Configure.getChannel(Configure.act)) ? 1 : 0;
        }
        else if ("isLog".equals(key)) {
            value = Configure.isOpen(Configure.act, "isLog") ? 1 : 0;
        }
        else  if("AgeAppropriate".equals(key)){
            // If no age is stored the result is 1, a stored 3 gives 3, and a stored 0 is ignored,
            // so it also gives 1.
            int age = share.getInt("AgeAppropriate", 1);
            if(age!=0){
                value=age;
            }
        }
        else {
            try {
                if (!share.contains(key)) {
                    value = 0;
                } else {
                    // Reading through getAll lets the stored type be checked first, where a typed
                    // getter such as getInt would throw on a mismatched type.
                    Map<String, ?> map = share.getAll();
                    Object object = map.get(key);
                    if (object instanceof Boolean) {
                        value = (boolean) object ? 1 : 0;
                    } else if (object instanceof Integer) {
                        value =  (int) object ;
                    } else {
                        value=0;
                    }
                }
            } catch (Exception e) {
                value=0;
            }
        }
        Log.d("-------------", "======k:" + key + "   v:" + value);
        return value;
    }

    public static int islib(){
        // The "isLib" metadata must be an Integer, because the cast unboxes it. Every outbound
        // callback does nothing unless this is 0.
        return (int)Configure.getMetaByKeyO(Configure.act,"isLib");
    }
    public static String getJsLib(){
        // Only the exact value "3.8.2" selects the com.cocos.lib bridge; an empty or any other
        // value falls back to org.cocos2dx.lib.
        return Configure.getMetaByKey(Configure.act,"jslib");
    }
    /**
     * Always posts to the GL thread through BaseMain.runOnGLThread first, so Configure.act must be
     * a BaseMain. For the 3.8.2 bridge it hops once more onto the game thread. For example,
     * callJs(5, 1) evaluates "window.cpp_Calljs(5,1)" on 3.8.2 and "cpp_Calljs(5,1)" otherwise.
     */
    public static void callJs(int actionCode, int flag) {
        ((BaseMain) Configure.act).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if(islib() == 0 ){
                    Log.d("-------------","======callJs:"+actionCode+"  flag:"+flag);
                    try {
                        if(!TextUtils.isEmpty(getJsLib()) && getJsLib().equals("3.8.2")){
                            Class<?> helperClass = Class.forName("com.cocos.lib.CocosHelper");
                            Method method = helperClass.getMethod("runOnGameThread",Runnable.class);
                            // The eval runs later on the game thread, which is why the arguments
                            // are captured here. Failures inside it are dropped silently, while
                            // failures in the outer lookup are printed.
                            method.invoke(null,new Runnable() {
                                @Override
                                public void run() {
                                    Class<?> helperClass = null;
                                    try {
                                        helperClass = Class.forName("com.cocos.lib.CocosJavascriptJavaBridge");
                                        Method method = helperClass.getMethod("evalString",String.class);
                                        method.invoke(null,"window.cpp_Calljs("  + actionCode + "," + flag + ")");
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }else{
                            Class<?> helperClass = Class.forName("org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge");
                            Method method = helperClass.getMethod("evalString",String.class);
                            method.invoke(null,"cpp_Calljs("  + actionCode + "," + flag + ")");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Unlike the two-argument overload, this one runs on the caller's thread with no GL-thread
     * post, and it evaluates "cpp_CallByLost(n)".
     */
    public static void callJs(int actionCode) {
        if(islib() == 0 ){
            try {
                if(!TextUtils.isEmpty(getJsLib()) && getJsLib().equals("3.8.2")){
                    Class<?> helperClass = Class.forName("com.cocos.lib.CocosHelper");
                    Method method = helperClass.getMethod("runOnGameThread",Runnable.class);
                    method.invoke(null,new Runnable() {
                        @Override
                        public void run() {
                            Class<?> helperClass = null;
                            try {
                                helperClass = Class.forName("com.cocos.lib.CocosJavascriptJavaBridge");
                                Method method = helperClass.getMethod("evalString",String.class);
                                method.invoke(null,"cpp_CallByLost(" + actionCode + ")");
                            } catch (Exception e) {
                            }
                        }
                    });
                    // Returning here stops the same call from also being evaluated through the
                    // older bridge below.
                    return;
                }
                Class<?> helperClass = Class.forName("org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge");
                Method method = helperClass.getMethod("evalString",String.class);
                method.invoke(null,"cpp_CallByLost(" + actionCode + ")");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Evaluates "cpp_CallSavejs(type,yesOrNo)"; for example, (1, 0) becomes "cpp_CallSavejs(1,0)".
     * It uses the same bridge choice and threading as callJs(int).
     */
    public static void callImageSaveJs(final int type , final int yesOrNo) {
        if(islib() == 0 ){
            try {
                if(!TextUtils.isEmpty(getJsLib()) && getJsLib().equals("3.8.2")){
                    Class<?> helperClass = Class.forName("com.cocos.lib.CocosHelper");
                    Method method = helperClass.getMethod("runOnGameThread",Runnable.class);
                    method.invoke(null,new Runnable() {
                        @Override
                        public void run() {
                            Class<?> helperClass = null;
                            try {
                                helperClass = Class.forName("com.cocos.lib.CocosJavascriptJavaBridge");
                                Method method = helperClass.getMethod("evalString",String.class);
                                method.invoke(null,"cpp_CallSavejs(" + type + "," + yesOrNo + ")");
                            } catch (Exception e) {
                            }
                        }
                    });
                    return;
                }
                Class<?> helperClass = Class.forName("org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge");
                Method method = helperClass.getMethod("evalString",String.class);
                method.invoke(null,"cpp_CallSavejs(" + type + "," + yesOrNo + ")");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

    }

    // 转义字符串，使其可安全放入JS单引号字面量中
    private static String escapeJsString(String value) {
        // The output goes inside a single-quoted script literal. Backslashes are doubled first so
        // the backslashes added for quotes and newlines are not doubled again: a'b becomes a\'b,
        // and a\'b becomes a\\\'b.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Passes type as a number and dataStr as a quoted string, e.g. (2, "x'y") evaluates
     * "cpp_CallSCANjs(2,'x\'y')". A null dataStr reaches the script as the text 'null'.
     */
    public static void callScanResult(final int type, final String dataStr) {
        // Escaping happens once, before any thread hop, so both bridge paths send the same text.
        final String safeData = escapeJsString(dataStr);
        if(islib() == 0 ){
            try {
                if(!TextUtils.isEmpty(getJsLib()) && getJsLib().equals("3.8.2")){
                    Class<?> helperClass = Class.forName("com.cocos.lib.CocosHelper");
                    Method method = helperClass.getMethod("runOnGameThread",Runnable.class);
                    method.invoke(null,new Runnable() {
                        @Override
                        public void run() {
                            Class<?> helperClass = null;
                            try {
                                helperClass = Class.forName("com.cocos.lib.CocosJavascriptJavaBridge");
                                Method method = helperClass.getMethod("evalString",String.class);
                                method.invoke(null,"cpp_CallSCANjs(" + type + "," + "'" + safeData + "'" +")");
                            } catch (Exception e) {
                            }
                        }
                    });
                    return;
                }
                Class<?> helperClass = Class.forName("org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge");
                Method method = helperClass.getMethod("evalString",String.class);
                method.invoke(null,"cpp_CallSCANjs(" + type + "," + "'" + safeData + "'" +")");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Marks isSupportJs before forwarding the action code to the object that JniUtil.getOpen()
     * returns, cast to JniUtil.
     */
    public static void callAndroid(int action) {
        isSupportJs = true;
        ((JniUtil) JniUtil.getOpen()).jniCall(action);
    }

    private static boolean isSupportJs = false;

    public static void gameAction(String action) {
        JniUtil.gameAction(action);
    }

    public static void callLevel(String modeName, int lv, int type) {
        ((JniUtil) JniUtil.getOpen()).jniLevel(modeName, lv, type);
    }

    public static void callLevel(String action) {
        ((JniUtil) JniUtil.getOpen()).jniLevel(action);
    }

    public static void gameCustomEvent(String eventId) {
        EventLog.getInstance().onCustomEvent(eventId);
    }
    public static void callPay(int item) {
        isSupportJs = true;
        ((JniUtil) JniUtil.getOpen()).callPay(item);
    }

    public static void showNativeView(float hidden) {
        ((JniUtil) JniUtil.getOpen()).showNativeView(hidden);
    }

    public static void closeNativeView() {
        ((JniUtil) JniUtil.getOpen()).closeNativeView();
    }

    public static void showPauseAd(boolean hasNext, float hidden) {
        ((JniUtil) JniUtil.getOpen()).showPauseAd(hasNext, hidden);
    }

    public static void showResultAd(boolean hasNext, float hidden) {
        ((JniUtil) JniUtil.getOpen()).showResultAd(hasNext, hidden);
    }

    public static void showOtherSpotsAd(String showType) {
        ((JniUtil) JniUtil.getOpen()).showOtherSpotsAd(showType);
    }

    public static void showSpotsAd(String showType) {
        ((JniUtil) JniUtil.getOpen()).showSpotsAd(showType);
    }
    public static void closeSpotsAd() {
        ((JniUtil) JniUtil.getOpen()).closeSpotsAd();
    }
    /**
     * A numeric id such as "1005" goes to EventLog.onEvent with a second argument of 2. Any other
     * text, such as "level_start", goes to AdReqUtils.setEventsOther.
     */
    public static void gameEvent(String eventId) {
        if(Utils.isNumeric(eventId)){
            EventLog.getInstance().onEvent(Integer.parseInt(eventId),2);
        }else{
            AdReqUtils.getInstance().setEventsOther(eventId);
        }
    }
    public static void callPayBack(int back) {
        ((JniUtil) JniUtil.getOpen()).callPayBack(back);
    }

    public static void gameMain() {
        ((JniUtil) JniUtil.getOpen()).gameMain();
    }

    public static void openAd(int adid) {
        ((JniUtil) JniUtil.getOpen()).openAd(adid);
    }

    /**
     * "channel" is concatenated with "", so a null channel comes back as "null". "openId" comes
     * from SpUtils. Any other key reads the shared preferences and defaults to "".
     */
    public static String getStringValue(String key) {
        Log.e("++++++","getStringValue"+key);
        if ("channel".equals(key)) {
            return Configure.getChannel(Configure.act) + "";
        }else if("openId".equals(key)){
            return SpUtils.getStr(Configure.act,"openId");
        }
        else {
            return JniCall.getShare(Configure.act).getString(key, "");
        }
    }

    /**
     * Returns 0 when the key is absent. SharedPreferences.getInt throws if the key holds a non-int
     * value.
     */
    public static int getIngterValue(String key) {
        return JniCall.getShare(Configure.act).getInt(key, 0);
    }
    /**
     * Returns false when the key is absent, and throws if the key holds a non-boolean value.
     */
    public static boolean getBooleanValue(String key) {
        return JniCall.getShare(Configure.act).getBoolean(key, false);
    }

    /**
     * Any failure, such as a missing vibrator service or permission, is swallowed, so the call
     * just does nothing.
     */
    public static void Vibrate(int milliseconds) {
        Log.i("JniUtil", ">>>>>U3D>>>>>milliseconds:" + milliseconds);
        try {
            Vibrator vib = (Vibrator) Configure.act.getSystemService(Service.VIBRATOR_SERVICE);
            vib.vibrate(milliseconds);
        }catch (Exception e){

        }
    }

    public static void startWeb(String url) {
            Log.i("jsUtil", "startWeb-------------------"+url);
    }

    /**
     * Opens the Agreement activity, passing the int as the "type" extra.
     */
    public static void startProtocol(int type) {
        Log.i("jsUtil", "startProtocol-------------------" + type);
        Intent intent = new Intent(Configure.act, Agreement.class);
        intent.putExtra("type", type);
        Configure.act.startActivity(intent);
    }

    public static void setFeedback() {
        Intent intent = new Intent(Configure.act, FeedBackActivity.class);
        Configure.act.startActivity(intent);
    }
    /**
     * 1 requests sensor portrait and 2 requests sensor landscape; any other value leaves the
     * current orientation unchanged.
     */
    public static void setOrientation(int port) {
        if(port == 1){
            Configure.act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }else if(port == 2){
            Configure.act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    public static void startSetting() {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        Configure.act.startActivity(intent);
    }

    public static boolean isNetwork(){
        return com.callevex.util.Utils.isNetworkAvailable(Configure.act);
    }

    public static String getHeader(){
        return HttpReqUtils.getInstance().getHeader();
    }
    /**
     * 上报Java层自定义的异常
     */
    public static void postException (int category, String errorType, String errorMessage, String stack) {
        Log.d("==============",category+"=="+ errorType+"=="+errorMessage+"=="+stack);
        postException(category, errorType, errorMessage, stack, null);
    }
    public static void postException(int category, String errorType, String errorMessage, String stack, Map<String, String> extraInfo){
        Log.d("==============",category+"=="+ errorType+"=="+errorMessage+"=="+stack);
        // Sends the report to Bugly as a custom exception, with the category and the caller-built
        // type, message and stack text.
        CrashReport.postException(category, errorType, errorMessage, stack, extraInfo);
    }

    public static void setUMEventObj(String key, String value) {
        RecordAd.setUmEventObject(key,value);
    }

    /**
     * Does nothing when Configure.act is null. Otherwise, on the UI thread, it calls
     * SystemHelper.setTopApp, then scans up to 20 running tasks. For the first task whose base
     * activity belongs to this package, it moves that task to the front and starts GameMain as a
     * launcher entry. Any exception is swallowed.
     */
    public static void backApp(){
        if (Configure.act != null) {
            Configure.act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SystemHelper.setTopApp(CmgameApplication.mContext);
                    try {
                        ActivityManager activityManager = (ActivityManager) CmgameApplication.mContext.getSystemService(Context.ACTIVITY_SERVICE);
                        Intent intents;
                        List<ActivityManager.RunningTaskInfo> recentTaskInfos = activityManager.getRunningTasks(20);
                        for (ActivityManager.RunningTaskInfo taskInfo : recentTaskInfos) {
                            if (taskInfo.baseActivity.getPackageName().equals(CmgameApplication.mContext.getPackageName())) {
                                Log.e("JsUtil","App installed: backApp");
                                activityManager.moveTaskToFront(taskInfo.id, ActivityManager.MOVE_TASK_WITH_HOME);
                                intents = new Intent(CmgameApplication.mContext, GameMain.class);
                                intents.addCategory(Intent.CATEGORY_LAUNCHER);
                                intents.setAction(Intent.ACTION_MAIN);
                                intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                CmgameApplication.mContext.startActivity(intents);
                                // Stops after the first match, so GameMain is started at most once
                                // per call.
                                break;
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }
    }
    /**
     * Unlike backApp there is no null check, so Configure.act and
     * CmgameApplication.currentActivity must both be set. If isBackHome is true and the current
     * activity's class name does not contain "com.game.main", it clears the flag and finishes that
     * activity; otherwise it only logs.
     */
    public static void startApp(){
        Configure.act.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        Log.e("sdfsdf","===onActivityResumed========"+SystemHelper.isRunningForegroundToApp(Configure.act,GameMain.class));
                        String currentActivity = AppUtil.getCurrentActivity(CmgameApplication.mContext);
                        Log.e("sdfsdf",CmgameApplication.currentActivity.getClass().getName() +"===onActivityResumed=====+++++++++++"+ currentActivity);
                        if (CmgameApplication.isBackHome && !CmgameApplication.currentActivity.getClass().getName().contains("com.game.main")) {
                            CmgameApplication.isBackHome = false;
                            CmgameApplication.currentActivity.finish();
                        }
                    }
                }
        );
    }
}
