/*
 * Static helpers that look up resource ids by name in the app's own package, check and request
 * runtime permissions, launch another installed app and test connectivity. The id lookups return 0
 * when no resource of that name and type exists, so a wrong name surfaces only when the id is
 * used.
 */
package com.callevex.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

/**
 * Resource lookup by name, permission checks and small device helpers.
 */
public class Utils {

    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getfindId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * The device's API level.
     */
    public static int getPhoneVcode(Context context) {
        // The context argument is unused.
        return Build.VERSION.SDK_INT;
    }

    public static boolean isCanWriteSDStorage(Context context) {
        // True only when the permission is granted at call time; a denial and a request not yet
        // answered both give false.
        return context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isCanPhoneState(Context context) {
        return context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity, String[] permissions, int requestCode) {
        // The user's answer arrives later in the activity's onRequestPermissionsResult, under the
        // same requestCode.
        activity.requestPermissions(permissions, requestCode);
    }

    /**
     * Launches the given app when it is installed.
     */
    public static void RunApp(Context context, String packageName) {
        // The launch intent is null when the package is missing or has no launchable activity;
        // that case is logged and skipped.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            Log.e("Utils", "RunApp: not installed " + packageName);
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Only a connected active network counts; a missing service or no active network gives
        // false.
        return info != null && info.isConnected();
    }
}
