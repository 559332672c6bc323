/*
 * Shows a vivo native express ad as a banner inside a container supplied by the caller, and
 * reloads it on a timer. setBanner records the container and ad id, schedules the refresh
 * runnable, and starts a load. onAdReady then inflates the template layout, sizes it through
 * addView, and places the ad view inside it. On every Nth show, getHeight may add extra height,
 * limited by a daily count kept in SpUtils. destroy cancels the pending refresh and empties the
 * container, so a click or a timer tick rebuilds the banner from scratch.
 */
package com.callevex.manager.vivo;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.game.main.CmgameApplication;
import com.callevex.protocol.UiHelper;
import com.callevex.sdk.Configure;
import com.callevex.util.Utils;
import com.util.JsUtil;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAd;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAdListener;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;
import com.xy.httpreq.AdReqUtils;
import com.xy.httpreq.AdType;
import com.xy.utils.DeviceUtils;
import com.xy.utils.SpUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NBannerTemplateUtils {
    private Activity activity;
    private int showcount = 1;
    private int errornum = 0;
    private VivoNativeExpressView expressView;
    private UnifiedVivoNativeExpressAd nativeExpressAd;
    View bannerView;
    RelativeLayout relTemplateBanner;
    private ViewGroup mviewGroup;
    public static NBannerTemplateUtils templateUtils;
    String templateid;
    /**
     * The one instance, bound to the Activity passed in last, so that a recreated screen is not
     * served through a dead one. There is no locking, so callers are expected to use the main
     * thread.
     */
    public static NBannerTemplateUtils getInstance(final Activity activity) {
        if (templateUtils == null) {
            templateUtils = new NBannerTemplateUtils(activity);
        }
        templateUtils.activity = activity;
        return templateUtils;
    }

    public NBannerTemplateUtils(Activity activity) {
        this.activity = activity;
    }


    /**
     * Landscape gives a 350dp-wide centred slot and portrait a full-width one, both with the given
     * height. The rules only take effect if mviewGroup is a RelativeLayout. Any exception, such as
     * mviewGroup being null, is swallowed, and in that case no banner is shown.
     */
    private void addView(View adView, int height) {
        RelativeLayout.LayoutParams params;
        try {
            Log.e("BannerTemplateUtil", height + "brate===" + Configure.isSuperh("brate") + "==showCount==" + showcount + "==bannerh==" + Configure.isSuperh("bannerh") + "adview===");
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                params = new RelativeLayout.LayoutParams(com.xy.utils.Utils.dip2px(activity, 350), height);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            } else {
                params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        height);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);

            }
            mviewGroup.addView(adView, params);
            DeviceUtils.traverseViews2(mviewGroup,0,0);

        } catch (Exception e) {
        }

    }

    /**
     * Runs on the main looper, so the refresh runnable touches views on the UI thread whichever
     * thread schedules it.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each tick tears the current banner down and calls setBanner again with the stored id.
     * setBanner schedules the next tick, so the reload repeats until destroy or onAdClose cancels
     * it.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Log.e("NBannerTemplateUtils", "===========runalbe10");
            if (mviewGroup != null) {
                destroy();
                setBanner(mviewGroup, templateid);


            }
        }
    };

    /**
     * view: 容器viewGroup
     * banner: 模板id
     */
    public void setBanner(ViewGroup view, String banner) {
        // The container and id are saved before anything else, because the refresh runnable and
        // the listener read them later.
        this.mviewGroup = view;
        this.templateid = banner;
        destroy();
        int refreshTime;
        // The refresh interval is "natRefTime" in seconds and falls back to 30 when it is below 1.
        // For example, a value of 0 gives 30 * 1000 = 30000 ms.
        if (Configure.getInt(activity, "natRefTime") < 1) {
            refreshTime = 30;
        } else {
            refreshTime = Configure.getInt(activity, "natRefTime");
        }
        // Clears every callback on this handler, so only one refresh is ever pending.
        handler.removeCallbacksAndMessages(null);

        handler.postDelayed(runnable, refreshTime * 1000);
        // The timer is scheduled before this check, so an empty id still keeps the refresh loop
        // alive even though nothing is loaded.
        if (TextUtils.isEmpty(templateid)) {
            return;
        }
        AdParams.Builder adParamsBuilder = new AdParams.Builder(templateid);
        adParamsBuilder.setVideoPolicy(1);
        //针对模板广告，可设置样式
        int adWidth = 0;
        // In landscape the requested width is screen height divided by 3.5, so a 1080px height
        // gives 308px. A width of 0 leaves the SDK's default width in place.
        if (UiHelper.isLandscape(activity)) {
            adWidth = (int) (UiHelper.getScreenHeight(activity) / 3.5f);
        } else {
            adWidth = UiHelper.getScreenWidth(activity);
        }
        if (adWidth > 0) {
            adParamsBuilder.setNativeExpressWidth(adWidth);
        }
        nativeExpressAd = new UnifiedVivoNativeExpressAd(activity, adParamsBuilder.build(), unifiedVivoNativeExpressAdListener);
        nativeExpressAd.loadAd();
        // The request is recorded as soon as the load starts, whatever the load's outcome.
        AdReqUtils.getInstance().setRecord(AdType.templatebanner, AdType.request, AdType.unknown, null, templateid);
        Log.e("NBannerTemplateUtils", refreshTime + "templateid===" + templateid);
    }


    /**
     * Only one listener object exists and it is shared by every load, so its callbacks work on
     * whatever activity, templateid and views the fields hold at the time.
     */
    UnifiedVivoNativeExpressAdListener unifiedVivoNativeExpressAdListener = new UnifiedVivoNativeExpressAdListener() {
        @Override
        public void onAdReady(VivoNativeExpressView vivoNativeExpressView) {
            expressView = vivoNativeExpressView;
            bannerView = LayoutInflater.from(activity).inflate(Utils.getLayoutId(activity, "template_banner"), null);
            relTemplateBanner = bannerView.findViewById(Utils.getfindId(activity, "relTemplateBanner"));
            Log.e("NBannerTemplateUtils", "===========expressView.getChildCount()==" + vivoNativeExpressView.getChildCount());
            LinearLayout layout = bannerView.findViewById(Utils.getfindId(activity, "native_custom_lay"));
            // The base height is 72 unless "bannerh" is at least 1, and dpAdapt then scales that
            // value against a 360 reference width.
            int height = 72;
            if (Configure.getInt(activity, "bannerh") >= 1) {
                height = Configure.getInt(activity, "bannerh");
            }
            height = com.xy.utils.Utils.dpAdapt(activity,height,360f);
            //每隔nbnrate次展示，增加getHeight()的额外高度
            if (Configure.isSuperh("nbnrate") != 0 && showcount % Configure.isSuperh("nbnrate") == 0) {
                height += getHeight();
            }
            addView(bannerView, height);

            // The SDK's first child is made transparent and pinned bottom-centre at the computed
            // height. Its own first child is cast to FrameLayout and given a white background.
            if (vivoNativeExpressView.getChildCount() > 0) {
                vivoNativeExpressView.getChildAt(0).setBackgroundColor(0);
                if (((FrameLayout) vivoNativeExpressView.getChildAt(0)).getChildCount() > 0) {
                        ((FrameLayout) vivoNativeExpressView.getChildAt(0)).getChildAt(0).setBackgroundColor(Color.WHITE);
                }
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                lp.height = height;
                lp.setMargins(0, 0, 0, 0);
                vivoNativeExpressView.getChildAt(0).setLayoutParams(lp);
                vivoNativeExpressView.getChildAt(0).setPadding(0,0,0,0);
                Log.e("BannerTemplateUtil", "hight=========" + height);
                vivoNativeExpressView.getChildAt(0).setId(10003);
                RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT);
                lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);

                // The ad goes into the template's inner RelativeLayout, which addView has already
                // attached to the container.
                relTemplateBanner.addView(vivoNativeExpressView, lp2);
            }
            showcount++;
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
                    // The last video error is stored under the same key that onAdFailed writes, so
                    // only the latest failure message is kept.
                    SpUtils.put(activity, "TempBannerAdFailMsg", "广告错误码：" + adError.getCode() + "\n广告错误消息：" + adError.getMsg());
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

            SpUtils.put(activity, "TempBannerAdFailMsg", "广告错误码：" + galbeTecError.getCode() + "\n广告错误消息：" + galbeTecError.getMsg());
        }

        @Override
        public void onAdShow(VivoNativeExpressView vivoNativeExpressView) {
            Log.e("lieyou======>", "展示==nativetemplate");
            AdReqUtils.getInstance().setRecord(AdType.templatebanner, AdType.show, AdType.unknown, null, templateid);
        }

        @Override
        public void onAdClick(VivoNativeExpressView vivoNativeExpressView) {
            Log.e("lieyou======>", vivoNativeExpressView.getChildCount() + "==");
            AdReqUtils.getInstance().setRecord(AdType.templatebanner, AdType.onclick, AdType.unknown, null, templateid);
            // Both the clicked view and the whole banner are torn down. destroy also removes the
            // refresh runnable, which is why it is scheduled again below.
            if (vivoNativeExpressView != null) {
                vivoNativeExpressView.destroy();
            }
            destroy();
            // The delay is "nbDelaytime" in ms and defaults to 1000. The background thread sets
            // the isBackHome flag, sleeps for that delay, then calls JsUtil.startApp, and any
            // exception it throws is ignored.
            int time = 1000;
            if ((Configure.isSuperh("nbDelaytime") > 0)) {
                time = Configure.isSuperh("nbDelaytime");
            }
            final int finalTime = time;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        CmgameApplication.isBackHome = true;
                        Thread.sleep(finalTime);
                        JsUtil.startApp();
                    } catch (Exception e) {

                    }
                }
            }).start();
            int refreshTime;
            if (Configure.getInt(activity, "natRefTime") < 1) {
                refreshTime = 30;
            } else {
                refreshTime = Configure.getInt(activity, "natRefTime");
            }
            handler.removeCallbacksAndMessages(null);
            if (handler != null) {
                handler.postDelayed(runnable, refreshTime * 1000);
            }

        }

        // destroy removes the pending refresh, so after a close no new banner appears until
        // setBanner is called again.
        @Override
        public void onAdClose(VivoNativeExpressView vivoNativeExpressView) {
            destroy();
        }
    };

    /**
     * removeAllViews clears the whole container, including any views the caller placed there.
     * Nulling expressView keeps a second call from destroying the same view twice.
     */
    public void destroy() {
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        if (expressView != null) {
            expressView.destroy();
            expressView = null;
        }
        if (mviewGroup != null) {
            mviewGroup.removeAllViews();
        }

        nativeExpressAd = null;
    }

    /**
     * Returns the "nbannerh" extra height at most "nbnCount" times per calendar day, and 0
     * otherwise. The stored date and count are reset to today and 1 on the first call of a new
     * day. For example, with nbnCount set to 2, the first call sets the count to 1 and returns the
     * height. The second call finds 1 < 2, sets the count to 2, and returns the height. The third
     * finds 2 < 2 false and returns 0.
     */
    private int getHeight() {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        if (!TextUtils.isEmpty(SpUtils.getStr(CmgameApplication.mContext, "nbnDate"))) {
            if (SpUtils.getStr(CmgameApplication.mContext, "nbnDate").equals(today)) {
                if (SpUtils.getInt(CmgameApplication.mContext, "nbnbanner") < Configure.isSuperh("nbnCount")) {
                    int banner = Configure.isSuperh("nbannerh");
                    if (SpUtils.getInt(CmgameApplication.mContext, "nbnbanner") <= 0) {
                        SpUtils.put(CmgameApplication.mContext, "nbnbanner", 1);
                    } else {
                        SpUtils.put(CmgameApplication.mContext, "nbnbanner", SpUtils.getInt(CmgameApplication.mContext, "nbnbanner") + 1);
                    }
                    return banner;
                } else {
                    return 0;
                }
            } else {
                SpUtils.put(CmgameApplication.mContext, "nbnDate", today);
                if (Configure.isSuperh("nbnCount") > 0) {
                    int banner = Configure.isSuperh("nbannerh");
                    SpUtils.put(CmgameApplication.mContext, "nbnbanner", 1);
                    return banner;
                } else {
                    return 0;
                }
            }
        } else {
            SpUtils.put(CmgameApplication.mContext, "nbnDate", today);
            if (Configure.isSuperh("nbnCount") > 0) {
                int banner = Configure.isSuperh("nbannerh");
                SpUtils.put(CmgameApplication.mContext, "nbnbanner", 1);
                return banner;
            } else {
                return 0;
            }
        }
    }
}
