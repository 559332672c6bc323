/*
 * Persists one timestamp in private preferences: the interface callback a stores the next check
 * time, and getNextCheckTime reads it back, 0 until a value is stored.
 */
package com.galbetec;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Keeps the next remote update check time that LightApp.checkRemoteUpdate answers.
 */
public class AdStateStore implements com.vivo.adloadsdk.manager.base.a {
    private final SharedPreferences preferences;

    public AdStateStore(Application application) {
        preferences = application.getSharedPreferences("ad_state_store", Context.MODE_PRIVATE);
    }

    public long getNextCheckTime() {
        return preferences.getLong("next_check_time", 0L);
    }

    @Override
    public void a(long nextCheckTime) {
        Log.i("AdStateStore", "next check at " + nextCheckTime);
        // commit writes synchronously, so the value is on disk before the callback returns.
        preferences.edit().putLong("next_check_time", nextCheckTime).commit();
    }
}
