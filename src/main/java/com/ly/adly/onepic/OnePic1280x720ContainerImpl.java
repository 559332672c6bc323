/*
 * Picks one random entry from the configured app list, downloads its picture on a background
 * thread and, only on success, builds the container around it. load() creates an OnePicUI and
 * calls fetch. When the picture arrives, it sets containerUI, calls addContainer and reports
 * success. Failures go straight to the caller's listener. OnePicUI's cancelled flag and conn field
 * are shared between the download thread and the main thread, so cancelNetWork can stop both the
 * request and the later callback. Tapping the picture records a click event, opens the entry
 * through Configure.toAdDetail and closes the container.
 */
package com.ly.adly.onepic;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.callevex.manager.RecordAd;
import com.callevex.sdk.Configure;
import com.ly.adly.bean.Config_vivoBean;
import com.ly.adly.common.ContainerAbs;
import com.ly.adly.common.ContainerUI;
import com.ly.adly.common.LoadListener;
import com.ly.common.utils.LogUtils;
import com.ly.common.utils.ScreenUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Random;

/**
 * Shows the 1280x720 picture of a random app of the self-promotion list; a tap opens its store
 * page.
 */
public class OnePic1280x720ContainerImpl extends ContainerAbs {

    public OnePic1280x720ContainerImpl(Object tag) {
        super(tag);
    }

    /**
     * The listener never answers synchronously except for the empty-list failure (code -1). Every
     * other answer comes later on the main thread. If cancelNetWork runs first, neither callback
     * fires.
     */
    @Override
    public void load(final Activity activity, final float relativeTop, final float scale, final LoadListener loadListener) {
        List<Config_vivoBean.ListBean> list = Configure.getConfigVivo().getList();
        // Random.nextInt(0) throws, so the empty list must be rejected before an index is chosen.
        if (list.isEmpty()) {
            loadListener.onLoadFailed(-1, "config_vivo has no app");
            return;
        }
        // This is a uniform pick: with 3 entries, nextInt(3) yields index 0, 1 or 2.
        final Config_vivoBean.ListBean bean = list.get(new Random().nextInt(list.size()));
        final OnePicUI ui = new OnePicUI(activity, bean);
        ui.fetch(new LoadListener() {
            @Override
            public void onLoadSuccess(ViewGroup view) {
                // containerUI is set only on success, and before addContainer and callLoadSuccess
                // run. A failed fetch leaves it untouched.
                containerUI = ui;
                addContainer(activity, relativeTop, scale);
                callLoadSuccess(loadListener);
            }

            @Override
            public void onLoadFailed(int code, String err) {
                loadListener.onLoadFailed(code, err);
            }
        });
    }

    /**
     * Builds its views in the constructor and fills them in fetch. conn and cancelled are volatile
     * because the download thread writes conn and the main thread reads it in cancelNetWork, while
     * cancelled is written on the main thread and read in the posted callback.
     */
    private class OnePicUI implements ContainerUI {
        private final Activity activity;
        private final Config_vivoBean.ListBean bean;
        private final FrameLayout root;
        private final ImageView picture;
        /**
         * Bound to the main looper, so the download thread can hand its result back to the UI
         * thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private volatile boolean cancelled = false;
        private volatile HttpURLConnection conn;

        OnePicUI(final Activity activity, final Config_vivoBean.ListBean bean) {
            this.activity = activity;
            this.bean = bean;
            root = new FrameLayout(activity);
            // The picture box is 4/5 of the screen width, with a 1280:720 height. On a 1080 px
            // wide screen that is 864 wide and 864 * 720 / 1280 = 486 high.
            int width = ScreenUtils.getScreenWidth(activity) * 4 / 5;
            picture = new ImageView(activity);
            // FIT_XY stretches whatever image arrives to exactly that box, whatever its own aspect
            // ratio.
            picture.setScaleType(ImageView.ScaleType.FIT_XY);
            root.addView(picture, new FrameLayout.LayoutParams(width, width * 720 / 1280));
            picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is recorded with the package name before leaving. close() is
                    // inherited by the enclosing container, so the container goes away after the
                    // detail opens.
                    RecordAd.setUmEvent("onepic", "onclick", bean.getPkgName());
                    Configure.toAdDetail(activity, bean);
                    close();
                }
            });
            // The close label is added after the picture, so it draws on top of it, pinned
            // top-right. Its padding is in raw pixels, not dp.
            TextView closeView = new TextView(activity);
            closeView.setText("关闭");
            closeView.setTextColor(Color.WHITE);
            closeView.setBackgroundColor(0x99000000);
            closeView.setPadding(16, 8, 16, 8);
            root.addView(closeView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });
        }

        /**
         * Fetches the picture off the main thread and answers on it.
         */
        void fetch(final LoadListener listener) {
            // A new thread is started on every call. conn is kept in the field so cancelNetWork
            // can disconnect it mid-transfer, which can make the read fail and end in the catch.
            new Thread() {
                @Override
                public void run() {
                    Bitmap bitmap = null;
                    String error = null;
                    try {
                        conn = (HttpURLConnection) new URL(bean.getImg1280()).openConnection();
                        // Five-second connect and read limits bound how long a stalled server can
                        // hold this thread.
                        conn.setConnectTimeout(5000);
                        conn.setReadTimeout(5000);
                        InputStream in = conn.getInputStream();
                        bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        conn.disconnect();
                    } catch (Exception e) {
                        // Any failure, including a malformed URL, an HTTP error or a disconnect,
                        // becomes the failure message.
                        error = e.toString();
                    }
                    final Bitmap result = bitmap;
                    // decodeStream returns null rather than throwing for a body that is not an
                    // image. That case leaves both values null and gets its own message.
                    final String message = result == null && error == null ? "picture cannot be decoded" : error;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The flag is checked on the main thread at delivery time, so a cancel
                            // that happens after the download but before this runs still drops the
                            // result.
                            if (cancelled) {
                                return;
                            }
                            if (result == null) {
                                LogUtils.log("OnePic load failed: " + message);
                                // Code -2 marks a download or decode failure, distinct from the -1
                                // that load() uses for an empty list.
                                listener.onLoadFailed(-2, message);
                            } else {
                                picture.setImageBitmap(result);
                                listener.onLoadSuccess(root);
                            }
                        }
                    });
                }
            }.start();
        }

        @Override
        public ViewGroup getView() {
            return root;
        }

        @Override
        public void onShowed() {
            LogUtils.log("OnePic showed: " + bean.getPkgName());
        }

        @Override
        public void cancelNetWork() {
            // The flag is set first so that a result already queued is dropped even when conn is
            // still null or the transfer has finished.
            cancelled = true;
            if (conn != null) {
                conn.disconnect();
            }
        }

        @Override
        public void destroyView() {
            // Removes the picture and the close label from root. root itself is not detached from
            // its parent here.
            root.removeAllViews();
        }
    }
}
