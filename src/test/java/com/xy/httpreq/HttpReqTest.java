package com.xy.httpreq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import backend.BackendServer;

import com.game.main.CmgameApplication;
import com.game.main.TestApp;
import com.xy.utils.SpUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Robolectric supplies Android classes such as Looper on the JVM, so the main-looper checks run
 * without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpReqTest {

    /**
     * Keeps the answer and whether it came on the main thread.
     */
    static class Answer implements HttpReqUtils.HttpCallBack {
        /**
         * The atomic references and the volatile flag let the test thread read what a callback
         * wrote on another thread; null means that callback has not run yet.
         */
        final AtomicReference<String> success = new AtomicReference<>();
        final AtomicReference<String> failure = new AtomicReference<>();
        volatile boolean onMain;

        @Override
        public void onSuccess(String response) {
            // onMain holds the thread of whichever callback ran last, so each Answer is used for a
            // single request.
            onMain = Looper.myLooper() == Looper.getMainLooper();
            success.set(response);
        }

        @Override
        public void OnFailure(String error) {
            onMain = Looper.myLooper() == Looper.getMainLooper();
            failure.set(error);
        }
    }

    @Test
    public void getAndPostReachTheBackendWithTheirHeaders() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("actionId", "1001");
        Answer get = new Answer();
        HttpReqUtils.getInstance().GetReq(TestApp.server.rootUrl() + "/api/goods/getGameGoodsByAId", params, get);
        // The assertion fails unless await reports the condition as met, so the success value
        // below is non-null.
        assertTrue(TestApp.await(() -> get.success.get() != null));
        assertTrue(get.onMain);
        // The backend looks up the goods entry whose actionId is 1001 in its JSON and wraps it as
        // data in {"code":200,"data":...}; the test expects that entry to carry price 600.
        assertEquals(600, new JSONObject(get.success.get()).getJSONObject("data").getInt("price"));
        // requests filters what the backend received by path, and index 0 is the first GET to it.
        BackendServer.Request request = TestApp.server.requests("/api/goods/getGameGoodsByAId").get(0);
        // None of these headers come from params: the helper must add the stored uuid, fixed
        // channel and platform values, and device as a JSON string holding the package name.
        assertEquals(SpUtils.getStr(CmgameApplication.mContext, "uuid"), request.header("uuid"));
        assertEquals("vivo", request.header("channel"));
        assertEquals("2", request.header("platform"));
        assertEquals("com.game.main", new JSONObject(request.header("device")).getString("packagename"));
        // Only the presence of is_login is required, not its value.
        assertNotNull(request.header("is_login"));

        Answer post = new Answer();
        HttpReqUtils.getInstance().PostReq(TestApp.server.rootUrl() + "/app/events/customEvents", "{\"a\":1}", post);
        assertTrue(TestApp.await(() -> post.success.get() != null));
        assertTrue(post.onMain);
        request = TestApp.server.requests("/app/events/customEvents").get(0);
        // The backend must see exactly the text passed in, so PostReq may not encode or wrap the
        // body.
        assertEquals("{\"a\":1}", request.body);
        assertEquals("game_umeng_key", request.header("umid"));
    }

    @Test
    public void errorAnswerAndUnreachableHostReachOnFailure() throws Exception {
        Answer notFound = new Answer();
        // Passing null params must be accepted.
        HttpReqUtils.getInstance().GetReq(TestApp.server.rootUrl() + "/nothing", null, notFound);
        assertTrue(TestApp.await(() -> notFound.failure.get() != null));
        // Unknown paths get HTTP 404 with the body "not found"; the helper must report this as a
        // failure whose message starts with code=404.
        assertTrue(notFound.failure.get().startsWith("code=404"));

        String root = TestApp.server.rootUrl();
        // With the port closed, the POST fails without any HTTP code, so only main-looper delivery
        // and the absence of onSuccess are checked.
        TestApp.server.stop();
        Answer unreachable = new Answer();
        HttpReqUtils.getInstance().PostReq(root + "/app/events/customEvents", "{}", unreachable);
        assertTrue(TestApp.await(() -> unreachable.failure.get() != null));
        assertTrue(unreachable.onMain);
        assertEquals(null, unreachable.success.get());
    }

    @Test
    public void uniqueIdIsKeptAndMarksTheInstallOld() {
        String id = SpUtils.getStr(CmgameApplication.mContext, "uuid");
        // isOld is cleared first, so the true read below proves that getUniqueID set it when it
        // found a stored id.
        SpUtils.put(CmgameApplication.mContext, "isOld", false);
        assertEquals(id, HttpReqUtils.getInstance().getUniqueID(CmgameApplication.mContext));
        assertTrue(SpUtils.getBoolean(CmgameApplication.mContext, "isOld"));

        // An empty stored uuid counts as missing: getUniqueID must create a new 32-character id,
        // set isOld back to false and store today's date in yyyy-MM-dd form under
        // uuid_current_date.
        SpUtils.put(CmgameApplication.mContext, "uuid", "");
        String fresh = HttpReqUtils.getInstance().getUniqueID(CmgameApplication.mContext);
        assertEquals(32, fresh.length());
        assertTrue(!fresh.equals(id));
        assertEquals(false, SpUtils.getBoolean(CmgameApplication.mContext, "isOld"));
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()),
                SpUtils.getStr(CmgameApplication.mContext, "uuid_current_date"));
    }
}
