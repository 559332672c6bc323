/*
 * Prints, from within a test, the backend URL, how many config requests it received and GameMain's
 * view tree; each view takes one line with its class, any text and its size, indented two more
 * spaces per level.
 */
package com.game.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (mvn -q test -Dtest=StartApp): the host's part. Robolectric launches the application
 * (TestApp: the backend stand-in, the cached config pointing at it, then CmgameApplication) and
 * GameMain as Android does; this prints the view tree of GameMain's screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        GameMain activity = Robolectric.buildActivity(GameMain.class).setup().get();
        // The wait's result is not checked, so the printed count can be 0 if no config request
        // arrives within five seconds.
        TestApp.await(() -> !TestApp.server.requests("/app/login/login/v5").isEmpty());
        System.out.println("backend stand-in: " + TestApp.server.rootUrl() + ", config fetched: "
                + TestApp.server.requests("/app/login/login/v5").size());
        System.out.println("GameMain's screen:");
        print(activity.getWindow().getDecorView(), "  ");
    }

    /**
     * Recurses depth-first, so each child prints right under its parent, e.g. a direct child of
     * the decor view at four spaces.
     */
    static void print(View view, String indent) {
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
