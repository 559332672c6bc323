/*
 * Holds the application context and the upload mode in static fields, so code without a Context,
 * such as EventLog, can reach them. CmgameApplication fills upMode from the remote config.
 */
package com.game.main;

import android.app.Application;
import android.content.Context;

/**
 * Base application: keeps the process context and the event upload mode read by EventLog.
 */
public class MyApplication extends Application {
    public static Context mContext;
    /**
     * 0 and 1 forward only EventLog's whitelisted events, 2 forwards all, any other value none.
     */
    public static int upMode;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
    }
}
