/*
 * Robolectric tests that drive the order and payment requests against the test backend started by
 * TestApp, whose recorded requests and stored orders the assertions read. The answer helper turns
 * each callback-based request into a blocking call: it waits through TestApp.await until either
 * callback fills a shared reference, then checks the code and returns the data object. The order
 * test chains its calls so that each step uses the order number returned by the one before it, and
 * ends by reading the server's own copy of the order.
 */
package com.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.game.main.GameMain;
import com.game.main.TestApp;
import com.xy.httpreq.AdReqUtils;
import com.xy.httpreq.HttpReqUtils;
import com.xy.httpreq.HttpjsonUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    /**
     * Built fresh before each test; only the pay-log test uses it, as the context handed to
     * PaySave.
     */
    private GameMain activity;

    @Before
    public void open() {
        // setup() takes the activity through create, start and resume, so its startup code has run
        // before any test body.
        activity = Robolectric.buildActivity(GameMain.class).setup().get();
    }

    /**
     * Calls the backend through the callback and gives back the "data" of its answer.
     */
    interface Call {
        void run(HttpReqUtils.HttpCallBack callBack);
    }

    /**
     * Blocks until one callback fires; a failure is turned into a JSON answer with code 0, so it
     * ends in the 200 check below rather than in a timeout.
     */
    private static JSONObject answer(Call call) throws Exception {
        // Carries the answer from whichever thread runs the callback to the test thread; null
        // means no answer yet.
        AtomicReference<String> result = new AtomicReference<>();
        call.run(new HttpReqUtils.HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                result.set(response);
            }

            @Override
            public void OnFailure(String error) {
                result.set("{\"code\":0,\"error\":\"" + error + "\"}");
            }
        });
        // await returns false when no answer arrives in time, which fails here instead of parsing
        // null on the next line.
        assertTrue(TestApp.await(() -> result.get() != null));
        JSONObject json = new JSONObject(result.get());
        assertEquals(200, json.getInt("code"));
        return json.getJSONObject("data");
    }

    @Test
    public void anOrderIsCreatedFoundBoundAndUpdated() throws Exception {
        AdReqUtils ad = AdReqUtils.getInstance();
        assertEquals(600, answer(cb -> ad.getGameGoodsID("1001", cb)).getInt("price"));
        // The order number returned here feeds the lookup, bind and update calls that follow.
        JSONObject order = answer(cb -> ad.getGoodsSend("1001", cb));
        String sn = order.getString("orderSn");
        assertEquals("vivo", order.getString("payType"));
        assertEquals(0, answer(cb -> ad.getOrderInfo(sn, cb)).getInt("status"));
        assertEquals("iap.1001", answer(cb -> ad.setBindOrder(sn, "iap.1001", cb)).getString("threeId"));
        // Only the code of this answer is checked; the update's effect is read straight from the
        // server's stored order.
        answer(cb -> ad.setUpAppOrder(sn, 1, cb));
        assertEquals(1, TestApp.server.order(sn).getInt("status"));
        assertEquals("iap.1001", TestApp.server.order(sn).getString("threeId"));
    }

    @Test
    public void payLogReachesThePayUrl() throws Exception {
        // The phone-state permission is granted first so savePayLog runs with it present.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // With true and 600 the posted body is expected to carry state=1 and price=600, as checked
        // below.
        new PaySave(activity).savePayLog(true, "0", 600, "1001", "order1", "trade1", "paid");
        assertTrue(TestApp.await(() -> TestApp.server.requests("/paylog").size() == 1));
        String body = TestApp.server.requests("/paylog").get(0).body;
        assertTrue(body, body.contains("state=1") && body.contains("orderId=order1") && body.contains("price=600")
                && body.contains("chanel=vivo"));
    }

    @Test
    public void platformCallIsMadeOnlyWithLoginChannelOne() throws Exception {
        // With loginchannel 0 this first getPlatform call must send nothing; only the second call,
        // made with 1, may reach the backend.
        HttpjsonUtils.getInstance().getGameConfig().put("loginchannel", 0);
        AdReqUtils.getInstance().getPlatform();
        HttpjsonUtils.getInstance().getGameConfig().put("loginchannel", 1);
        AdReqUtils.getInstance().getPlatform();
        assertTrue(TestApp.await(() -> TestApp.server.requests("/app/login/platformCallBack").size() == 1));
        // The extra wait gives a stray request from the first call time to arrive before the count
        // is checked a second time.
        Thread.sleep(200);
        assertEquals(1, TestApp.server.requests("/app/login/platformCallBack").size());
    }
}
