package com.game.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.callevex.sdk.Configure;
import com.util.JniUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void applicationAndGameMainComeUp() {
        GameMain activity = Robolectric.buildActivity(GameMain.class).setup().get();
        assertEquals(activity, Configure.act);
        assertNotNull(JniUtil.getOpen());
        assertEquals(TestApp.server.rootUrl(), Configure.getString(activity, "rooturl"));
        assertTrue(ShadowLog.getLogsForTag("CmgameApplication").stream()
                .anyMatch(log -> log.msg.equals("ad sdk init success")));
        assertEquals(1, Configure.getEnterCount());
    }
}
