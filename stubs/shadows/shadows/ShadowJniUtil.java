/**
 * Stand-in for the game's native library: a Robolectric shadow of the native methods of JniUtil
 * that the code calls, recording each call. Registered in src/test/resources/robolectric.properties.
 */
package shadows;

import android.util.Log;

import com.util.JniUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each shadowed JniUtil call only logs and appends its text to calls, instead of running the real
 * method.
 */
@Implements(JniUtil.class)
public class ShadowJniUtil {

    /** Every call the game's native side received, oldest first, e.g. "callActState 20". */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private static void record(String call) {
        Log.d("JniUtil", "native " + call);
        calls.add(call);
    }

    @Implementation
    protected static void callGameStart() {
        record("callGameStart");
    }

    @Implementation
    protected static void callActState(int state) {
        record("callActState " + state);
    }

    @Implementation
    protected static void callCJson(int action, int flag) {
        record("callCJson " + action + " " + flag);
    }

    @Implementation
    protected static void callCPkg(int type) {
        record("callCPkg " + type);
    }
}
