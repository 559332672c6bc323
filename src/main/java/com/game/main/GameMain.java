/*
 * Lifecycle hub of the launcher activity. onCreate makes this activity the one Configure.act and
 * the ad code use, and bumps the stored launch count. Each later lifecycle step goes to JniUtil
 * after the engine's own handling.
 */
package com.game.main;

import android.os.Bundle;

import com.callevex.sdk.Configure;
import com.util.JniSdkImpl;
import com.util.JniUtil;
import com.xy.customview.ViewUtils;
import com.xy.utils.SpUtils;

/**
 * Launcher activity: hands itself to the game bridge, adds the debug menu's tap area and passes
 * its lifecycle on to the game.
 */
public class GameMain extends BaseMain {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each new GameMain replaces the previous one here.
        Configure.act = this;
        JniUtil.init(new JniSdkImpl(this), savedInstanceState);
        ViewUtils.setAuditview(this);
        // Adds one to the stored launch count on every creation, including a recreation of the
        // activity.
        SpUtils.put(this, "enterCount", Configure.getEnterCount() + 1);
    }

    @Override
    protected void onStart() {
        super.onStart();
        JniUtil.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        JniUtil.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        JniUtil.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JniUtil.onFinish();
    }
}
