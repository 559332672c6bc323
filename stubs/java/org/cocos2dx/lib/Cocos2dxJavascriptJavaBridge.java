/** Stand-in for the cocos2dx engine's Cocos2dxJavascriptJavaBridge: records scripts sent to the game. */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {

    /** Every evaluated script, oldest first. */
    public static final List<String> scripts = Collections.synchronizedList(new ArrayList<String>());

    public static int evalString(String script) {
        // Runs nothing and always returns 0, unlike cocos2dx, whose native call evaluates the
        // script in the game's JavaScript engine.
        Log.d("Cocos2dxJavascriptJavaBridge", String.valueOf(script));
        scripts.add(script);
        return 0;
    }
}
