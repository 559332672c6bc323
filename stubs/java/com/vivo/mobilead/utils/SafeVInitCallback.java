/** Stand-in for the vivo ad SDK's SafeVInitCallback: forwards to an inner callback, swallowing its errors. */
package com.vivo.mobilead.utils;

import android.util.Log;

import com.vivo.mobilead.manager.VInitCallback;
import com.vivo.mobilead.unified.base.VivoAdError;

public class SafeVInitCallback implements VInitCallback {

    private static final String TAG = "SafeVInitCallback";

    private final VInitCallback inner;

    public SafeVInitCallback(VInitCallback inner) {
        this.inner = inner;
    }

    @Override
    public void suceess() {
        if (inner != null) {
            try {
                inner.suceess();
            } catch (Throwable t) {
                Log.e(TAG, "suceess callback threw", t);
            }
        }
    }

    @Override
    public void failed(VivoAdError error) {
        if (inner != null) {
            try {
                inner.failed(error);
            } catch (Throwable t) {
                Log.e(TAG, "failed callback threw", t);
            }
        }
    }
}
