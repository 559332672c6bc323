/*
 * Sends analytics events to the Umeng game agent, always under the application context, each with
 * a small string-keyed map of attributes: action and location for ad events, a single value
 * attribute otherwise.
 */
package com.callevex.manager;

import com.game.main.CmgameApplication;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Records ad and game events in the analytics SDK.
 */
public class RecordAd {

    /**
     * An ad event: type is the ad kind, with what happened and where.
     */
    public static void setUmEvent(String type, String action, String location) {
        Map<String, String> map = new HashMap<>();
        map.put("action", action);
        map.put("location", location);
        UMGameAgent.onEvent(CmgameApplication.mContext, type, map);
    }

    public static void setUmEvent(String id, String value) {
        Map<String, String> map = new HashMap<>();
        map.put("value", value);
        UMGameAgent.onEvent(CmgameApplication.mContext, id, map);
    }

    /**
     * Same single value attribute as the two-argument form, except that the map is Object-valued
     * and goes through onEventObject.
     */
    public static void setUmEventObject(String key, String value) {
        Map<String, Object> map = new HashMap<>();
        map.put("value", value);
        UMGameAgent.onEventObject(CmgameApplication.mContext, key, map);
    }
}
