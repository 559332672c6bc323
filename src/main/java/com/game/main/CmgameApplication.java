/*
 * Process start-up. It publishes the application context in both its own and MyApplication's
 * static field, and records the resumed activity. It then loads the remote config, sets the event
 * upload mode from it, and starts the HTTP helper, crash reporting and the vivo ad SDK. The ad SDK
 * receives the media id from manifest meta-data and the stored consent flag.
 */
package com.game.main;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.callevex.protocol.SharedInfoService;
import com.callevex.sdk.Configure;
import com.galbetec.PluginBridge;
import com.galbetec.init.AdInitHelper;
import com.tencent.bugly.crashreport.CrashReport;
import com.vivo.mobilead.manager.VInitCallback;
import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.xy.httpreq.HttpReqUtils;
import com.xy.httpreq.HttpjsonUtils;

public class CmgameApplication extends MyApplication {
    public static Context mContext;
    /**
     * The activity last resumed, kept so JsUtil.startApp can close one opened by an ad click.
     */
    public static Activity currentActivity;
    /**
     * Set when an ad click leaves the game; JsUtil.startApp clears it.
     */
    public static boolean isBackHome = false;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        // MyApplication.onCreate already set its field; this repeats the assignment so both
        // statics hold the same context.
        MyApplication.mContext = mContext;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
                // Every resume of any activity gives PluginBridge a chance to refresh when it is
                // due.
                PluginBridge.refreshIfDue();
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        HttpjsonUtils.getInstance().gethttp();
        // Read right after gethttp, so the mode is whatever value getInt has at that moment.
        MyApplication.upMode = HttpjsonUtils.getInstance().getInt("upMode");
        HttpReqUtils.getInstance().init();
        // The Bugly app id comes from manifest meta-data, and is "" when the key is absent.
        CrashReport.initCrashReport(mContext, Configure.getMetaByKey(mContext, "BUGLY_APPID"), false);
        VAdConfig vAdConfig = new VAdConfig.Builder()
                .setMediaId(Configure.getMetaByKey(mContext, "MEDIA_ID"))
                .setDebug(false)
                .build();
        // The consent flag is read only once, here at start-up.
        AdInitHelper.getInstance().init2(this, vAdConfig, "",
                SharedInfoService.getInstance(mContext).getIsAgreeProtocol(), new VInitCallback() {
                    @Override
                    public void suceess() {
                        Log.i("CmgameApplication", "ad sdk init success");
                    }

                    @Override
                    public void failed(VivoAdError error) {
                        // Init success and failure are only logged; nothing here retries.
                        Log.e("CmgameApplication", "ad sdk init failed: " + error);
                    }
                });
    }
}
