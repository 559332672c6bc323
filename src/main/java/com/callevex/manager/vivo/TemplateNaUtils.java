/*
 * Loads a vivo native express ad and lays it over the activity at a position and size given in
 * JSON, with a small close button. setTemplate starts the load. On ready, the listener creates an
 * overlay RelativeLayout, and addView converts the JSON coordinates into margins on the activity's
 * content. The ad view and the close icon are then placed in the overlay. destroy detaches and
 * drops the overlay, so the next ready ad always gets a fresh one.
 */
package com.callevex.manager.vivo;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.callevex.manager.SdkManager;
import com.callevex.protocol.UiHelper;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAd;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAdListener;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;
import com.xy.httpreq.AdReqUtils;
import com.xy.httpreq.AdType;
import com.xy.utils.Utils;

import org.json.JSONObject;

public class TemplateNaUtils {
    private Activity activity;
    private int showcount = 1;
    private int errornum = 0;
    private VivoNativeExpressView expressView;
    private UnifiedVivoNativeExpressAd nativeExpressAd;
    private RelativeLayout overlay;
    public static TemplateNaUtils templateUtils;

    public static TemplateNaUtils getInstance(final Activity activity) {
        if (templateUtils == null) {
            templateUtils = new TemplateNaUtils(activity);
        }
        templateUtils.activity = activity;
        return templateUtils;
    }

    public TemplateNaUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * The JSON gives the window size, the ad size, and a position measured from the window centre
     * with y pointing up. That position is moved to a top-left origin and scaled by decor height /
     * winHeight. For example, with winSize 720x1280, a decor height of 2560 and rate 2, nowSize
     * 600x200 at (-300, 640) gives x_ 60 and y_ 0. That becomes a 1200x400 view at left margin 120
     * and top margin 0.
     */
    private void addView(View adView, String jsonTxt) {
        FrameLayout.LayoutParams params;
        int width = activity.getWindow().getDecorView().getWidth();
        int height = activity.getWindow().getDecorView().getHeight();
        try {
            // 解析json数据
            JSONObject json = new JSONObject(jsonTxt);
            JSONObject winSize = json.getJSONObject("winSize");
            int winWidth = winSize.getInt("width");
            int winHeight = winSize.getInt("height");
            JSONObject nowSize = json.getJSONObject("nowSize");
            int nowWidth = nowSize.getInt("width");
            int nowHeight = nowSize.getInt("height");
            JSONObject nowPos = json.getJSONObject("nowPos");
            int x = nowPos.getInt("x");
            int x_ = winWidth / 2 + x;
            int y = nowPos.getInt("y");
            int y_ = winHeight / 2 - y;

            float rate = (float) height / winHeight;
            int rw = (int) (nowWidth * rate);
            int rx = (int) (x_ * rate);
            int rh = (int) (nowHeight * rate);
            int ry = (int) (y_ * rate);
            // Height is capped at half the decor height, width at the decor width, and both
            // margins are clamped to 0 or above. A decor not yet laid out has height 0, which
            // gives rate 0 and a zero-sized view.
            rh = rh > height / 2 ? height / 2 : rh;
            ry = ry < 0 ? 0 : ry;

            Log.d("TAG", "lieyou===" + " addview  = " + "layout: " + overlay);
            params = new FrameLayout.LayoutParams(rw > width ? width : rw, rh);

            Log.d("TAG", width + "lieyou===" + " addview  = " + "layout: " + rw + "===");

            params.leftMargin = rx < 0 ? 0 : rx;
            params.topMargin = ry;
            int adType = json.getInt("adtype");
            // An adtype of 0 is always visible. Any other adtype is hidden when
            // SdkManager.isshowspot is set, and the flag is cleared right after.
            adView.setVisibility(adType == 0 ? View.VISIBLE : SdkManager.isshowspot ? View.GONE : View.VISIBLE);
            activity.addContentView(adView, params);
            SdkManager.isshowspot = false;
            showcount++;
        } catch (Exception e) {
        }

    }

    /**
     * An empty id returns before destroy, so any ad already on screen stays.
     */
    public void setTemplate(final String templateId, final String jsonTxt) {
        if (TextUtils.isEmpty(templateId)) {
            return;
        }
        destroy();
        AdParams.Builder adParamsBuilder = new AdParams.Builder(templateId);
        adParamsBuilder.setVideoPolicy(1);
        //针对模板广告，可设置样式
        int adWidth = 0;
        if (UiHelper.isLandscape(activity)) {
            adWidth = (int) (UiHelper.getScreenHeight(activity) / 3.5f);
        } else {
            adWidth = UiHelper.getScreenWidth(activity);
        }
        if (adWidth > 0) {
            adParamsBuilder.setNativeExpressWidth(adWidth);
        }
        System.out.println("lieyou======> setTemplate: ");
        nativeExpressAd = new UnifiedVivoNativeExpressAd(activity, adParamsBuilder.build(), new UnifiedVivoNativeExpressAdListener() {
            @Override
            public void onAdReady(VivoNativeExpressView vivoNativeExpressView) {
                errornum = 0;
                // The overlay is placed by addView before the ad is put inside it. If the JSON
                // fails to parse, the exception is swallowed and the overlay is filled but never
                // attached.
                if (overlay == null) {
                    overlay = new RelativeLayout(activity);
                }
                overlay.setGravity(Gravity.CENTER);

                addView(overlay, jsonTxt);
                RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
                overlay.addView(vivoNativeExpressView, lp2);
                // The fixed id lets the close icon's ALIGN_RIGHT rule refer to the ad view. It
                // must be set before the rule below reads getId.
                vivoNativeExpressView.setId(10003);
                ImageView closeView = new ImageView(activity);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.dip2px(activity, 20), Utils.dip2px(activity, 20));
                params.addRule(RelativeLayout.ALIGN_RIGHT, vivoNativeExpressView.getId());
                closeView.setImageResource(com.callevex.util.Utils.getDrawableId(activity, "gdt_bnclose"));
                overlay.addView(closeView, params);
                closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        destroy();
                    }
                });
                // Kept so that destroy, whether from the close icon, a click or a close, can
                // release this view.
                expressView = vivoNativeExpressView;
                vivoNativeExpressView.setMediaListener(new MediaListener() {
                    @Override
                    public void onVideoStart() {

                    }

                    @Override
                    public void onVideoPause() {

                    }

                    @Override
                    public void onVideoPlay() {

                    }

                    @Override
                    public void onVideoCompletion() {

                    }

                    @Override
                    public void onVideoError(VivoAdError adError) {
                        System.out.println("lieyou======> setTemplate: code:" + adError.getCode() + "  Msg:" + adError.getMsg());
                    }

                    @Override
                    public void onVideoCached() {

                    }
                });


            }

            @Override
            public void onAdFailed(VivoAdError galbeTecError) {
                Log.e("lieyou======>", galbeTecError.toString() + "==");
                System.out.println("lieyou======> galbeTecError: code:" + galbeTecError.toString());

            }

            @Override
            public void onAdShow(VivoNativeExpressView vivoNativeExpressView) {
                Log.e("lieyou======>", "展示==nativetemplate");
                AdReqUtils.getInstance().setRecord(AdType.template1280, AdType.show, AdType.unknown, null, templateId);

            }

            @Override
            public void onAdClick(VivoNativeExpressView vivoNativeExpressView) {
                AdReqUtils.getInstance().setRecord(AdType.template1280, AdType.onclick, AdType.unknown, null, templateId);

                // A click tears everything down at once. There is no refresh timer in this class,
                // so a new ad needs another setTemplate call.
                if (vivoNativeExpressView != null) {
                    vivoNativeExpressView.destroy();
                }
                destroy();
            }

            @Override
            public void onAdClose(VivoNativeExpressView vivoNativeExpressView) {
                destroy();


            }
        });
        nativeExpressAd.loadAd();
        AdReqUtils.getInstance().setRecord(AdType.template1280, AdType.request, AdType.unknown, null, templateId);
    }

    /**
     * The overlay is removed from its parent so it does not stay stacked on the content. Nulling
     * it makes the next onAdReady build a new one.
     */
    public void destroy() {
        if (expressView != null) {
            expressView.destroy();
            expressView = null;
        }
        if (overlay != null) {
            overlay.removeAllViews();
            if (overlay.getParent() != null)
                ((ViewGroup) overlay.getParent()).removeView(overlay);
            overlay = null;
        }
        nativeExpressAd = null;
    }
}
