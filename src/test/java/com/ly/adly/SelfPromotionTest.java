/*
 * Tests LyManager's self-promotion pictures. Each load under a tag fetches the image of the first
 * app in the config's config_vivo list from the server and answers a LoadListener. show, close and
 * destroy then act on the view held under that tag, and the "more" action puts a picture straight
 * onto the window. setUp clears recorded analytics events and launches GameMain, whose decor view
 * receives the pictures.
 */
package com.ly.adly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.game.main.GameMain;
import com.game.main.TestApp;
import com.ly.adly.common.Container;
import com.ly.adly.common.LoadListener;
import com.umeng.analytics.game.UMGameAgent;
import com.util.JniCall;
import com.util.JsUtil;
import com.xy.httpreq.HttpjsonUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelfPromotionTest {
    private GameMain act;
    private ViewGroup decor;

    /** What a load answered: the view, or the failure code. */
    private static class Answer implements LoadListener {
        /**
         * Stays null until a success, just as code stays null until a failure, so either one being
         * set ends the wait in load.
         */
        ViewGroup view;
        Integer code;

        @Override
        public void onLoadSuccess(ViewGroup view) {
            this.view = view;
        }

        @Override
        public void onLoadFailed(int code, String msg) {
            this.code = code;
        }
    }

    @Before
    public void setUp() {
        UMGameAgent.events.clear();
        act = Robolectric.buildActivity(GameMain.class).setup().get();
        decor = (ViewGroup) act.getWindow().getDecorView();
    }

    private Answer load(String tag) throws Exception {
        Answer answer = new Answer();
        // load returns its container at once and answers the listener later on the main looper,
        // which await drains.
        assertNotNull(LyManager.init(act).load(tag, "my", 0.25f, 0.5f, answer));
        assertTrue(TestApp.await(() -> answer.view != null || answer.code != null));
        return answer;
    }

    /** How many containers LyManager holds as loading under the tag. */
    private int loading(String tag) throws Exception {
        // Reads the private list by reflection and counts the containers whose tag matches.
        Field f = LyManager.class.getDeclaredField("list_container_load");
        f.setAccessible(true);
        int count = 0;
        for (Container container : (List<Container>) f.get(LyManager.init(act))) {
            count += container.getTag().equals(tag) ? 1 : 0;
        }
        return count;
    }

    private JSONObject app() throws Exception {
        // The config's first listed app; the tests edit its fields in place to change what the
        // next load fetches.
        return HttpjsonUtils.getInstance().getGameConfig().getJSONObject("config_vivo").getJSONArray("list").getJSONObject(0);
    }

    @Test
    public void moreShowsTheListedPictureOnTheWindow() throws Exception {
        JsUtil.callAndroid(JniCall.ACTION_MORE);
        // The picture becomes the decor view's second child once it has downloaded, after exactly
        // one image request to the server.
        assertTrue(TestApp.await(() -> decor.getChildCount() == 2));
        ViewGroup shown = (ViewGroup) decor.getChildAt(1);
        assertNotNull(((ImageView) shown.getChildAt(0)).getDrawable());
        assertEquals(1, TestApp.server.requests("/img/puzzle1280.png").size());
    }

    @Test
    public void loadShowCloseAndDestroyByTag() throws Exception {
        // An unknown kind, here "nope", gives no container, and the listener is never called.
        assertNull(LyManager.init(act).load("t", "nope", 0f, 1f, new Answer()));
        Answer first = load("t");
        Answer answer = load("t"); // reloading a tag releases the earlier one
        // Loading again under the same tag empties the first load's view.
        assertEquals(0, first.view.getChildCount());
        ViewGroup view = answer.view;
        assertNull(view.getParent());
        LyManager.init(act).show("t");
        assertSame(decor, view.getParent());
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        // The top margin is the screen height times the 0.25 passed to load, truncated to int,
        // e.g. 1920 px gives 480; the 0.5 sets the scale.
        assertEquals((int) (act.getResources().getDisplayMetrics().heightPixels * 0.25f), lp.topMargin);
        assertEquals(0.5f, view.getScaleX(), 0f);
        LyManager.init(act).close("t");
        assertNull(view.getParent());
        LyManager.init(act).show("t");
        assertSame(decor, view.getParent());

        // Child 1 is the close control; child 0 is the picture, which opens the app's store page,
        // logs an "onepic" event and then closes.
        view.getChildAt(1).performClick(); // the close control
        assertNull(view.getParent());
        LyManager.init(act).show("t");
        view.getChildAt(0).performClick(); // the picture: its store page, the click recorded, closed
        assertEquals("market://details?id=com.example.puzzle", shadowOf(act).getNextStartedActivity().getDataString());
        assertTrue(UMGameAgent.events.get(UMGameAgent.events.size() - 1).startsWith("onEvent onepic "));
        assertNull(view.getParent());

        // After destroy the view is emptied, and show under the tag no longer adds it.
        LyManager.init(act).destroy("t");
        assertEquals(0, view.getChildCount());
        LyManager.init(act).show("t");
        assertNull(view.getParent());
    }

    @Test
    public void pictureFallsBackToFimageAndFailuresAreReported() throws Exception {
        // With img1280 emptied, the load takes the picture from fimage instead.
        String url = app().getString("img1280");
        app().put("img1280", "").put("fimage", url);
        assertNotNull(load("a").view);

        app().put("fimage", TestApp.server.rootUrl() + "/img/none.png");
        Answer missing = load("b");
        // A picture the server cannot find makes the load fail with code -2.
        assertEquals(-2, (int) missing.code);
        // The new load replaces the failed container, so exactly one stays under "b", and show
        // adds nothing because no picture loaded.
        load("b"); // loading the tag again releases the failed load
        assertEquals(1, loading("b"));
        LyManager.init(act).show("b");
        assertEquals(1, decor.getChildCount());

        // Without the config_vivo block, a load fails with code -1.
        HttpjsonUtils.getInstance().getGameConfig().remove("config_vivo");
        assertEquals(-1, (int) load("c").code);
    }
}
