/*
 * Turns each event into a JSON object of its string attributes, adds action "adSdk" and eventName,
 * and hands it to AdReqUtils as a custom event. Events queued by reportEventBeforeInit wait in a
 * locked list until onInitSuccess drains them, while reportEvent sends at once. The Application
 * arguments play no part in the sending.
 */
package com.galbetec;

import android.app.Application;
import android.util.Log;

import com.xy.httpreq.AdReqUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reports the ad SDK's init result and events through the project's custom events. Events that
 * come before init are kept and sent once init succeeds.
 */
public class ReportManager {
    private static ReportManager reportManager;
    private final List<Object[]> pendingEvents = new ArrayList<>();

    public static synchronized ReportManager getInstance() {
        if (reportManager == null) {
            reportManager = new ReportManager();
        }
        return reportManager;
    }

    public void reportInitResult(Application application, String msg, long initTime, int code, boolean success) {
        Map<String, String> map = new HashMap<>();
        map.put("msg", msg);
        // cost is the time since initTime in milliseconds, so initTime must come from
        // System.currentTimeMillis. For example, a start at 1000 reported at 1350 gives "350".
        map.put("cost", String.valueOf(System.currentTimeMillis() - initTime));
        map.put("code", String.valueOf(code));
        map.put("success", String.valueOf(success));
        send("adInit", map);
    }

    public void onInitSuccess(Application application) {
        List<Object[]> events;
        // The queue is copied and cleared under the lock, then sent outside it. An event queued
        // meanwhile waits for the next drain and is neither lost nor sent twice.
        synchronized (pendingEvents) {
            events = new ArrayList<>(pendingEvents);
            pendingEvents.clear();
        }
        for (Object[] event : events) {
            reportEvent(application, (String) event[0], (HashMap<String, String>) event[1]);
        }
    }

    public void reportEvent(Application application, String name, HashMap<String, String> map) {
        send(name, map);
    }

    public void reportEventBeforeInit(String name, HashMap<String, String> map) {
        synchronized (pendingEvents) {
            pendingEvents.add(new Object[]{name, map});
        }
    }

    private void send(String name, Map<String, String> map) {
        try {
            JSONObject json = new JSONObject(map);
            // Set after the map is copied, so these two keys override any attributes with the same
            // names.
            json.put("action", "adSdk");
            json.put("eventName", name);
            AdReqUtils.getInstance().onCustomEvent(json.toString());
        } catch (Exception e) {
            Log.e("ReportManager", "send " + name + ": " + e.getMessage());
        }
    }
}
