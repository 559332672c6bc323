/** Stand-in for the vivo ad SDK's VivoNativeExpressView: a labelled placeholder ad view. */
package com.vivo.mobilead.unified.nativead;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.callback.MediaListener;

public class VivoNativeExpressView extends FrameLayout {

    private UnifiedVivoNativeExpressAdListener adListener;
    private MediaListener mediaListener;
    private boolean shown;

    public VivoNativeExpressView(Context context, AdParams params, UnifiedVivoNativeExpressAdListener listener) {
        super(context);
        this.adListener = listener;

        // Shows a gray label with the position id, where the vivo SDK fills the view with the ad
        // it fetched.
        FrameLayout container = new FrameLayout(context);
        TextView label = new TextView(context);
        String positionId = params != null ? params.getPositionId() : null;
        label.setText(TextUtils.isEmpty(positionId) ? "AD" : "AD " + positionId);
        label.setBackgroundColor(Color.LTGRAY);
        label.setTextColor(Color.BLACK);
        label.setGravity(Gravity.CENTER);
        container.addView(label, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int width = params != null && params.getNativeExpressWidth() > 0
                ? params.getNativeExpressWidth() : ViewGroup.LayoutParams.MATCH_PARENT;
        addView(container, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnifiedVivoNativeExpressAdListener l = adListener;
                if (l != null) {
                    l.onAdClick(VivoNativeExpressView.this);
                }
            }
        });
    }

    public void setMediaListener(MediaListener listener) {
        // Stored but never called in this stub, so no video events arrive, unlike the vivo SDK,
        // which reports the ad video's start, pause and end here.
        this.mediaListener = listener;
    }

    /** Reports onAdShow the first time the view is attached to a window. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!shown && adListener != null) {
            shown = true;
            adListener.onAdShow(this);
        }
    }

    /** Removes the views and drops the listeners. */
    public void destroy() {
        removeAllViews();
        setOnClickListener(null);
        adListener = null;
        mediaListener = null;
    }
}
