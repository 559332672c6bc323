/** Stand-in for the umeng game analytics agent (UMGameAgent): logs and records each event. */
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class UMGameAgent {

    private static final String TAG = "UMGameAgent";

    /** Every recorded event, one line each, oldest first. */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void onEvent(Context context, String eventId) {
        record("onEvent " + eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        record("onEvent " + eventId + " " + map);
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        record("onEventObject " + eventId + " " + map);
    }

    public static void startLevel(String level) {
        record("startLevel " + level);
    }

    public static void finishLevel(String level) {
        record("finishLevel " + level);
    }

    public static void failLevel(String level) {
        record("failLevel " + level);
    }

    /**
     * Only logs the line and keeps it in events, unlike the umeng SDK, which reports the event to
     * its analytics service.
     */
    private static void record(String line) {
        Log.i(TAG, line);
        events.add(line);
    }
}
