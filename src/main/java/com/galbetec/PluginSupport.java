/*
 * Gates the plugin on API level 21 or newer, judged from the running device's SDK_INT.
 */
package com.galbetec;

import android.os.Build;

/**
 * Whether this device can run the ad plugin.
 */
public class PluginSupport {
    /**
     * The plugin loader needs Android 5.0 or later.
     */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
