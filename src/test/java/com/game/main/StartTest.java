/*
 * Checks that launching GameMain brings up the whole application: Configure holds the activity,
 * the JNI helper exists, the root URL comes from the cached config, the ad SDK logs success and
 * one entry is counted. A second test checks that GameMain asks only for permissions still missing
 * and passes every lifecycle step to the native side, as ShadowJniUtil records it.
 */
package com.game.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.callevex.sdk.Configure;
import com.util.JniUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import shadows.ShadowJniUtil;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;

    @Test
    public void applicationAndGameMainComeUp() {
        GameMain activity = Robolectric.buildActivity(GameMain.class).setup().get();
        assertEquals(activity, Configure.act);
        assertNotNull(JniUtil.getOpen());
        // The root URL is read from the cached login config that TestApp stores, so it points at
        // this test's server.
        assertEquals(TestApp.server.rootUrl(), Configure.getString(activity, "rooturl"));
        assertTrue(ShadowLog.getLogsForTag("CmgameApplication").stream()
                .anyMatch(log -> log.msg.equals("ad sdk init success")));
        // A single launch counts as exactly one entry.
        assertEquals(1, Configure.getEnterCount());
    }

    @Test
    public void gameMainPassesItsLifecycleAndAsksForMissingPermissions() {
        ShadowJniUtil.calls.clear();
        ActivityController<GameMain> controller = Robolectric.buildActivity(GameMain.class).setup();
        PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        // Neither permission is granted on a fresh start, so both are asked for together, with
        // request code 18.
        assertArrayEquals(new String[] {STORAGE, PHONE}, request.requestedPermissions);
        assertEquals(18, request.requestCode);

        controller.pause().stop();
        // Storage is granted while the activity is stopped, so the restart asks only for the phone
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        controller.restart().resume().pause().stop().destroy();
        assertArrayEquals(new String[] {PHONE}, shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions);
        // The calls were cleared before setup, so this list is the whole sequence of state codes
        // from setup through destroy, in order.
        assertEquals(Arrays.asList("callActState 20", "callActState 10", "callActState 20",
                "callActState 10", "callActState 30"), ShadowJniUtil.calls);
    }
}
