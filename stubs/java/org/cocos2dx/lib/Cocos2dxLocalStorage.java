/** Stand-in for the cocos2dx engine's Cocos2dxLocalStorage: the game's localStorage, kept in memory. */
package org.cocos2dx.lib;

import java.util.HashMap;
import java.util.Map;

public class Cocos2dxLocalStorage {

    /**
     * Lives only in memory and needs no init, unlike cocos2dx, which keeps the items in a SQLite
     * database.
     */
    private static Map<String, String> items = new HashMap<>();

    public static synchronized void setItem(String key, String value) {
        items.put(key, value);
    }

    /** The stored value, or null when the game stored none. */
    public static synchronized String getItem(String key) {
        return items.get(key);
    }
}
