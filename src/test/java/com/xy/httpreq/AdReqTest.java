/*
 * Robolectric tests of AdReqUtils event uploads against the test backend: each test edits the game
 * config held by HttpjsonUtils, sends events and reads which request paths the backend recorded
 * and their JSON bodies. Config keys act as gates, so a test shuts a gate, sends, and then checks
 * that no request arrived, sleeping briefly because an absence cannot be awaited. Other events
 * that do arrive are awaited first, so the sleep only has to cover requests already in flight.
 */
package com.xy.httpreq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.BackendServer;

import com.game.main.CmgameApplication;
import com.game.main.MyApplication;
import com.game.main.TestApp;
import com.util.EventLog;
import com.xy.utils.SpUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdReqTest {

    /**
     * Collects one field from every recorded body on the path, in arrival order; optString gives
     * an empty string where a body lacks the key.
     */
    private static List<String> bodies(String path, String key) throws Exception {
        List<String> list = new ArrayList<>();
        for (BackendServer.Request request : TestApp.server.requests(path)) {
            list.add(new JSONObject(request.body).optString(key));
        }
        return list;
    }

    /**
     * The live config object; puts into it take effect on the next event, with no refetch.
     */
    private static JSONObject config() {
        return HttpjsonUtils.getInstance().getGameConfig();
    }

    @Test
    public void adRecordIsPostedOnlyWithAdTrackLog() throws Exception {
        AdReqUtils.getInstance().setRecord(AdType.templatebanner, AdType.show, AdType.unknown, null, "pos1");
        assertTrue(TestApp.await(() -> TestApp.server.requests("/app/events/adRecord").size() == 1));
        JSONObject body = new JSONObject(TestApp.server.requests("/app/events/adRecord").get(0).body);
        assertEquals("show", body.getString("action"));
        assertEquals("templatebanner", body.getString("type"));
        assertEquals("pos1", body.getString("advertId"));
        // The seven-argument form adds a cost time and a client time, which appear unchanged in
        // the body.
        AdReqUtils.getInstance().setRecord(AdType.templatebanner, AdType.onclick, AdType.unknown, null, "pos1", 1500, 1700000000000L);
        assertTrue(TestApp.await(() -> TestApp.server.requests("/app/events/adRecord").size() == 2));
        body = new JSONObject(TestApp.server.requests("/app/events/adRecord").get(1).body);
        assertEquals(1500, body.getLong("eventCostTime"));
        assertEquals(1700000000000L, body.getLong("clientTime"));

        // With ad_track_log false the request record must be dropped; the custom event sent after
        // it is awaited, and then the ad record count must still be 2.
        config().put("ad_track_log", false);
        AdReqUtils.getInstance().setRecord(AdType.templatebanner, AdType.request, AdType.unknown, null, "pos1");
        AdReqUtils.getInstance().setEventsOther("marker");
        assertTrue(TestApp.await(() -> TestApp.server.requests("/app/events/customEvents").size() == 1));
        Thread.sleep(200);
        assertEquals(2, TestApp.server.requests("/app/events/adRecord").size());
    }

    @Test
    public void clicksSendCommonEventsUpToCkcount() throws Exception {
        // With ckcount 2, three clicks post three ad records but only two common events, 80001 and
        // 80002, while the stored click count still reaches 3.
        config().getJSONObject("ascribeto").put("ckcount", 2);
        for (int i = 0; i < 3; i++) {
            AdReqUtils.getInstance().setRecord(AdType.templatebanner, AdType.onclick, AdType.unknown, null, "pos1");
        }
        assertTrue(TestApp.await(() -> TestApp.server.requests("/app/events/adRecord").size() == 3));
        Thread.sleep(200);
        List<String> codes = bodies("/app/events/commonEvent", "eventCode");
        // Sorted because the uploads may arrive in any order.
        codes.sort(null);
        assertEquals("[80001, 80002]", codes.toString());
        assertEquals(3, SpUtils.getInt(CmgameApplication.mContext, "clickcount_AD"));
    }

    @Test
    public void eventsReachTheirPathsAndEachGateStopsItsUpload() throws Exception {
        AdReqUtils ad = AdReqUtils.getInstance();
        // Gated first: none of these may reach the backend.
        config().getJSONObject("ascribeto").put("isopen", 0);
        // isopen 0 shuts the common event.
        ad.setCommonEvent("10001");
        // trackNum 99 shuts the level event, which trackNum 100 opens below.
        config().put("trackNum", 99);
        ad.onLevelEvent("{\"progress\":\"gated\"}");
        // reqprotocol 1 shuts both the custom event and the other event.
        config().put("reqprotocol", 1);
        ad.onCustomEvent("{\"action\":\"a\",\"eventName\":\"gated\"}");
        ad.setEventsOther("gated");
        // constantEventNum 1 shuts onEvent.
        config().put("constantEventNum", 1);
        ad.onEvent(11001);

        config().getJSONObject("ascribeto").put("isopen", 1);
        config().put("trackNum", 100);
        config().put("reqprotocol", 0);
        config().put("constantEventNum", 0);
        ad.setCommonEvent("10001");
        ad.onLevelEvent("{\"progress\":\"open\"}");
        ad.onCustomEvent("{\"action\":\"a\",\"eventName\":\"open\"}");
        ad.setEventsOther("open");
        // With upMode 2 the normal event posts to normalevent, carrying its code in an eventCode
        // header.
        MyApplication.upMode = 2;
        EventLog.getInstance().onEvent(11002);
        // The pro custom path is checked for the name open rather than by count.
        assertTrue(TestApp.await(() -> TestApp.server.requests("/app/events/commonEvent").size() == 1
                && TestApp.server.requests("/app/events/levelRecordPro").size() == 1
                && bodies("/app/events/customEventsPro", "eventName").contains("open")
                && TestApp.server.requests("/app/events/customEvents").size() == 1
                && TestApp.server.requests("/app/events/normalevent").size() == 1));
        // The extra wait lets any gated request land before the exact contents are compared.
        Thread.sleep(200);
        assertEquals("[10001]", bodies("/app/events/commonEvent", "eventCode").toString());
        // The level body is the exact JSON string passed in.
        assertEquals("{\"progress\":\"open\"}", TestApp.server.requests("/app/events/levelRecordPro").get(0).body);
        assertTrue(!bodies("/app/events/customEventsPro", "eventName").contains("gated"));
        assertEquals("[open]", bodies("/app/events/customEvents", "action").toString());
        assertEquals("11002", TestApp.server.requests("/app/events/normalevent").get(0).header("eventCode"));
    }
}
