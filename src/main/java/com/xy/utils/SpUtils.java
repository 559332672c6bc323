/*
 * Wraps one private SharedPreferences file. put picks the typed setter from the value's runtime
 * class and writes synchronously, and the getters read back with fixed or caller-given defaults. A
 * key must be read as the type it was stored with, because SharedPreferences throws
 * ClassCastException otherwise, for example getInt on a String value.
 */
package com.xy.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own key-value store.
 */
public class SpUtils {
    /**
     * Every method shares this file name, so changing it would leave existing values unreachable.
     */
    private static final String FILE_NAME = "sp_utils";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = getSp(context).edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Any other type is stored as text: a Double 1.5 becomes "1.5", and null becomes
            // "null".
            editor.putString(key, String.valueOf(object));
        }
        // commit writes before returning, so the value is stored once put returns, at the cost of
        // blocking the calling thread.
        editor.commit();
    }

    public static String getStr(Context context, String key) {
        // A missing key gives "" here, 0 from getInt and false from getBoolean, never null.
        return getSp(context).getString(key, "");
    }

    public static int getInt(Context context, String key) {
        return getSp(context).getInt(key, 0);
    }

    public static boolean getBoolean(Context context, String key) {
        return getSp(context).getBoolean(key, false);
    }

    /**
     * The value typed by defaultObject.
     */
    public static Object getKey(Context context, String key, Object defaultObject) {
        SharedPreferences sp = getSp(context);
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // A null default or an unlisted type falls back to getString with a null default, so a
        // missing key then returns null.
        return sp.getString(key, null);
    }

    public static void clear(Context context) {
        // Removes every key in this file, not just one.
        getSp(context).edit().clear().commit();
    }
}
