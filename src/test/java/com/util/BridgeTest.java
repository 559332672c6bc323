/*
 * Tests the bridge between the game's scripts and Android. JsUtil.callAndroid actions start
 * screens, open store links, show the exit dialog and reach the game start. Level calls keep
 * progress in SpUtils and send level events and records to the server. Getters read the Cocos2dx
 * prefs file with per-key defaults, scripts sent to the engine are recorded in
 * Cocos2dxJavascriptJavaBridge.scripts, and EventLog forwards events according to
 * MyApplication.upMode. setUp clears the recorded scripts and events and grants both permissions
 * before it launches GameMain.
 */
package com.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import backend.BackendServer;

import com.callevex.protocol.Agreement;
import com.game.main.GameMain;
import com.game.main.MyApplication;
import com.game.main.TestApp;
import com.umeng.analytics.game.UMGameAgent;
import com.xy.act.FeedBackActivity;
import com.xy.httpreq.HttpjsonUtils;
import com.xy.utils.SpUtils;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import shadows.ShadowJniUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private GameMain act;

    @Before
    public void setUp() {
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        UMGameAgent.events.clear();
        // Granted on an earlier launch, so the start asks for nothing and only the actions start screens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        act = Robolectric.buildActivity(GameMain.class).setup().get();
    }

    /**
     * Runs an action, drains the main looper so posted work runs, and returns the next activity
     * that GameMain started, or null if none was started.
     */
    private Intent call(int action) {
        JsUtil.callAndroid(action);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(act).getNextStartedActivity();
    }

    /** Sorted values of a header, or else of a body key, of what reached a path of the stand-in. */
    private static List<String> received(String path, String header, String bodyKey) throws Exception {
        List<String> values = new ArrayList<>();
        for (BackendServer.Request r : TestApp.server.requests(path)) {
            // When a header is given, its value is taken and bodyKey is ignored; a missing body
            // key gives "". Sorting makes the list independent of the order in which the worker
            // threads finish.
            values.add(header != null ? r.header(header) : new JSONObject(r.body).optString(bodyKey));
        }
        Collections.sort(values);
        return values;
    }

    private static List<String> levelEvents() throws Exception {
        // Keeps only codes beginning with "500"; other common event codes are dropped.
        List<String> codes = received("/app/events/commonEvent", null, "eventCode");
        codes.removeIf(code -> !code.startsWith("500"));
        return codes;
    }

    private static void await(String path, int count) throws Exception {
        // Waits until at least count requests have reached the path, naming the path if the wait
        // fails.
        assertTrue(path, TestApp.await(() -> TestApp.server.requests(path).size() >= count));
    }

    @Test
    public void actionsStartTheirScreens() {
        // The feedback and user actions both open FeedBackActivity; the two agreement actions open
        // Agreement with type 0 and type 1.
        assertEquals(FeedBackActivity.class.getName(), call(JniCall.ACTION_FEEDBACK).getComponent().getClassName());
        Intent pr = call(JniCall.ACTION_USER_PR);
        assertEquals(Agreement.class.getName(), pr.getComponent().getClassName());
        assertEquals(0, pr.getIntExtra("type", -1));
        Intent pt = call(JniCall.ACTION_USER_PT);
        assertEquals(Agreement.class.getName(), pt.getComponent().getClassName());
        assertEquals(1, pt.getIntExtra("type", -1));
        assertEquals(FeedBackActivity.class.getName(), call(JniCall.ACTION_USER_ACTION).getComponent().getClassName());
    }

    @Test
    public void toAppReachesTheGameStart() {
        ShadowJniUtil.calls.clear();
        call(JniCall.ACTION_TO_APP);
        // The action only calls the native game start, which ShadowJniUtil records once.
        assertEquals(Arrays.asList("callGameStart"), ShadowJniUtil.calls);
    }

    @Test
    public void shareRateAndAdDetailGoToTheStore() throws Exception {
        // Share wraps an ACTION_SEND intent in a chooser; the shared text ends with the app's own
        // store link.
        Intent chooser = call(JniCall.ACTION_SHARE);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("market://details?id=" + act.getPackageName()));

        assertEquals("market://details?id=" + act.getPackageName(), call(JniCall.ACTION_RATE).getDataString());
        // Neither share nor rate sends any script to the engine.
        assertTrue(Cocos2dxJavascriptJavaBridge.scripts.isEmpty());

        // The list's only app: its package's store page, or its own "market" link when it has one.
        assertEquals("market://details?id=com.example.puzzle", call(JniCall.ACTION_TO_APP_RANDOM).getDataString());
        // A "market" field on the app takes precedence over the link built from its package.
        HttpjsonUtils.getInstance().getGameConfig().getJSONObject("config_vivo").getJSONArray("list")
                .getJSONObject(0).put("market", "https://store.example/puzzle");
        assertEquals("https://store.example/puzzle", call(JniCall.ACTION_TO_APP_RANDOM).getDataString());
        HttpjsonUtils.getInstance().getGameConfig().put("config_vivo", new JSONObject().put("list", new JSONArray()));
        // With an empty list nothing is started, so no activity is returned.
        assertNull(call(JniCall.ACTION_TO_APP_RANDOM));
    }

    @Test
    public void exitAsksFirstAndTellsTheGameWhenAsked() {
        // Exit shows a dialog first; the activity finishes only after the positive button, and
        // this action sends no script.
        call(JniCall.ACTION_EXIT);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(act.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(act.isFinishing());
        assertTrue(Cocos2dxJavascriptJavaBridge.scripts.isEmpty());

        act = Robolectric.buildActivity(GameMain.class).setup().get();
        // Exit-back reports the choice to the game: the negative button sends cpp_Calljs(1302,0)
        // and keeps the activity, the positive one sends cpp_Calljs(1302,1) and finishes it.
        call(JniCall.ACTION_EXIT_BACK);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(act.isFinishing());
        call(JniCall.ACTION_EXIT_BACK);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(act.isFinishing());
        assertEquals(Arrays.asList("cpp_Calljs(1302,0)", "cpp_Calljs(1302,1)"), Cocos2dxJavascriptJavaBridge.scripts);
    }

    @Test
    public void callLevelKeepsProgressAndSendsLevelEvents() throws Exception {
        // lvcount in the "ascribeto" block limits which levels send a level event: with 2, passes
        // of levels 1 and 2 send 50001 and 50002, and level 3 sends none.
        HttpjsonUtils.getInstance().getGameConfig().getJSONObject("ascribeto").put("lvcount", 2);
        JsUtil.callLevel("easy", 1, 0);
        JsUtil.callLevel("easy", 1, 0); // the second start reaches lvcount 2: 50002
        // SpUtils "lvCount" counts level starts, so two starts give 2.
        assertEquals(2, SpUtils.getInt(act, "lvCount"));
        long start = Calendar.getInstance().getTimeInMillis() - 5000; // the app times levels by the real clock
        // Backdating "leveltime" by 5 s makes the level 1 pass take about 5 s; before and after
        // bound the time it reports.
        SpUtils.put(act, "leveltime", start);
        long before = Calendar.getInstance().getTimeInMillis();
        JsUtil.callLevel("easy", 1, 1); // passes up to lvcount send 5000 + level
        long after = Calendar.getInstance().getTimeInMillis();
        JsUtil.callLevel("easy", 2, 1);
        JsUtil.callLevel("easy", 3, 1);
        JsUtil.callLevel("easy", 2, 1); // a lower pass keeps the best level
        // Passes of 2, 3 and then 2 leave the best level at 3, while "currLvInfo" holds the last
        // pass, level 2, with its fixed description.
        assertEquals(3, SpUtils.getInt(act, "levelCount"));
        assertEquals("easy", SpUtils.getStr(act, "mode"));
        JSONObject info = new JSONArray(SpUtils.getStr(act, "currLvInfo")).getJSONObject(0);
        assertEquals(2, info.getInt("lv"));
        assertEquals("过关", info.getString("dec"));
        assertTrue(UMGameAgent.events.containsAll(Arrays.asList("startLevel easy_1", "finishLevel easy_3")));

        // An lvcount of 0 stands for 5.
        HttpjsonUtils.getInstance().getGameConfig().getJSONObject("ascribeto").put("lvcount", 0);
        JsUtil.callLevel("easy", 5, 1);
        JsUtil.callLevel("easy", 6, 1);
        // Eight callLevel calls give eight level records.
        await("/app/events/commonEvent", 10);
        await("/app/events/levelRecord", 8);
        // Sorted, these come from the level 1 pass (50001), the second start (50002), the level 2
        // pass (50002) and, once lvcount is 0, the level 5 pass (50005); levels 3 and 6 are past
        // the limit.
        assertEquals(Arrays.asList("50001", "50002", "50002", "50005"), levelEvents());
        List<JSONObject> records = new ArrayList<>();
        for (BackendServer.Request r : TestApp.server.requests("/app/events/levelRecord")) {
            JSONObject record = new JSONObject(r.body);
            // Start records, of type 0, carry time 0; only the level 1 pass is timed here.
            if (record.getInt("type") == 0) {
                assertEquals(0, record.getInt("time"));
            } else if (record.getInt("level") == 1) {
                records.add(record);
            }
        }
        assertEquals(1, records.size());
        int time = records.get(0).getInt("time");
        // Whole seconds since the backdated start, e.g. 5 when the pass runs within a second of
        // setting it.
        assertTrue("time " + time, time >= (before - start) / 1000 && time <= (after - start) / 1000);
    }

    @Test
    public void callLevelWithJsonKeepsBestLevelAndReportsRecord() throws Exception {
        long before = Calendar.getInstance().getTimeInMillis();
        JsUtil.callLevel("{\"type\":0,\"level\":1,\"model\":\"hard\"}");
        JsUtil.callLevel("{\"type\":1,\"level\":2,\"model\":\"hard\"}");
        long took = Calendar.getInstance().getTimeInMillis() - before;
        JsUtil.callLevel("{\"type\":1,\"level\":4}"); // no model: sent, but not kept as best
        // Text that is not JSON is ignored, so the four JSON calls give four records.
        JsUtil.callLevel("not json");
        // With "isopen" set to 0, the later level 3 pass still counts as best but sends no common
        // event, so 50002 from the level 2 pass is the only level event.
        HttpjsonUtils.getInstance().getGameConfig().getJSONObject("ascribeto").put("isopen", 0);
        JsUtil.callLevel("{\"type\":1,\"level\":3,\"model\":\"hard\"}"); // kept, but common events are off
        // The best level is 3 in mode "hard"; level 4 came without a model and is not kept.
        assertEquals(3, SpUtils.getInt(act, "levelCount"));
        assertEquals("hard", SpUtils.getStr(act, "mode"));
        await("/app/events/levelRecordPro", 4);
        await("/app/events/commonEvent", 1);
        assertEquals(Arrays.asList("50002"), levelEvents());
        assertEquals(4, TestApp.server.requests("/app/events/levelRecordPro").size());
        for (BackendServer.Request r : TestApp.server.requests("/app/events/levelRecordPro")) {
            JSONObject record = new JSONObject(r.body);
            int time = record.getInt("time");
            if (record.getInt("type") == 0 || !record.has("model")) {
                assertEquals(r.body, 0, time);
            } else if (record.getInt("level") == 2) { // a pass under a second reports 1, not 0
                assertTrue(r.body, time >= 1 && time <= Math.max(1, took / 1000));
            }
            // Every record carries gameVersion 1.
            assertEquals(r.body, 1, record.getInt("gameVersion"));
        }
    }

    @Test
    public void gettersReadTheGamePrefsWithTheirDefaults() throws Exception {
        // Writes straight into Cocos2dxPrefsFile, the file that getValue2 and the other getters
        // read.
        act.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit()
                .putBoolean("key_exchange_visible", true).putBoolean("flag", true).putBoolean("off", false)
                .putInt("coins", 7).putString("name", "ann").putInt("AgeAppropriate", 0).commit();
        // show_free, isOpenPay and show_about read 0 whatever the prefs say, and isLog follows the
        // game config; AgeAppropriate stored as 0 reads as 1, while 16 reads as 16.
        assertEquals(1, JsUtil.getValue2("show_DuiHuan"));
        assertEquals(0, JsUtil.getValue2("show_free"));
        assertEquals(0, JsUtil.getValue2("isOpenPay"));
        assertEquals(0, JsUtil.getValue2("show_about"));
        assertEquals(1, JsUtil.getValue2("isLog"));
        assertEquals(1, JsUtil.getValue2("AgeAppropriate"));
        // For other keys, a boolean gives 1 or 0 and an int gives its value; a string or a missing
        // key gives 0.
        assertEquals(1, JsUtil.getValue2("flag"));
        assertEquals(0, JsUtil.getValue2("off"));
        assertEquals(7, JsUtil.getValue2("coins"));
        assertEquals(0, JsUtil.getValue2("name"));
        assertEquals(0, JsUtil.getValue2("missing"));
        act.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit().putInt("AgeAppropriate", 16).commit();
        assertEquals(16, JsUtil.getValue2("AgeAppropriate"));
        HttpjsonUtils.getInstance().getGameConfig().put("isLog", 0);
        assertEquals(0, JsUtil.getValue2("isLog"));

        SpUtils.put(act, "openId", "open-1");
        // "channel" gives a fixed name, and "openId" comes from SpUtils rather than from the prefs
        // file.
        assertEquals("vivo", JsUtil.getStringValue("channel"));
        assertEquals("open-1", JsUtil.getStringValue("openId"));
        assertEquals("ann", JsUtil.getStringValue("name"));
        assertEquals("", JsUtil.getStringValue("missing"));
        assertEquals(7, JsUtil.getIngterValue("coins"));
        assertEquals(0, JsUtil.getIngterValue("missing"));
        assertTrue(JsUtil.getBooleanValue("flag"));
        assertFalse(JsUtil.getBooleanValue("missing"));

        // JniUtil's own getters have different defaults: a missing int gives 3 rather than 0.
        JniUtil util = (JniUtil) JniUtil.getOpen();
        assertEquals("ann", util.getStringValue("name"));
        assertEquals("", util.getStringValue("missing"));
        assertEquals(7, util.getIntValue("coins"));
        assertEquals(3, util.getIntValue("missing"));
        assertTrue(util.getBoolValue("flag"));
        assertFalse(util.getBoolValue("missing"));
    }

    @Test
    public void scriptsReachTheEngine() {
        // Each call becomes one script: callJs with an action and a value becomes cpp_Calljs,
        // callJs with one code becomes cpp_CallByLost, and the image save becomes cpp_CallSavejs.
        // The scan result is single-quoted with its quote, backslash and newline escaped, so
        // "it's" becomes "it\'s".
        JsUtil.callJs(JniCall.ACTION_RATE, 1);
        JsUtil.callJs(7);
        JsUtil.callImageSaveJs(1, 0);
        JsUtil.callScanResult(1, "it's a\\b\nc");
        assertEquals(Arrays.asList("cpp_Calljs(1201,1)", "cpp_CallByLost(7)", "cpp_CallSavejs(1,0)",
                "cpp_CallSCANjs(1,'it\\'s a\\\\b\\nc')"), Cocos2dxJavascriptJavaBridge.scripts);
    }

    @Test
    public void eventLogForwardsByUpMode() throws Exception {
        // upMode decides which EventLog codes reach normalevent: of six codes sent across modes 0
        // to 3, three are forwarded, and together with the game's event they make the four
        // eventCode headers checked below.
        MyApplication.upMode = 0;
        EventLog.getInstance().onEvent(EventLog.APPLICATION_ONCREATE_CODE);
        EventLog.getInstance().onEvent(EventLog.APPLICATION_INITSDK_BEGIN_CODE);
        MyApplication.upMode = 1;
        EventLog.getInstance().onEvent(EventLog.APPLICATION_INITSDK_AFTER_CODE);
        EventLog.getInstance().onEvent(EventLog.STARTACTIVITY_SHOW_AGREEDIALOG_1_CODE);
        MyApplication.upMode = 2;
        EventLog.getInstance().onEvent(EventLog.STARTACTIVITY_AGREEDIALOG_CANCEL_2_CODE);
        MyApplication.upMode = 3;
        EventLog.getInstance().onEvent(EventLog.GAMEMAIN_ONCREATE_CODE);
        JsUtil.gameEvent("" + EventLog.GAMEMAIN_FIRST_GAME_LEVEL_CODE); // the game's events pass in any mode
        await("/app/events/normalevent", 4);
        // The codes are read from the eventCode header, not from the body.
        assertEquals(Arrays.asList("11001", "11003", "110082", "11023"), received("/app/events/normalevent", "eventCode", null));
    }
}
