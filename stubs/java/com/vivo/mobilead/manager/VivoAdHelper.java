/** Stand-in for the vivo ad SDK's VivoAdHelper: non-plugin SDK init. */
package com.vivo.mobilead.manager;

import android.app.Application;
import android.util.Log;

import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.unified.base.VivoAdError;

public class VivoAdHelper {

    private static final String TAG = "VivoAdHelper";
    /** Error code for a missing media id. */
    private static final int ERROR_MEDIA_ID_EMPTY = 402;

    private static final VivoAdHelper INSTANCE = new VivoAdHelper();

    private VivoAdHelper() {
    }

    public static VivoAdHelper from() {
        return INSTANCE;
    }

    /** Fails when the config has no media id, otherwise succeeds; synchronously. */
    public void applicationInit(Application application, VAdConfig config, VInitCallback callback) {
        String mediaId = config != null ? config.getMediaId() : null;
        if (mediaId == null || mediaId.length() == 0) {
            Log.e(TAG, "applicationInit: media id is empty");
            if (callback != null) {
                callback.failed(new VivoAdError(ERROR_MEDIA_ID_EMPTY, "media id is empty"));
            }
            return;
        }
        Log.d(TAG, "applicationInit: media id " + mediaId + ", debug " + config.isDebug());
        if (callback != null) {
            callback.suceess();
        }
    }
}
