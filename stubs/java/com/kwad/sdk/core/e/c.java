/** Stand-in for the kwad SDK's logger (c): forwards to android.util.Log. */
package com.kwad.sdk.core.e;

import android.util.Log;

public class c {

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
