/*
 * Prepares the application for every test: it stops any server left from an earlier test, starts a
 * new one and resets static singletons and flags by reflection. It also resets AdInitHelper's
 * state and stores an encrypted login config that points at the new server. Only then does it run
 * CmgameApplication's onCreate, so the start reads that config. await lets tests run the main
 * looper until an asynchronous answer has arrived.
 */
package com.game.main;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;

import com.xy.utils.AES;
import com.xy.utils.SpUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * The application of every test and of the start: CmgameApplication, after a fresh backend
 * stand-in is started and the app is left a cached config from an earlier launch that points at
 * it (its "sp" interval already passed, so the start asks the stand-in for the config). The
 * singletons that an earlier test's application left behind are cleared first, since Robolectric
 * keeps the app's static fields between tests.
 */
public class TestApp extends CmgameApplication {
    public static BackendServer server;

    @Override
    public void onCreate() {
        try {
            // The static server survives from the previous test, so it is stopped before a new one
            // replaces it.
            if (server != null) {
                server.stop();
            }
            server = BackendServer.start();
            clear("com.xy.httpreq.HttpjsonUtils", "httpjsonUtils", null);
            clear("com.xy.httpreq.AdReqUtils", "adReqUtils", null);
            clear("com.xy.httpreq.HttpReqUtils", "httpReqUtils", null);
            clear("com.callevex.protocol.SharedInfoService", "sharedInfoService", null);
            clear("com.callevex.manager.SdkManager", "sdkManager", null);
            clear("com.callevex.manager.SdkManager", "isFirstInter", false);
            clear("com.callevex.manager.SdkManager", "isshowspot", false);
            clear("com.callevex.manager.vivo.NBannerTemplateUtils", "templateUtils", null);
            clear("com.callevex.manager.vivo.TemplateNaUtils", "templateUtils", null);
            clear("com.galbetec.ReportManager", "reportManager", null);
            clear("com.galbetec.PluginBridge", "pluginEnabled", true);
            clear("com.galbetec.PluginBridge", "lastRemoteCheck", -1L);
            clear("com.xy.customview.ViewUtils", "count", 0);
            clear("com.xy.customview.ViewUtils", "isview", false);
            clear("com.xy.utils.Utils", "lastClickTime", 0L);
            // Gets a new empty map rather than null, so stored items start empty.
            clear("org.cocos2dx.lib.Cocos2dxLocalStorage", "items", new HashMap<String, String>());
            // The helper instance itself is kept; only its initialized flag and store are reset,
            // so each start runs init again and the store is created anew.
            Object helper = com.galbetec.init.AdInitHelper.getInstance();
            set(helper, "initialized", false);
            set(helper, "stateStore", null);
        } catch (Exception e) {
            // Any reflection failure, such as a renamed field or class, stops the application
            // start with a RuntimeException.
            throw new RuntimeException(e);
        }
        // Must come before super.onCreate so the start finds this config already cached.
        SpUtils.put(this, "loginjson", AES.encode(server.login().toString()));
        super.onCreate();
    }

    /**
     * Sets a static field; the null target works only for static fields, and a missing class or
     * field throws.
     */
    private static void clear(String className, String field, Object value) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Looks the field up on the target's runtime class, so it must be declared there and not in a
     * superclass.
     */
    public static void set(Object target, String field, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    /**
     * Runs the main looper until the condition holds (5 s at most); answers from the worker
     * threads of the HTTP calls come through it.
     */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        // 250 rounds of idle plus a 20 ms sleep make the 5 s bound; the condition is tested after
        // each idle, so a condition that is already true returns after one idle and no sleep.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
