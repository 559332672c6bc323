/*
 * Robolectric tests of the hidden debug menu in GameMain: a tap area, the first child of a
 * LinearLayout in the content view, opens an AlertDialog on the sixth tap, and its items show
 * config, version and ad-failure text, copy to the clipboard, switch the stored inAudits mode,
 * clear the cache or start a scan. The helpers build on each other: start creates the activity,
 * open taps until the menu shows, choose picks an item and advances the main looper, and press
 * taps a dialog button and idles. Results are read from SpUtils, the clipboard, the JavaScript
 * bridge's recorded scripts and the dialogs.
 */
package com.xy.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.main.BaseMain;
import com.game.main.GameMain;
import com.game.main.TestApp;
import com.util.JniCall;
import com.util.JsUtil;
import com.xy.httpreq.HttpjsonUtils;
import com.xy.utils.SpUtils;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DebugMenuTest {
    private GameMain act;

    @Before
    public void setUp() {
        // The bridge's script list is static and would otherwise carry scripts from an earlier
        // test into the scan check.
        Cocos2dxJavascriptJavaBridge.scripts.clear();
    }

    /**
     * Also stores the activity in act, which every helper uses, so each start replaces the screen
     * they act on.
     */
    private GameMain start() {
        return act = Robolectric.buildActivity(GameMain.class).setup().get();
    }

    /**
     * Returns the first child of the first LinearLayout under the content view, or null when there
     * is none, as the isLog test expects.
     */
    private static TextView tapArea(GameMain act) {
        ViewGroup content = act.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof LinearLayout) {
                return (TextView) ((LinearLayout) content.getChildAt(i)).getChildAt(0);
            }
        }
        return null;
    }

    /** Six taps open the menu (five do not); returns it. */
    private AlertDialog open() {
        // The latest dialog before tapping; five taps must leave it unchanged and the sixth must
        // replace it.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < 5; i++) {
            tapArea(act).performClick();
        }
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        tapArea(act).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(before, menu);
        assertTrue(menu.isShowing());
        return menu;
    }

    private AlertDialog choose(int item) {
        AlertDialog menu = open();
        shadowOf(menu).clickOnItem(item);
        assertFalse(menu.isShowing());
        // Idles a full second because some items act only after a delay, as the show-area item
        // does at 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The dialog the item opened, or the menu itself when the item opened none.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void sixTapsOpenTheMenuAndItsItemsAct() throws Exception {
        start();
        // Seven items in normal mode; once audit mode is switched on the menu grows to nine.
        assertEquals(7, shadowOf(open()).getItems().length);

        AlertDialog menu = open();
        shadowOf(menu).clickOnItem(5); // show area, 1000 ms later
        // At 999 ms the area is still hidden and one more millisecond shows it, which pins the
        // delay to exactly 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertFalse(ViewUtils.isview);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(ViewUtils.isview);

        String params = message(choose(2));
        assertTrue(params, params.contains("\"config_vivo\"") && params.contains("\"isLog\":1"));
        ClipboardManager clipboard = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold exactly the text the params dialog shows.
        assertEquals(params, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        CharSequence[] version = shadowOf(choose(4)).getItems();
        assertEquals("版本号：1", version[3].toString());
        assertEquals("版本名称：1.0", version[4].toString());

        SpUtils.put(act, "TempFailMsg", "spot failed 40218");
        SpUtils.put(act, "TempBannerAdFailMsg", "banner failed 402");
        String ads = message(choose(6));
        assertTrue(ads, ads.contains("spot failed 40218") && ads.contains("banner failed 402"));

        AlertDialog confirm = choose(0); // to audit mode, after a confirm
        // Cancelling the confirm leaves inAudits at 0 and the activity open; confirming stores 2
        // and finishes it.
        press(confirm, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, SpUtils.getInt(act, "inAudits"));
        assertFalse(act.isFinishing());
        press(choose(0), AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, SpUtils.getInt(act, "inAudits"));
        assertTrue(act.isFinishing());

        // A new activity after the finish; with inAudits 2 the menu has nine items, adding scan
        // and channel info.
        start();
        assertEquals(9, shadowOf(open()).getItems().length);
        choose(7); // scan: the scanner's text goes to the game
        Intent scan = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(BaseMain.SCAN_ACTION, scan.getAction());
        shadowOf(act).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "it's"));
        // The scan text reaches the game as one script call, its apostrophe backslash-escaped so
        // the single-quoted string stays intact.
        assertEquals(Arrays.asList("cpp_CallSCANjs(1,'it\\'s')"), Cocos2dxJavascriptJavaBridge.scripts);
        SpUtils.put(act, "channelInfo", "ch-7");
        assertTrue(message(choose(8)).startsWith("ch-7"));
        // From audit mode the same item 0 now confirms a switch back, storing 1.
        press(choose(0), AlertDialog.BUTTON_POSITIVE); // back to normal mode
        assertEquals(1, SpUtils.getInt(act, "inAudits"));

        start();
        // Item 1 stores 3 after its confirm and finishes the activity.
        press(choose(1), AlertDialog.BUTTON_POSITIVE); // error mode
        assertEquals(3, SpUtils.getInt(act, "inAudits"));
        assertTrue(act.isFinishing());

        start();
        // Clearing the cache resets both inAudits and the stored failure text and finishes the
        // activity without any confirm.
        choose(3); // clear cache
        assertEquals(0, SpUtils.getInt(act, "inAudits"));
        assertEquals("", SpUtils.getStr(act, "TempFailMsg"));
        assertTrue(act.isFinishing());
    }

    @Test
    public void auditModeFollowsTheStoredSwitchThenTheServerVersion() throws Exception {
        start();
        // With no stored switch, serverVersion 2 alone gives the nine-item audit menu.
        HttpjsonUtils.getInstance().getGameConfig().put("serverVersion", 2);
        assertEquals(9, shadowOf(open()).getItems().length);
        // A stored 1 overrides serverVersion 2 and a stored 2 overrides serverVersion 1, so the
        // stored value always wins over the config.
        SpUtils.put(act, "inAudits", 1);
        assertEquals(7, shadowOf(open()).getItems().length);
        HttpjsonUtils.getInstance().getGameConfig().put("serverVersion", 1);
        SpUtils.put(act, "inAudits", 2);
        assertEquals(9, shadowOf(open()).getItems().length);
    }

    @Test
    public void bundleStoredByTheGameShowsInTitleAndAdRecords() throws Exception {
        // Stored through Cocos local storage before start, so it is in place when the activity and
        // its menu read it.
        Cocos2dxLocalStorage.setItem("bundleId", "42");
        start();
        assertEquals("当前bundle：42", shadowOf(open()).getTitle().toString());
        // Showing a banner through the JS bridge must post an ad record whose bundleId is the
        // stored 42, read as a number.
        JsUtil.callAndroid(JniCall.ACTION_BANNER_SHOW);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestApp.await(() -> !TestApp.server.requests("/app/events/adRecord").isEmpty()));
        assertEquals(42, new JSONObject(TestApp.server.requests("/app/events/adRecord").get(0).body).getLong("bundleId"));
    }

    @Test
    public void noTapAreaWithoutIsLog() throws Exception {
        // Set before start, so with isLog 0 the activity adds no tap area.
        HttpjsonUtils.getInstance().getGameConfig().put("isLog", 0);
        assertEquals(null, tapArea(start()));
    }
}
