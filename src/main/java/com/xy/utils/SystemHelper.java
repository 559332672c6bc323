/*
 * Two ActivityManager helpers. One moves the app's first task to the front, and the other tests
 * whether a given activity class is on top of the most recent running task. Both swallow failures:
 * setTopApp logs them, and isRunningForegroundToApp returns false.
 */
package com.xy.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.util.List;

public class SystemHelper {

    /**
     * Brings the app's task to the front.
     */
    public static void setTopApp(Context context) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.AppTask> tasks = manager.getAppTasks();
            // getAppTasks lists only this app's tasks. Only the first one is moved, and any others
            // are left where they are.
            if (tasks != null && !tasks.isEmpty()) {
                tasks.get(0).moveToFront();
            }
        } catch (Exception e) {
            Log.e("SystemHelper", "setTopApp: " + e.getMessage());
        }
    }

    /**
     * Whether the given activity is on top of the app's task.
     */
    public static boolean isRunningForegroundToApp(Context context, Class<?> activityClass) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Asks for just the most recent task. The comparison uses the full class name, so two
            // classes with the same simple name in different packages do not match.
            List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
            return !tasks.isEmpty() && tasks.get(0).topActivity != null
                    && activityClass.getName().equals(tasks.get(0).topActivity.getClassName());
        } catch (Exception e) {
            return false;
        }
    }
}
