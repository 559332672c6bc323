/*
 * Decides whether ad code comes from a loaded plugin or from classes found by name through
 * ReflectUtils. pluginEnabled is a process-wide switch: once the init helper clears it after a
 * plugin failure, isPluginAvailable returns false, so createPluginInterface takes the non-plugin
 * path and registerPluginResources does nothing. refreshIfDue reads the next-check time held by
 * AdInitHelper's state store and starts a remote update check at most once for each distinct time.
 */
package com.galbetec;

import android.app.Application;
import android.content.Context;

import com.galbetec.init.AdInitHelper;
import com.vivo.adloadsdk.LightApp;
import com.vivo.adloadsdk.activity.PluginApplication;
import com.vivo.mobilead.util.VADLog;
import com.vivo.mobilead.utils.ReflectUtils;

/**
 * 插件桥接类
 *
 * 封装 LightApp 插件相关逻辑。
 */
public class PluginBridge {

    /**
     * volatile, so a write made by setPluginEnabled on one thread is seen by isPluginAvailable on
     * another.
     */
    private static volatile boolean pluginEnabled = true;
    /**
     * The timestamp whose check was last started; -1 means none yet. It is only touched inside the
     * synchronized refreshIfDue.
     */
    private static long lastRemoteCheck = -1L;

    /** 设置插件是否启用（插件加载失败时置 false） */
    public static void setPluginEnabled(boolean enabled) {
        pluginEnabled = enabled;
    }

    /** 检查插件是否可用 */
    public static boolean isPluginAvailable() {
        // The stored flag is checked first, then platform support, and only then the loader's own
        // plugin mode.
        if (!pluginEnabled) return false;
        if (!PluginSupport.isSupported()) return false;
        return LightApp.getInstance().isPluginMode();
    }

    /** 检查远程更新 */
    public static void checkUpdate(com.vivo.adloadsdk.manager.base.a listener) {
        LightApp.getInstance().checkRemoteUpdate(listener);
    }

    /** 到期时检查远程更新 */
    public static synchronized void refreshIfDue() {
        try {
            long ts = AdInitHelper.getInstance().getTimestamp();
            // Returns when this timestamp was already handled or is still in the future. Example:
            // with no store yet getTimestamp gives 0, the clock is past 0, so the check runs and
            // records 0; the next call with 0 returns here.
            if (lastRemoteCheck == ts || System.currentTimeMillis() <= ts) return;
            // Recorded before ensureStore, so an exception from ensureStore still leaves this
            // timestamp marked as handled.
            lastRemoteCheck = ts;
            AdInitHelper.getInstance().ensureStore();
        } catch (Exception e) {
            VADLog.print(e);
        }
    }

    /** 通过反射创建 PluginInterface 实例 */
    public static Object createPluginInterface(Application application) {
        try {
            Class<?> clazz = null;
            if (isPluginAvailable()) {
                clazz = LightApp.getInstance().loadPluginClass(application, "com.vivo.mobilead.adinterface.PluginInterfaceImpl");
            }
            // clazz is null both when the plugin is unavailable and when loadPluginClass returns
            // nothing; either way the class is built by name instead.
            if (clazz == null) {
                return ReflectUtils.newInstance("com.vivo.mobilead.adinterface.PluginInterfaceImpl");
            } else {
                return clazz.newInstance();
            }
        } catch (Throwable t) {
            // Any Throwable, class-loading errors included, ends in null, so callers must handle a
            // null result.
            VADLog.print(t);
            return null;
        }
    }

    /** 注册插件资源上下文 */
    public static void registerPluginResources(Application application, PluginApplication plugin) {
        if (!isPluginAvailable()) return;
        try {
            Class<?> clazz = LightApp.getInstance().loadPluginClass(application, "com.vivo.mobilead.adinterface.PluginResoures");
            if (clazz != null) {
                // The plugin's resource singleton is fetched through its static getInstance, and
                // the plugin application is passed to it as the Context.
                Object instance = ReflectUtils.invokeStaticMethod(clazz, "getInstance", null, null);
                if (instance != null) {
                    ReflectUtils.invokeMethod(instance, "registerPluginContext", new Class<?>[]{Context.class}, new Object[]{plugin});
                }
            }
        } catch (Throwable t) {
            VADLog.print(t);
        }
    }
}
