/*
 * Tests ad SDK start-up through AdInitHelper.init2 and PluginBridge. When the plugin class cannot
 * be loaded, or the plugin's own init fails, start-up falls back to the built-in interface and
 * still answers success. It also sends its reports to the backend's events path and to the
 * analytics agent, and a second init2 after success adds no events. Two tests move Robolectric's
 * clock or pause and resume GameMain, then read the private stateStore field to check that the
 * store is created once and that the next check time moves only when it is due.
 */
package com.galbetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import backend.BackendServer;

import com.galbetec.init.AdInitHelper;
import com.game.main.GameMain;
import com.game.main.TestApp;
import com.umeng.analytics.game.UMGameAgent;
import com.vivo.adloadsdk.LightApp;
import com.vivo.mobilead.adinterface.PluginInterfaceImpl;
import com.vivo.mobilead.manager.VInitCallback;
import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.unified.base.VivoAdError;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdInitTest {
    /**
     * Backend path that receives the init reports; the requests here are read by index, so the
     * three sent by the application's own start always come first.
     */
    private static final String EVENTS = "/app/events/customEventsPro";
    /**
     * Class name that the reports carry in their "msg" and "className" fields.
     */
    private static final String PLUGIN = "com.vivo.mobilead.manager.GalbeTecManagerPlugin";
    /**
     * One day in milliseconds (24 * 60 * 60 * 1000 = 86,400,000); after a refresh the next check
     * is expected exactly this far ahead.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Application app = RuntimeEnvironment.getApplication();
    private final VAdConfig config = new VAdConfig.Builder().setMediaId("media").build();
    /**
     * Keeps each callback answer in order, as "success" or "failed <code>", so a test can compare
     * the whole sequence at once.
     */
    private final List<String> results = new ArrayList<>();
    private final VInitCallback callback = new VInitCallback() {
        @Override
        public void suceess() {
            results.add("success");
        }

        @Override
        public void failed(VivoAdError error) {
            results.add("failed " + error.getCode());
        }
    };

    @Before
    public void setUp() throws Exception {
        // The start's own init sends three reports; they are awaited so that later ones are the test's.
        assertTrue(TestApp.await(() -> TestApp.server.requests(EVENTS).size() == 3));
        UMGameAgent.events.clear();
        // Turns plugin use back on before each test, so every test starts with the plugin path
        // tried first.
        PluginBridge.setPluginEnabled(true);
    }

    @Test
    public void initFallsBackWithoutPluginAndReports() throws Exception {
        AdInitHelper helper = new AdInitHelper();
        // No plugin class can be loaded here, yet init2 answers success at once and later
        // interfaces come from the built-in PluginInterfaceImpl.
        helper.init2(app, config, "", true, callback);
        assertEquals(Arrays.asList("success"), results);
        assertFalse(PluginBridge.isPluginAvailable());
        assertTrue(PluginBridge.createPluginInterface(app) instanceof PluginInterfaceImpl);

        // This init's three reports follow the start's three, so indices 3 to 5 belong to this
        // test; they may arrive in any order, so each is keyed by eventName plus code, e.g.
        // "adInit" with code "1" gives "adInit1", and "243" with no code gives "243".
        assertTrue(TestApp.await(() -> TestApp.server.requests(EVENTS).size() == 6));
        Map<String, JSONObject> sent = new HashMap<>();
        for (BackendServer.Request r : TestApp.server.requests(EVENTS).subList(3, 6)) {
            JSONObject body = new JSONObject(r.body);
            assertEquals("adSdk", body.getString("action"));
            sent.put(body.getString("eventName") + body.optString("code"), body);
        }
        // adInit with code 1 reports success, code -1 carries the load error for PLUGIN, and the
        // 243 report names the class with success "0".
        assertEquals("true", sent.get("adInit1").getString("success"));
        assertEquals("loadPluginClass " + PLUGIN + " error", sent.get("adInit-1").getString("msg"));
        assertEquals(PLUGIN, sent.get("243").getString("className"));
        assertEquals("0", sent.get("243").getString("success"));

        // A second init2 after success answers success again without logging another analytics
        // event.
        int events = UMGameAgent.events.size();
        helper.init2(app, config, "", true, callback);
        assertEquals(Arrays.asList("success", "success"), results);
        assertEquals(events, UMGameAgent.events.size());
    }

    @Test
    public void failedInitReachesCallerAndEarlyEventsWaitForSuccess() {
        AdInitHelper helper = new AdInitHelper();
        // A config built without a media id makes init fail; the caller gets code 402 and only the
        // first adInit event is logged.
        helper.init2(app, new VAdConfig.Builder().build(), "", true, callback);
        assertEquals(Arrays.asList("failed 402"), results);
        assertEquals(Arrays.asList("onEvent adSdk {value=adInit}"), UMGameAgent.events);

        helper.init2(app, config, "", true, callback);
        assertEquals(Arrays.asList("failed 402", "success"), results);
        // The 243 event is logged only once a later init succeeds, after that init's own adInit
        // event.
        assertEquals(Arrays.asList("onEvent adSdk {value=adInit}", "onEvent adSdk {value=adInit}",
                "onEvent adSdk {value=243}"), UMGameAgent.events);

        // After success, a failed class load logs its 243 event immediately, making the fourth
        // event.
        LightApp.getInstance().loadPluginClass(app, "com.example.Missing");
        assertEquals(4, UMGameAgent.events.size());
        assertEquals("onEvent adSdk {value=243}", UMGameAgent.events.get(3));
    }

    @Test
    @Config(instrumentedPackages = "com.vivo.adloadsdk", shadows = AdInitTest.ShadowLightApp.class)
    public void failedPluginInitFallsBackAndCountsAsInitialized() {
        // The shadowed loader now returns FailingPlugin, whose init fails; the helper still
        // answers success and counts as initialised, so the second call adds no events.
        ShadowLightApp.failingPlugin = true;
        AdInitHelper helper = new AdInitHelper();
        helper.init2(app, config, "", true, callback);
        assertEquals(Arrays.asList("success"), results);
        assertFalse(PluginBridge.isPluginAvailable());

        int events = UMGameAgent.events.size();
        helper.init2(app, config, "", true, callback);
        assertEquals(Arrays.asList("success", "success"), results);
        assertEquals(events, UMGameAgent.events.size());
    }

    /** A plugin whose init fails. */
    public static class FailingPlugin {
        /**
         * Returns a fresh instance on each call; the class holds no state.
         */
        public static FailingPlugin getInstance() {
            return new FailingPlugin();
        }

        public void setAgreePrivacyStrategy(boolean agree) {
        }

        public void init(Application application, VAdConfig config, VInitCallback callback) {
            // Fails synchronously with code 1, so the fallback runs inside the same init2 call and
            // the result is already recorded when init2 returns.
            callback.failed(new VivoAdError(1, "plugin init failed"));
        }
    }

    /** Loads FailingPlugin once a test asks for it; until then LightApp loads as it does. */
    @Implements(LightApp.class)
    public static class ShadowLightApp {
        /**
         * Static and never reset here; it takes effect only in the test whose Config installs this
         * shadow.
         */
        static boolean failingPlugin;
        @RealObject
        private LightApp real;

        @Implementation
        protected Class loadPluginClass(Context context, String name) {
            // With the flag off, the reflector's @Direct call runs LightApp's real
            // loadPluginClass, which bypasses this shadow and so cannot recurse into it.
            return failingPlugin ? FailingPlugin.class : reflector(Loader.class, real).loadPluginClass(context, name);
        }

        @ForType(LightApp.class)
        interface Loader {
            @Direct
            Class loadPluginClass(Context context, String name);
        }
    }

    /** Instrumented, these packages read Robolectric's clock, which idleFor moves on. */
    @Test
    @Config(instrumentedPackages = {"com.galbetec", "com.vivo.adloadsdk"})
    public void refreshCreatesStoreOnceAndChecksWhenDue() throws Exception {
        AdInitHelper helper = AdInitHelper.getInstance();
        // The first refresh creates the store and sets the next check one day ahead of the shadow
        // clock.
        PluginBridge.refreshIfDue();
        Object store = stateStore(helper);
        long next = helper.getTimestamp();
        assertEquals(ShadowSystem.currentTimeMillis() + DAY, next);

        // After 23 hours the check is not yet due, so the stored timestamp is unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(23));
        PluginBridge.refreshIfDue();
        assertEquals(next, helper.getTimestamp());

        // Two more hours make 25, past the day, so the check runs and the next one moves to a day
        // from the new time; the store object is not replaced.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
        PluginBridge.refreshIfDue();
        assertEquals(ShadowSystem.currentTimeMillis() + DAY, helper.getTimestamp());
        assertSame(store, stateStore(helper));
    }

    @Test
    public void resumeCreatesStoreOnceAndChecksForUpdate() throws Exception {
        AdInitHelper helper = AdInitHelper.getInstance();
        // The application's start leaves no store; setting up GameMain creates one and sets a next
        // check in the future.
        assertNull(stateStore(helper));
        ActivityController<GameMain> controller = Robolectric.buildActivity(GameMain.class).setup();
        Object store = stateStore(helper);
        long next = helper.getTimestamp();
        assertTrue(next > System.currentTimeMillis());
        // A pause and resume within the day neither replaces the store nor moves the next check.
        controller.pause().resume();
        assertSame(store, stateStore(helper));
        assertEquals(next, helper.getTimestamp());
    }

    /**
     * Reads the private stateStore field by reflection; null means no store has been created yet.
     */
    private static Object stateStore(AdInitHelper helper) throws Exception {
        Field f = AdInitHelper.class.getDeclaredField("stateStore");
        f.setAccessible(true);
        return f.get(helper);
    }
}
