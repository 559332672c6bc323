/*
 * Robolectric tests that drive ad display through JsUtil.callAndroid and inspect the view tree of
 * a freshly set-up GameMain. Ads are found by walking the decor view for VivoNativeExpressView
 * instances. Time moves only by idling the main looper, so refresh and delayed-close timers run
 * deterministically. Config values are altered through HttpjsonUtils before acting, and stored
 * counters are read back through SpUtils.
 */
package com.callevex.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.callevex.manager.vivo.TemplateNaUtils;
import com.callevex.util.Utils;
import com.game.main.CmgameApplication;
import com.game.main.GameMain;
import com.game.main.TestApp;
import com.util.JniCall;
import com.util.JsUtil;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;
import com.xy.act.FeedBackActivity;
import com.xy.httpreq.HttpjsonUtils;
import com.xy.utils.SpUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private GameMain act;

    @Before
    public void setUp() {
        // A new activity is built for every test. The helpers below always search this field's
        // window, so reassigning it redirects them.
        act = Robolectric.buildActivity(GameMain.class).setup().get();
    }

    @Test
    public void bannerShowsRefreshesAndHides() throws Exception {
        HttpjsonUtils.getInstance().getGameConfig().remove("natRefTime");
        JsUtil.callAndroid(JniCall.ACTION_BANNER_SHOW);
        VivoNativeExpressView ad = onlyAd();
        ViewGroup rel = (ViewGroup) ad.getParent();
        // The ad sits inside relTemplateBanner, whose parent container is added directly to the
        // content view.
        assertEquals(Utils.getfindId(act, "relTemplateBanner"), rel.getId());
        ViewGroup container = (ViewGroup) rel.getParent();
        assertSame(act.findViewById(android.R.id.content), container.getParent());

        idleFor(29);
        assertSame(ad, onlyAd());
        HttpjsonUtils.getInstance().getGameConfig().put("natRefTime", 5);
        idleFor(1);
        VivoNativeExpressView reloaded = onlyAd();
        assertNotSame(ad, reloaded);
        // A reload swaps the ad but keeps the same outer container.
        assertSame(container, reloaded.getParent().getParent());
        idleFor(4);
        assertSame(reloaded, onlyAd());
        idleFor(1);
        assertNotSame(reloaded, onlyAd());

        JsUtil.callAndroid(JniCall.ACTION_BANNER_HIDE);
        assertEquals(null, container.getParent());
        idleFor(60);
        assertEquals(0, container.getChildCount());
        assertTrue(ads().isEmpty());
    }

    @Test
    public void bannerOnARecreatedScreenIsBuiltForThatScreen() {
        // A second GameMain is then set up. Showing again must build both the ad and its parent
        // with the new activity as context, not views tied to the first.
        JsUtil.callAndroid(JniCall.ACTION_BANNER_SHOW);
        onlyAd();
        act = Robolectric.buildActivity(GameMain.class).setup().get();
        JsUtil.callAndroid(JniCall.ACTION_BANNER_SHOW);
        VivoNativeExpressView ad = onlyAd();
        assertSame(act, ad.getContext());
        assertSame(act, ((View) ad.getParent()).getContext());
    }

    /** superh of backend.json: nbnrate 2, nbnCount 2, nbannerh 20. */
    @Test
    public void bannerExtraHeightEveryRateShowsUpToCountADay() throws Exception {
        // The first show's height is the base, and each later show is compared with it.
        int base = showBannerHeight();
        assertTrue(base > 0);
        // Shows 2 to 7 give 20, 0, 20, 0, 0, 0: every second show is taller by nbannerh, and
        // extras stop once nbnCount of them have been given.
        assertEquals(Arrays.asList(20, 0, 20, 0, 0, 0), extraHeights(base, 6));
        // Setting nbnDate to an earlier day resets the daily allowance, so the pattern starts
        // again with 20.
        SpUtils.put(act, "nbnDate", "2000-01-01");
        assertEquals(Arrays.asList(20, 0, 20, 0, 0), extraHeights(base, 5));
        // With nbnCount 0, even a reset day gives no extra height.
        HttpjsonUtils.getInstance().getGameConfig().getJSONObject("superh").put("nbnCount", 0);
        SpUtils.put(act, "nbnDate", "2000-01-01");
        assertEquals(Arrays.asList(0, 0), extraHeights(base, 2));
    }

    @Test
    public void bannerClickRecordsItAndClosesTheScreenItOpenedAfterTheDelay() throws Exception {
        JsUtil.callAndroid(JniCall.ACTION_BANNER_SHOW);
        VivoNativeExpressView ad = onlyAd();
        Activity opened = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // The host reports the app's task with that screen on top, as a device does.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(act, GameMain.class);
        task.topActivity = new ComponentName(act, FeedBackActivity.class);
        // Robolectric's activity manager shadow returns these tasks from getRunningTasks.
        shadowOf(act.getSystemService(ActivityManager.class)).setTasks(Arrays.asList(task));

        assertFalse(CmgameApplication.isBackHome);
        ad.performClick();
        assertEquals(1, SpUtils.getInt(act, "clickcount_AD"));
        assertTrue(TestApp.await(() -> CmgameApplication.isBackHome));
        // The opened screen must still be alive right after isBackHome turns true, so the finish
        // is delayed, not immediate.
        assertFalse(opened.isFinishing());
        assertTrue(TestApp.await(opened::isFinishing)); // nbDelaytime 1000 of backend.json
        assertFalse(CmgameApplication.isBackHome);
        assertFalse(act.isFinishing());
    }

    @Test
    public void pauseShowsSpotUntilClosed() {
        JsUtil.callAndroid(JniCall.ACTION_AD_PAUSE);
        VivoNativeExpressView ad = onlyAd();
        assertTrue(SdkManager.isshowspot);
        assertEquals(1, SpUtils.getInt(act, "showcount_spot"));
        ViewGroup layout = (ViewGroup) ad.getParent();
        ImageView close = (ImageView) layout.getChildAt(1);
        assertEquals(Utils.getDrawableId(act, "gdt_bnclose"), shadowOf(close.getDrawable()).getCreatedFromResId());

        close.performClick();
        assertFalse(SdkManager.isshowspot);
        assertTrue(ads().isEmpty());
        assertEquals(null, layout.getParent());
    }

    @Test
    public void spotFailureIsStored() throws Exception {
        // Blanking the spot id makes the load fail. The flag stays false, no ad is added, and the
        // formatted code 401 and message are saved under TempFailMsg.
        HttpjsonUtils.getInstance().getData().getJSONObject("adConfig").put("spot", "");
        JsUtil.callAndroid(JniCall.ACTION_AD_PAUSE);
        assertFalse(SdkManager.isshowspot);
        assertTrue(ads().isEmpty());
        assertEquals("广告错误码：401\n广告错误消息：position id is empty", SpUtils.getStr(act, "TempFailMsg"));
    }

    @Test
    public void templatePlacedFromJsonAndClosed() throws Exception {
        View decor = act.getWindow().getDecorView();
        int w = decor.getWidth();
        int h = decor.getHeight();
        assertTrue(w > 0 && h > 0);
        SdkManager.isshowspot = true;
        // winSize twice the decor height: every value is halved.
        TemplateNaUtils.getInstance(act).setTemplate("t1", template(1280, 2 * h, 200, 100, -100, 0, 0));
        ViewGroup box = (ViewGroup) onlyAd().getParent();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) box.getLayoutParams();
        assertEquals(100, lp.width);
        assertEquals(50, lp.height);
        assertEquals(270, lp.leftMargin);
        assertEquals(h / 2, lp.topMargin);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertSame(act.findViewById(android.R.id.content), box.getParent());

        box.getChildAt(1).performClick();
        assertTrue(ads().isEmpty());
        assertEquals(null, box.getParent());
    }

    @Test
    public void templateClampedToWindowAndMissingKeyAddsNothing() throws Exception {
        View decor = act.getWindow().getDecorView();
        int w = decor.getWidth();
        int h = decor.getHeight();
        // adtype 1 while a spot shows: hidden, once.
        SdkManager.isshowspot = true;
        TemplateNaUtils.getInstance(act).setTemplate("t1", template(w, h, 3 * w, h, -w, h, 1));
        ViewGroup box = (ViewGroup) onlyAd().getParent();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) box.getLayoutParams();
        assertEquals(w, lp.width);
        assertEquals(h / 2, lp.height);
        assertEquals(0, lp.leftMargin);
        assertEquals(0, lp.topMargin);
        assertEquals(View.GONE, box.getVisibility());
        assertFalse(SdkManager.isshowspot);

        // The same template with adtype removed must add no ad at all.
        JSONObject json = new JSONObject(template(w, h, 10, 10, 0, 0, 0));
        json.remove("adtype");
        TemplateNaUtils.getInstance(act).setTemplate("t2", json.toString());
        assertTrue(ads().isEmpty());
    }

    /**
     * Builds the JSON that setTemplate reads: the design window size, the box size and position in
     * that window's units, and adtype.
     */
    private static String template(int winW, int winH, int nowW, int nowH, int x, int y, int adtype) throws Exception {
        return new JSONObject()
                .put("winSize", new JSONObject().put("width", winW).put("height", winH))
                .put("nowSize", new JSONObject().put("width", nowW).put("height", nowH))
                .put("nowPos", new JSONObject().put("x", x).put("y", y))
                .put("adtype", adtype).toString();
    }

    /**
     * Shows the banner shows times and records each height minus base, so 0 means normal height.
     */
    private List<Integer> extraHeights(int base, int shows) {
        List<Integer> extras = new ArrayList<>();
        for (int i = 0; i < shows; i++) {
            extras.add(showBannerHeight() - base);
        }
        return extras;
    }

    /**
     * Every call triggers a fresh show and returns the height of the ad's parent layout.
     */
    private int showBannerHeight() {
        JsUtil.callAndroid(JniCall.ACTION_BANNER_SHOW);
        return ((View) onlyAd().getParent()).getLayoutParams().height;
    }

    /**
     * Advances the paused main looper's clock, running every posted task that falls due in that
     * span.
     */
    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Fails the test unless exactly one ad is found in the window.
     */
    private VivoNativeExpressView onlyAd() {
        List<VivoNativeExpressView> ads = ads();
        assertEquals(1, ads.size());
        return ads.get(0);
    }

    private List<VivoNativeExpressView> ads() {
        List<VivoNativeExpressView> found = new ArrayList<>();
        collect(act.getWindow().getDecorView(), found);
        return found;
    }

    /**
     * Searches depth-first and does not look inside an ad once found.
     */
    private static void collect(View view, List<VivoNativeExpressView> found) {
        if (view instanceof VivoNativeExpressView) {
            found.add((VivoNativeExpressView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }
}
