/*
 * Adds a QR scan to the engine activity. doScan fires a scan intent that an installed scanner app
 * answers, and onActivityResult hands the outcome to the game through JsUtil.callScanResult. When
 * no scanner app exists, the failure is logged and no result reaches the game.
 */
package com.game.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

import com.util.JsUtil;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Game activity base: the Cocos engine's activity plus the QR scan asked for by the debug menu.
 */
public class BaseMain extends Cocos2dxActivity {
    public static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";
    /**
     * Request code that marks the scan's result. Every result still goes through the engine's own
     * handling first, and other request codes stop there.
     */
    public static final int REQUEST_SCAN = 0x51;

    /**
     * Asks a scanner app for a QR scan; the text comes back in onActivityResult.
     */
    public void doScan() {
        Intent intent = new Intent(SCAN_ACTION);
        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
        try {
            startActivityForResult(intent, REQUEST_SCAN);
        } catch (ActivityNotFoundException e) {
            Log.e("BaseMain", "no scanner app: " + e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SCAN) {
            return;
        }
        // 1 with the scanned text, 0 when the scan was cancelled or gave nothing.
        if (resultCode == RESULT_OK && data != null && data.getStringExtra("SCAN_RESULT") != null) {
            JsUtil.callScanResult(1, data.getStringExtra("SCAN_RESULT"));
        } else {
            JsUtil.callScanResult(0, "");
        }
    }
}
