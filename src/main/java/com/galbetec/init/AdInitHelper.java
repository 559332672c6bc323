/*
 * Runs ad SDK initialization once, preferring an implementation loaded from a plugin and falling
 * back to the standard application init when the plugin path fails. init2 first starts LightApp,
 * which registers an event reporter and the ready plugin's resources. It then wraps the caller's
 * callback: a plugin-mode failure reruns init without the plugin, and success marks the helper
 * initialized and sends reports. fallbackInit clears PluginBridge's switch, so later
 * isPluginAvailable calls return false. The helper also holds a lazily created AdStateStore for
 * PluginBridge.refreshIfDue; ensureStore builds it from the Application that init2 stores, so
 * init2 must run first.
 */
package com.galbetec.init;

import android.app.Application;
import android.text.TextUtils;

import com.vivo.adloadsdk.LightApp;
import com.vivo.adloadsdk.activity.PluginApplication;
import com.vivo.mobilead.manager.VInitCallback;
import com.vivo.mobilead.manager.VivoAdHelper;
import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.util.VADLog;
import com.vivo.mobilead.utils.ReflectUtils;
import com.vivo.mobilead.utils.SafeVInitCallback;

import com.galbetec.AdStateStore;
import com.galbetec.PluginBridge;
import com.galbetec.ReportManager;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 广告 SDK 初始化帮助类，优先使用插件初始化，失败时回退到普通模式
 */
public class AdInitHelper {

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final AdInitHelper instance = new AdInitHelper();
    }

    public static AdInitHelper getInstance () {
        return SingletonHolder.instance;
    }

    /**
     * Set true only in the success callback and cleared in the failure callback.
     */
    private volatile boolean initialized;

    /**
     * volatile so the double-checked creation in ensureStore publishes a fully built store.
     */
    private volatile AdStateStore stateStore;

    private long initTime;

    public long getTimestamp() {
        // Returns 0 while no store exists; refreshIfDue treats 0 as already due, which is how the
        // store first gets created.
        return stateStore != null ? stateStore.getNextCheckTime() : 0L;
    }

    public void ensureStore() {
        if (stateStore == null) {
            synchronized (this) {
                if (stateStore == null) {
                    stateStore = new AdStateStore(appContext);
                }
            }
        }
        // Runs on every call, not only after creation; the store itself is passed as the update
        // listener.
        PluginBridge.checkUpdate(stateStore);
    }

    private Application appContext;
    /**
     * testServer is passed to useTestServer only when non-empty, and agreePrivacy goes to
     * setAgreePrivacyStrategy.
     * initialized becomes true only in the success callback, so a second call made before success
     * starts another full init. Later calls only report success.
     */
    public void init2(Application application, VAdConfig vAdConfig, String testServer, boolean agreePrivacy, VInitCallback vInitCallback) {
        if (!initialized) {
            // Stored before any init step so ensureStore and getApplication2 can use it.
            appContext=application;
            this.initTime = System.currentTimeMillis();
            // LightApp is started before the isPluginAvailable calls below, which ask LightApp for
            // its plugin mode.
            initLightApp(application);
            VInitCallback checkCallback = new SafeVInitCallback(vInitCallback) {
                @Override
                public void failed(VivoAdError galbeTecError) {
                    // Cleared so a later init2 call runs the full init again.
                    initialized = false;
                    //插件初始化失败，重新走不使用插件模式
                    if (PluginBridge.isPluginAvailable()) {
                        fallbackInit(application, vAdConfig, this, -1, "init plugin error");
                    } else {
                        super.failed(galbeTecError);
                    }
                }

                @Override
                public void suceess() {
                    super.suceess();
                    initialized = true;
                    //上报初始化成功
                    ReportManager.getInstance().reportInitResult(application, "", initTime, 1, initialized);
                    ReportManager.getInstance().onInitSuccess(application);
                }
            };
            //使用插件初始化
            if (PluginBridge.isPluginAvailable()) {
                try {
                    // The plugin class is loaded by name and its methods are called reflectively,
                    // so their names and parameter types must match the Class arrays exactly.
                    Class<?> vivoPlugin = LightApp.getInstance().loadPluginClass(application, "com.vivo.mobilead.manager.GalbeTecManagerPlugin");
                    if (null != vivoPlugin) {
                        Method getInstance = vivoPlugin.getMethod("getInstance");
                        Object iAdSDKInstance = getInstance.invoke(null);
                        if (null != iAdSDKInstance) {
                            if (!TextUtils.isEmpty(testServer)) {
                                //设置测试服务器地址
                                ReflectUtils.invokeMethod(iAdSDKInstance, "useTestServer", new Class[]{String.class}, new Object[]{testServer});
                            }
                            //设置是否同意隐私策略
                            ReflectUtils.invokeMethod(iAdSDKInstance, "setAgreePrivacyStrategy", new Class[]{boolean.class}, new Object[]{agreePrivacy});
                            // The wrapper, not the caller's callback, goes to the plugin init, so
                            // a plugin failure can trigger the fallback.
                            ReflectUtils.invokeMethod(iAdSDKInstance, "init", new Class[]{Application.class, VAdConfig.class, VInitCallback.class}, new Object[]{application, vAdConfig, checkCallback});
                        } else {
                            VADLog.e("AdInitHelper", "Failed to get plugin instance");
                            fallbackInit(application, vAdConfig, checkCallback, -1, "Plugin instance is null");
                        }
                    } else {
                        PluginBridge.setPluginEnabled(false);
                        fallbackInit(application, vAdConfig, checkCallback, -1, "loadPluginClass com.vivo.mobilead.manager.GalbeTecManagerPlugin error");
                    }
                } catch (Exception e) {
                    VADLog.print(e);
                    // Any reflective failure falls back, with the exception message as the report
                    // text; that message may be null.
                    fallbackInit(application, vAdConfig, checkCallback, -1, e.getMessage());
                }
            } else {
                // Without the plugin, a failure of this init goes straight to the caller, because
                // isPluginAvailable stays false in the wrapper.
                VivoAdHelper.from().applicationInit(application,vAdConfig,checkCallback);
            }
        } else {
            if (vInitCallback != null) {
                try {
                    vInitCallback.suceess();
                } catch (Throwable ignore) {
                }
            }
        }
    }

    // ---------- private ----------

    private void fallbackInit(Application application, VAdConfig vAdConfig, VInitCallback vInitCallback, int initError, String errorMessage) {
        // Cleared first, so the wrapper's failed handler and every later isPluginAvailable call
        // take the non-plugin path.
        PluginBridge.setPluginEnabled(false);
        VivoAdHelper.from().applicationInit(application, vAdConfig, vInitCallback);
        // The failure is reported at once, while the fallback init it just started may still be
        // running.
        ReportManager.getInstance().reportInitResult(application, errorMessage, initTime, initError, true);
    }

    private void initLightApp(Application application) {
        //设置是否开启安全检测
        LightApp.getInstance().setOpenSafetyCheck(true);
        // Every event is logged, but only events with that one name are forwarded: to the normal
        // report once init has succeeded, otherwise to the pre-init report.
        LightApp.getInstance().init(application, new com.vivo.adloadsdk.datareporter.b() {
            @Override
            public void a(String name, HashMap<String, String> map) {
                VADLog.d("App", name + "  " + map);
                if (TextUtils.equals(name, "243")) {
                    if (initialized) {
                        ReportManager.getInstance().reportEvent(application, name, map);
                    } else {
                        ReportManager.getInstance().reportEventBeforeInit(name, map);
                    }
                }
            }
        });

        // When LightApp has a ready plugin, that plugin's application context is registered with
        // its resource class; registerPluginResources itself returns early when the plugin is
        // unavailable.
        com.vivo.adloadsdk.manager.entity.f readyPlugin = LightApp.getInstance().getReadyPlugin();
        if (readyPlugin != null) {
            PluginApplication pluginApplication = LightApp.getInstance().getApplication(readyPlugin.a_4);
            if (pluginApplication != null) {
                PluginBridge.registerPluginResources(application, pluginApplication);
            }
        }
    }

    /**
     * 获取 Application 上下文（供回调中使用）
     */
    public Application getApplication2() {
        // null until init2 has been called.
        return appContext;
    }
}
