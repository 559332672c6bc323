/*
 * Tests AppUtil's helpers: which running process counts as the main one, appending lines to a file
 * and copying it, and the storage permission request made by moveFileToAlbum when storage is not
 * granted.
 */
package com.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Makes the shadowed ActivityManager report a single running process with this name and pid.
     */
    private void runningAs(String processName, int pid) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = processName;
        info.pid = pid;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(info));
    }

    @Test
    public void mainProcessIsTheOneNamedAfterThePackage() {
        // Both the name and the pid must match: a ":push" suffix or another pid gives false.
        runningAs(app.getPackageName(), Process.myPid());
        assertTrue(AppUtil.isMainProcess(app));
        runningAs(app.getPackageName() + ":push", Process.myPid());
        assertFalse(AppUtil.isMainProcess(app));
        runningAs(app.getPackageName(), Process.myPid() + 1);
        assertFalse(AppUtil.isMainProcess(app));
    }

    @Test
    public void filesAreAppendedAndCopied() throws Exception {
        String dir = app.getFilesDir() + "/log/";
        // Each write appends the text plus "\r\n" and creates the missing directory, so two writes
        // give "first\r\nsecond\r\n".
        AppUtil.writeTxtToFile("first", dir, "x.txt");
        AppUtil.writeTxtToFile("second", dir, "x.txt");
        assertEquals("first\r\nsecond\r\n", new String(Files.readAllBytes(new File(dir, "x.txt").toPath()), StandardCharsets.UTF_8));

        String copy = app.getFilesDir() + "/copies/y.txt";
        // The copy creates its missing "copies" directory and holds the same content.
        AppUtil.copyFile(dir + "x.txt", copy);
        assertEquals("first\r\nsecond\r\n", new String(Files.readAllBytes(new File(copy).toPath()), StandardCharsets.UTF_8));
        String missing = app.getFilesDir() + "/copies/z.txt";
        // Copying a missing source creates no target and throws nothing.
        AppUtil.copyFile(dir + "none.txt", missing);
        assertFalse(new File(missing).exists());
    }

    @Test
    public void albumWithoutStoragePermissionAsksForIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Storage is not granted here, so the call returns false and asks for
        // WRITE_EXTERNAL_STORAGE with request code 0.
        assertFalse(AppUtil.moveFileToAlbum(activity, app.getFilesDir() + "/a.jpg", "album"));
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertEquals(0, request.requestCode);
    }
}
