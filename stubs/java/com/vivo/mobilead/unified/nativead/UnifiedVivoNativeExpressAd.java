/** Stand-in for the vivo ad SDK's UnifiedVivoNativeExpressAd: loads a native express ad. */
package com.vivo.mobilead.unified.nativead;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;

public class UnifiedVivoNativeExpressAd {

    private static final String TAG = "UnifiedVivoNativeExpressAd";
    /** Error code for a missing position id. */
    private static final int ERROR_POSITION_ID_EMPTY = 401;

    private final Activity activity;
    private final AdParams params;
    private final UnifiedVivoNativeExpressAdListener listener;

    public UnifiedVivoNativeExpressAd(Activity activity, AdParams params, UnifiedVivoNativeExpressAdListener listener) {
        this.activity = activity;
        this.params = params;
        this.listener = listener;
    }

    /** Loads synchronously on the calling thread. */
    public void loadAd() {
        if (listener == null) {
            return;
        }
        String positionId = params != null ? params.getPositionId() : null;
        if (TextUtils.isEmpty(positionId)) {
            Log.e(TAG, "loadAd: position id is empty");
            listener.onAdFailed(new VivoAdError(ERROR_POSITION_ID_EMPTY, "position id is empty"));
            return;
        }
        Log.d(TAG, "loadAd: " + positionId);
        // Hands back a placeholder view without any network request, unlike the vivo SDK, which
        // fetches the ad before calling onAdReady.
        listener.onAdReady(new VivoNativeExpressView(activity, params, listener));
    }
}
