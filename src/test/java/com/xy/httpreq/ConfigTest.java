/*
 * Robolectric tests of the login config fetch in HttpjsonUtils: it posts to the login path with
 * the cached dataVersion, stores the encrypted answer under loginjson, and Configure reads the
 * resulting config. Each test starts only after the application's own startup login has finished,
 * marked by httpislogin, and edits the answer the test server returns. refetch clears the
 * last-fetch time and the login flag so the next gethttp call fetches again, letting a test change
 * the served data and see whether the cache is replaced, kept or rebuilt.
 */
package com.xy.httpreq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.callevex.sdk.Configure;
import com.game.main.CmgameApplication;
import com.game.main.TestApp;
import com.xy.utils.AES;
import com.xy.utils.SpUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    private static final String LOGIN = "/app/login/login/v5";
    /**
     * The data object the server answers with; changing it changes what the next login returns.
     */
    private JSONObject served;

    /**
     * The start's own login (the cached config's interval has passed) is answered first.
     */
    @Before
    public void startAnswered() throws Exception {
        // Waits for the startup login to set httpislogin, so no test races it.
        assertTrue(TestApp.await(() -> SpUtils.getBoolean(CmgameApplication.mContext, "httpislogin")));
        served = TestApp.server.login().getJSONObject("data");
    }

    private void refetch() {
        // Zeroing the last-fetch time puts the interval in the past, and clearing httpislogin lets
        // tests await the new login.
        SpUtils.put(CmgameApplication.mContext, "httplasttime", 0L);
        SpUtils.put(CmgameApplication.mContext, "httpislogin", false);
        HttpjsonUtils.getInstance().gethttp();
    }

    @Test
    public void cachedConfigIsUsedAtOnceAndFetchedPastItsInterval() throws Exception {
        assertEquals(TestApp.server.rootUrl(), Configure.getString(CmgameApplication.mContext, "rooturl"));
        assertEquals(1, TestApp.server.requests(LOGIN).size());
        // The startup fetch sends the cached version 3 and an isOld header of false.
        assertEquals("3", TestApp.server.requests(LOGIN).get(0).query.get("dataVersion"));
        assertEquals("false", TestApp.server.requests(LOGIN).get(0).header("isOld"));

        // Within the interval the cached config is used and nothing is fetched.
        HttpjsonUtils.getInstance().gethttp();
        Thread.sleep(300);
        assertEquals(1, TestApp.server.requests(LOGIN).size());
    }

    @Test
    public void newerDataVersionReplacesTheCacheTheSameKeepsIt() throws Exception {
        // Same version with changed content: the config keeps trackNum 100 and the stored cache is
        // unchanged.
        String cached = SpUtils.getStr(CmgameApplication.mContext, "loginjson");
        served.getJSONObject("gameConfig").put("trackNum", 7);
        refetch();
        assertTrue(TestApp.await(() -> SpUtils.getBoolean(CmgameApplication.mContext, "httpislogin")));
        assertEquals(100, Configure.getInt(CmgameApplication.mContext, "trackNum"));
        assertEquals(cached, SpUtils.getStr(CmgameApplication.mContext, "loginjson"));

        // Raising gameDataVersion to 4 makes the answer replace the cache, so trackNum becomes 7
        // and the stored version 4.
        served.put("gameDataVersion", 4);
        refetch();
        assertTrue(TestApp.await(() -> Configure.getInt(CmgameApplication.mContext, "trackNum") == 7));
        assertEquals(4, new JSONObject(AES.decode(SpUtils.getStr(CmgameApplication.mContext, "loginjson")))
                .getJSONObject("data").getInt("gameDataVersion"));
    }

    @Test
    public void failedLoginKeepsTheCachedConfig() throws Exception {
        // A code 500 answer is still stored encrypted under loginDataAES, yet loginData stays
        // empty, httpislogin stays false and rooturl is kept.
        TestApp.server.login().put("code", 500);
        // Emptied first so the await below can see the new answer arrive.
        SpUtils.put(CmgameApplication.mContext, "loginDataAES", "");
        refetch();
        assertTrue(TestApp.await(() -> !"".equals(SpUtils.getStr(CmgameApplication.mContext, "loginDataAES"))));
        String answer = SpUtils.getStr(CmgameApplication.mContext, "loginDataAES");
        assertEquals(500, new JSONObject(AES.decode(answer)).getInt("code"));
        assertEquals("", SpUtils.getStr(CmgameApplication.mContext, "loginData"));
        assertFalse(SpUtils.getBoolean(CmgameApplication.mContext, "httpislogin"));
        assertEquals(TestApp.server.rootUrl(), Configure.getString(CmgameApplication.mContext, "rooturl"));

        // With the server stopped the request fails outright; the saved answer, the empty
        // loginData and the cached trackNum must all survive.
        TestApp.server.stop();
        refetch();
        Thread.sleep(300);
        // Runs anything the failure posted to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(answer, SpUtils.getStr(CmgameApplication.mContext, "loginDataAES"));
        assertEquals("", SpUtils.getStr(CmgameApplication.mContext, "loginData"));
        assertEquals(100, Configure.getInt(CmgameApplication.mContext, "trackNum"));
    }

    @Test
    public void unreadableCacheIsFetchedAnewAndRewritten() throws Exception {
        // A cache without its interval and version.
        JSONObject gameConfig = new JSONObject().put("rooturl", TestApp.server.rootUrl());
        String unreadable = AES.encode(new JSONObject().put("data", new JSONObject().put("gameConfig", gameConfig)).toString());
        SpUtils.put(CmgameApplication.mContext, "loginjson", unreadable);
        // With no readable version the fetch sends dataVersion -1, and the answer, version 3,
        // overwrites the cache.
        HttpjsonUtils.getInstance().gethttp();
        assertTrue(TestApp.await(() -> !unreadable.equals(SpUtils.getStr(CmgameApplication.mContext, "loginjson"))));
        // Index 1, because the startup login is the first recorded request.
        assertEquals("-1", TestApp.server.requests(LOGIN).get(1).query.get("dataVersion"));
        assertEquals(3, new JSONObject(AES.decode(SpUtils.getStr(CmgameApplication.mContext, "loginjson")))
                .getJSONObject("data").getInt("gameDataVersion"));
    }

    @Test
    public void configureReadsTheConfig() throws Exception {
        assertEquals(100, Configure.getInt(CmgameApplication.mContext, "trackNum"));
        assertTrue(Configure.isOpen(CmgameApplication.mContext, "isLog"));
        // Missing keys read as closed or zero rather than failing.
        assertFalse(Configure.isOpen(CmgameApplication.mContext, "missing"));
        assertEquals(2, Configure.isSuperh("nbnrate"));
        assertEquals(0, Configure.isSuperh("missing"));
        assertEquals(3, Configure.getAscribeto("lvcount"));
        assertEquals(0, Configure.getAscribeto("missing"));

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
        long day = 24L * 60 * 60 * 1000;
        // With the default config, ad tracking is not timed out.
        assertFalse(Configure.isEventTrackTimeOut("ad"));
        // With adTrackDay 2, a stored date two days back is still inside the window and three days
        // back is past it; the lv kind stays unaffected.
        HttpjsonUtils.getInstance().getGameConfig().put("adTrackDay", 2);
        SpUtils.put(CmgameApplication.mContext, "uuid_current_date", sdf.format(new Date(System.currentTimeMillis() - 2 * day)));
        assertFalse(Configure.isEventTrackTimeOut("ad"));
        SpUtils.put(CmgameApplication.mContext, "uuid_current_date", sdf.format(new Date(new Date().getTime() - 3 * day)));
        assertTrue(Configure.isEventTrackTimeOut("ad"));
        assertFalse(Configure.isEventTrackTimeOut("lv"));
    }
}
