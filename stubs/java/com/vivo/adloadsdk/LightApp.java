/** Stand-in for the vivo ad SDK's LightApp: the plugin loader, here loading classes from the app itself. */
package com.vivo.adloadsdk;

import android.content.Context;
import android.util.Log;

import com.vivo.adloadsdk.activity.PluginApplication;
import com.vivo.adloadsdk.datareporter.b;
import com.vivo.adloadsdk.manager.base.a;
import com.vivo.adloadsdk.manager.entity.f;

import java.util.HashMap;

public class LightApp {

    private static final String TAG = "LightApp";
    /** Event name used when reporting a class-load attempt. */
    private static final String EVENT_LOAD_CLASS = "243";
    private static final long CHECK_INTERVAL = 24L * 60 * 60 * 1000;

    private static final LightApp INSTANCE = new LightApp();

    private volatile boolean openSafetyCheck;
    private volatile boolean initialized;
    private volatile b reporter;

    private LightApp() {
    }

    public static LightApp getInstance() {
        return INSTANCE;
    }

    public void setOpenSafetyCheck(boolean open) {
        this.openSafetyCheck = open;
    }

    public void init(Context context, b reporter) {
        this.reporter = reporter;
        this.initialized = true;
        Log.d(TAG, "init, safety check " + openSafetyCheck);
    }

    /** True once init has run. */
    public boolean isPluginMode() {
        return initialized;
    }

    /** Loads a class through the context's class loader, or null when it is absent. */
    public Class loadPluginClass(Context context, String name) {
        Class<?> clazz = null;
        ClassLoader loader = context != null ? context.getClassLoader() : null;
        if (loader == null) {
            loader = LightApp.class.getClassLoader();
        }
        if (name != null && name.length() > 0) {
            try {
                clazz = Class.forName(name, false, loader);
            } catch (Throwable t) {
                Log.d(TAG, "loadPluginClass failed: " + name + " " + t);
            }
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("className", String.valueOf(name));
        map.put("success", clazz != null ? "1" : "0");
        b r = reporter;
        if (r != null) {
            try {
                r.a(EVENT_LOAD_CLASS, map);
            } catch (Throwable t) {
                Log.e(TAG, "reporter failed", t);
            }
        }
        return clazz;
    }

    /** Answers the listener with the next check time, 24 hours from now. */
    public void checkRemoteUpdate(a listener) {
        long next = System.currentTimeMillis() + CHECK_INTERVAL;
        Log.d(TAG, "checkRemoteUpdate, next check at " + next);
        if (listener != null) {
            listener.a(next);
        }
    }

    /** No plugin is ever installed here. */
    public f getReadyPlugin() {
        return null;
    }

    /** No plugin is installed, so there is no plugin application. */
    public PluginApplication getApplication(String pluginName) {
        return null;
    }
}
