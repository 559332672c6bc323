/*
 * Places vivo template ads over the game activity held in Configure.act: a banner pinned to the
 * top or bottom edge, and a centered interstitial with its own close button. Each show first tears
 * down the previous ad of its kind, so one call leaves at most one banner container or spot layout
 * attached. Ad position ids are read by key from the ad config JSON on every request. The views
 * are created and attached directly, so calls belong on the UI thread.
 */
package com.callevex.manager;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.callevex.manager.vivo.NBannerTemplateUtils;
import com.callevex.sdk.Configure;
import com.util.EventLog;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAd;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAdListener;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;
import com.xy.httpreq.HttpjsonUtils;
import com.xy.utils.SpUtils;
import com.xy.utils.Utils;

import org.json.JSONObject;

/**
 * Shows the template banner and the template interstitial ("spot") on Configure.act, with the
 * position ids of the ad config.
 */
public class SdkManager {
    /**
     * Created lazily by getInstance without any locking.
     */
    private static SdkManager sdkManager;
    /**
     * Set by the game before a spot request; the first request then sends
     * GAMEMAIN_FIRST_REQUEST_INTER_CODE and clears it.
     */
    public static boolean isFirstInter = false;
    /**
     * True while a spot is on screen.
     */
    public static boolean isshowspot = false;
    private RelativeLayout bannerContainer;
    private RelativeLayout spotLayout;
    private VivoNativeExpressView spotView;

    public static SdkManager getInstance() {
        if (sdkManager == null) {
            sdkManager = new SdkManager();
        }
        return sdkManager;
    }

    public void showBanner() {
        showBanner(Gravity.BOTTOM);
    }

    public void showTopBanner() {
        showBanner(Gravity.TOP);
    }

    /**
     * closeBanner runs first, so a repeated call replaces the old banner instead of stacking a
     * second container. The new container spans the width, wraps its height and is pinned by
     * gravity inside the content frame.
     */
    private void showBanner(int gravity) {
        Activity act = Configure.act;
        closeBanner();
        bannerContainer = new RelativeLayout(act);
        act.addContentView(bannerContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        NBannerTemplateUtils.getInstance(act).setBanner(bannerContainer, getAdId("templatebanner"));
    }

    /**
     * The parent check skips the removal when no container exists or it was already detached, so
     * this also runs when no banner is shown.
     */
    public void closeBanner() {
        NBannerTemplateUtils.getInstance(Configure.act).destroy();
        if (bannerContainer != null && bannerContainer.getParent() != null) {
            ((ViewGroup) bannerContainer.getParent()).removeView(bannerContainer);
        }
        bannerContainer = null;
    }

    /**
     * flag names the placement ("pause", "result"...).
     */
    public void showSpot(String flag) {
        final Activity act = Configure.act;
        Log.i("SdkManager", "showSpot: " + flag);
        if (isFirstInter) {
            isFirstInter = false;
            EventLog.getInstance().onEvent(EventLog.GAMEMAIN_FIRST_REQUEST_INTER_CODE);
        }
        // Removes any spot still on screen before the new request, so each request starts with no
        // overlay attached.
        closeSpot();
        AdParams params = new AdParams.Builder(getAdId("spot")).setVideoPolicy(1).build();
        new UnifiedVivoNativeExpressAd(act, params, new UnifiedVivoNativeExpressAdListener() {
            @Override
            public void onAdReady(VivoNativeExpressView view) {
                spotView = view;
                spotLayout = new RelativeLayout(act);
                spotLayout.setGravity(Gravity.CENTER);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                // A fixed id lets the close button's ALIGN_RIGHT and ALIGN_TOP rules refer to the
                // ad view inside the RelativeLayout.
                view.setId(10004);
                spotLayout.addView(view, lp);
                ImageView closeView = new ImageView(act);
                RelativeLayout.LayoutParams closeLp = new RelativeLayout.LayoutParams(
                        Utils.dip2px(act, 20), Utils.dip2px(act, 20));
                closeLp.addRule(RelativeLayout.ALIGN_RIGHT, view.getId());
                closeLp.addRule(RelativeLayout.ALIGN_TOP, view.getId());
                closeView.setImageResource(com.callevex.util.Utils.getDrawableId(act, "gdt_bnclose"));
                closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeSpot();
                    }
                });
                spotLayout.addView(closeView, closeLp);
                // The overlay fills the whole content frame with MATCH_PARENT and covers the game
                // until closeSpot detaches it.
                isshowspot = true;
                act.addContentView(spotLayout, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            @Override
            public void onAdFailed(VivoAdError error) {
                isshowspot = false;
                // Nothing was attached, so the flag is reset; TempFailMsg keeps only the latest
                // failure, overwriting any earlier one.
                SpUtils.put(act, "TempFailMsg", "广告错误码：" + error.getCode() + "\n广告错误消息：" + error.getMsg());
            }

            @Override
            public void onAdShow(VivoNativeExpressView view) {
                // Read-increment-write of the stored show count, so a stored 4 becomes 5.
                SpUtils.put(act, "showcount_spot", SpUtils.getInt(act, "showcount_spot") + 1);
            }

            @Override
            public void onAdClick(VivoNativeExpressView view) {
                // A click removes the overlay too, the same as the close button and onAdClose.
                closeSpot();
            }

            @Override
            public void onAdClose(VivoNativeExpressView view) {
                closeSpot();
            }
        }).loadAd();
    }

    /**
     * Destroys the ad view, detaches the overlay and clears isshowspot. Each step checks for null,
     * so this also runs when no spot was shown, as showSpot relies on before every request.
     */
    private void closeSpot() {
        if (spotView != null) {
            spotView.destroy();
            spotView = null;
        }
        if (spotLayout != null && spotLayout.getParent() != null) {
            ((ViewGroup) spotLayout.getParent()).removeView(spotLayout);
        }
        spotLayout = null;
        isshowspot = false;
    }

    /**
     * A position id of the ad config, "" when missing.
     */
    private String getAdId(String key) {
        // Parses the whole ad config on each call; a parse failure gives "" just as a missing key
        // does through optString.
        try {
            return new JSONObject(HttpjsonUtils.getInstance().getAdConfig()).optString(key);
        } catch (Exception e) {
            return "";
        }
    }
}
