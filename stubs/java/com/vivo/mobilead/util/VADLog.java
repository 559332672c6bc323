/** Stand-in for the vivo ad SDK's VADLog: logging helpers. */
package com.vivo.mobilead.util;

import android.util.Log;

public class VADLog {

    private static final String TAG = "VADLog";

    public static void print(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
