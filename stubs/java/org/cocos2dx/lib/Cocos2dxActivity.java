/** Stand-in for the cocos2dx engine's Cocos2dxActivity: shows a plain view where the game would render. */
package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Cocos2dxActivity extends Activity {

    /** Root content view; holds the stand-in for the GL surface. */
    protected FrameLayout mFrameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFrameLayout = new FrameLayout(this);
        TextView gameView = new TextView(this);
        gameView.setText("Cocos2dx game view");
        gameView.setBackgroundColor(Color.DKGRAY);
        gameView.setTextColor(Color.WHITE);
        gameView.setGravity(Gravity.CENTER);
        mFrameLayout.addView(gameView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(mFrameLayout);
    }

    /** There is no GL thread here, so the task runs on the UI thread. */
    public void runOnGLThread(Runnable r) {
        runOnUiThread(r);
    }
}
