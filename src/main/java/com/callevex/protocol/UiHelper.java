/*
 * Reads orientation and screen size in pixels from the activity's current configuration and
 * display metrics, so width and height swap after a rotation.
 */
package com.callevex.protocol;

import android.app.Activity;
import android.content.res.Configuration;

public class UiHelper {

    public static boolean isLandscape(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }
}
