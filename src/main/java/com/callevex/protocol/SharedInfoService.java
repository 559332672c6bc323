/*
 * Process-wide read access to the user's consent flag, stored in the private "shared_info"
 * preferences. The application context is kept, so the singleton holds no activity.
 */
package com.callevex.protocol;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps whether the user agreed to the privacy policy and user agreement.
 */
public class SharedInfoService {
    private static SharedInfoService sharedInfoService;
    private final SharedPreferences preferences;

    private SharedInfoService(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("shared_info", Context.MODE_PRIVATE);
    }

    public static synchronized SharedInfoService getInstance(Context context) {
        if (sharedInfoService == null) {
            sharedInfoService = new SharedInfoService(context);
        }
        return sharedInfoService;
    }

    public boolean getIsAgreeProtocol() {
        // False until something writes true under isAgreeProtocol; nothing in this class writes
        // it.
        return preferences.getBoolean("isAgreeProtocol", false);
    }
}
