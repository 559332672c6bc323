/*
 * Collects app and device facts: version, package, brand, model, OS release and network type. Each
 * is read fresh from the Context or Build. The two version lookups share getPackageInfo, whose
 * failure becomes 0 or an empty string instead of an exception. traverseViews2 is a separate debug
 * helper that tints view trees.
 */
package com.xy.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.xy.customview.ViewUtils;

public class DeviceUtils {

    /**
     * Looks up this app's own package with no extra flags, and turns any exception from the
     * package manager into null.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // A result of 0 means the lookup failed.
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * "WIFI", "MOBILE" or "NONE".
     */
    public static String getNetworkState(Context context) {
        // A missing manager, no active network or an unconnected one all report NONE.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        // Every connected type other than Wi-Fi, such as ethernet, reports MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }

    /**
     * While the debug menu's "显示区域" is on, gives every view under group a translucent
     * background, alternating by depth, so that each area shows.
     */
    public static void traverseViews2(ViewGroup group, int depth, int index) {
        // The whole walk is gated by ViewUtils.isview and does nothing while it is off.
        if (!ViewUtils.isview) {
            return;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Replaces each view's own background. Direct children at depth 0 get a green tint,
            // their children a red tint, and so on. The 0x55 alpha keeps the content visible
            // beneath.
            child.setBackgroundColor(depth % 2 == 0 ? 0x5500FF00 : 0x55FF0000);
            if (child instanceof ViewGroup) {
                traverseViews2((ViewGroup) child, depth + 1, i);
            }
        }
    }
}
