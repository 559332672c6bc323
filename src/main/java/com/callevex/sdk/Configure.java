/*
 * Static bridge between the game and the app's settings. It reads values from the remote game
 * config held by HttpjsonUtils, from manifest meta-data and from stored counters. It also runs the
 * actions the game asks for: sharing, opening store pages, the self-promotion placement, and the
 * rate and exit dialogs. Rate and exit results go back to the game through JsUtil.callJs. Store
 * pages open through a market URI intent, and a missing handler is only logged. The nested config
 * readers fall back to 0 or an empty list when the config or a key is missing.
 */
package com.callevex.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.game.main.CmgameApplication;
import com.ly.adly.LyManager;
import com.ly.adly.bean.Config_vivoBean;
import com.ly.adly.common.LoadListener;
import com.util.JniCall;
import com.util.JsUtil;
import com.xy.httpreq.HttpjsonUtils;
import com.xy.utils.SpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Game config, manifest meta-data and the store, share and exit actions the game asks for.
 */
public class Configure {
    /**
     * The game activity, set by GameMain.onCreate.
     */
    public static Activity act;

    /**
     * The context argument is unused. These four readers delegate straight to HttpjsonUtils, so
     * getConfigParams and getString give the same value.
     */
    public static int getInt(Context context, String key) {
        return HttpjsonUtils.getInstance().getInt(key);
    }

    public static String getString(Context context, String key) {
        return HttpjsonUtils.getInstance().getString(key);
    }

    public static boolean isOpen(Context context, String key) {
        return HttpjsonUtils.getInstance().isopen(key);
    }

    public static String getConfigParams(Context context, String key) {
        return HttpjsonUtils.getInstance().getString(key);
    }

    /**
     * An int of the game config's "superh" object, 0 when missing.
     */
    public static int isSuperh(String key) {
        return getNestedInt("superh", key);
    }

    /**
     * An int of the game config's "ascribeto" object, 0 when missing.
     */
    public static int getAscribeto(String key) {
        return getNestedInt("ascribeto", key);
    }

    /**
     * A missing config or inner object gives 0, and optInt also gives 0 for a missing or
     * non-numeric key.
     */
    private static int getNestedInt(String object, String key) {
        JSONObject gameConfig = HttpjsonUtils.getInstance().getGameConfig();
        if (gameConfig == null || gameConfig.optJSONObject(object) == null) {
            return 0;
        }
        return gameConfig.optJSONObject(object).optInt(key, 0);
    }

    /**
     * type is "ad", "lv" or "cs". True once more days have passed since the id was created
     * ("uuid_current_date") than the config's type + "TrackDay" gives; never when that is 0.
     */
    public static boolean isEventTrackTimeOut(String type) {
        // For type "ad" this reads adTrackDay; a zero or negative value turns the timeout off.
        int trackDay = HttpjsonUtils.getInstance().getInt(type + "TrackDay");
        if (trackDay <= 0) {
            return false;
        }
        // Without a stored creation date, the timeout never fires.
        String created = SpUtils.getStr(CmgameApplication.mContext, "uuid_current_date");
        if (TextUtils.isEmpty(created)) {
            return false;
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // Both sides are parsed from day-only strings, so each is local midnight and the
            // difference counts whole days. An id created 8 days ago gives 8, which exceeds a
            // trackDay of 7; at exactly 7 days the result is still false.
            long days = (sdf.parse(sdf.format(new Date())).getTime() - sdf.parse(created).getTime()) / (24L * 60 * 60 * 1000);
            return days > trackDay;
        } catch (Exception e) {
            Log.e("Configure", "isEventTrackTimeOut: " + e.getMessage());
            // A malformed stored date is logged and treated as not timed out.
            return false;
        }
    }

    /**
     * A non-string value becomes its text and null becomes "", so a missing key gives an empty
     * string.
     */
    public static String getMetaByKey(Context context, String key) {
        Object value = getMetaByKeyO(context, key);
        return value == null ? "" : value.toString();
    }

    /**
     * Returns the raw meta-data value, which may be an Integer or Boolean rather than a String.
     * Gives null when the key or the bundle is missing, or when the package lookup fails.
     */
    public static Object getMetaByKeyO(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData.get(key);
            }
        } catch (Exception e) {
            Log.e("Configure", "getMetaByKeyO: " + e.getMessage());
        }
        return null;
    }

    public static String getChannel(Context context) {
        return getMetaByKey(context, "UMENG_CHANNEL");
    }

    /**
     * Launches counted by GameMain.
     */
    public static int getEnterCount() {
        // Only read here; GameMain adds one on each onCreate.
        return SpUtils.getInt(CmgameApplication.mContext, "enterCount");
    }

    public static void copy(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public static void toShare(Activity activity) {
        // The share text is the app label followed by the store URI of this package.
        String name = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, name);
        intent.putExtra(Intent.EXTRA_TEXT, name + " " + marketUrl(activity.getPackageName()));
        activity.startActivity(Intent.createChooser(intent, name));
    }

    /**
     * Opens the app's store page; with isCallback the game is told through ACTION_RATE.
     */
    public static void toRate(Activity activity, boolean isCallback) {
        openUrl(activity, marketUrl(activity.getPackageName()));
        if (isCallback) {
            // The game is told 1 as soon as the store intent is sent, even when no app handled it,
            // since openUrl only logs that case.
            JsUtil.callJs(JniCall.ACTION_RATE, 1);
        }
    }

    public static void showRate(final Activity activity) {
        new AlertDialog.Builder(activity).setTitle("给个好评吧").setMessage("喜欢这个游戏吗？去应用商店评分吧")
                .setPositiveButton("去评分", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Rates without the game callback.
                        toRate(activity, false);
                    }
                })
                .setNegativeButton("取消", null)
                .create()
                .show();
    }

    /**
     * Shows the self-promotion picture.
     */
    public static void toMore(final Activity activity) {
        // Showing waits for the load callback, so nothing appears when loading fails; the failure
        // is only logged.
        LyManager.init(activity).load("more", "my", 0.2f, 1f, new LoadListener() {
            @Override
            public void onLoadSuccess(ViewGroup view) {
                LyManager.init(activity).show("more");
            }

            @Override
            public void onLoadFailed(int code, String msg) {
                Log.e("Configure", "toMore failed: " + code + " " + msg);
            }
        });
    }

    public static void toRandomAdDetail(Activity activity) {
        // Picks one entry uniformly at random. An empty list does nothing, and getConfigVivo never
        // returns a null list.
        List<Config_vivoBean.ListBean> list = getConfigVivo().getList();
        if (list.isEmpty()) {
            return;
        }
        toAdDetail(activity, list.get(new Random().nextInt(list.size())));
    }

    /**
     * Opens the store page of an app of the self-promotion list: its "market" link, else the
     * store page of its package.
     */
    public static void toAdDetail(Activity activity, Config_vivoBean.ListBean bean) {
        // An empty market field, including a missing one since optString gives "", falls back to
        // the store URI built from pkgName.
        openUrl(activity, TextUtils.isEmpty(bean.getMarket()) ? marketUrl(bean.getPkgName()) : bean.getMarket());
    }

    /**
     * The self-promotion list, read from the game config's "config_vivo" object; empty when
     * missing.
     */
    public static Config_vivoBean getConfigVivo() {
        // The empty list is attached first, so every path returns a config whose list is non-null.
        Config_vivoBean config = new Config_vivoBean();
        List<Config_vivoBean.ListBean> list = new ArrayList<>();
        config.setList(list);
        JSONObject gameConfig = HttpjsonUtils.getInstance().getGameConfig();
        JSONObject vivo = gameConfig == null ? null : gameConfig.optJSONObject("config_vivo");
        JSONArray array = vivo == null ? null : vivo.optJSONArray("list");
        // array is checked on every pass, so the loop ends at once when the config, config_vivo or
        // list is absent.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            Config_vivoBean.ListBean bean = new Config_vivoBean.ListBean();
            bean.setTitle(item.optString("title"));
            bean.setMarket(item.optString("market"));
            bean.setSlogan(item.optString("slogan"));
            bean.setPkgName(item.optString("pkgName"));
            bean.setIcon(item.optString("icon"));
            bean.setFimage(item.optString("fimage"));
            bean.setImg1280(item.optString("img1280"));
            // show and click keep the bean's own default when the JSON lacks them or holds a
            // non-number.
            bean.setShow(item.optInt("show", bean.getShow()));
            bean.setClick(item.optInt("click", bean.getClick()));
            list.add(bean);
        }
        return config;
    }

    /**
     * Asks before leaving; with isCallback the game gets the answer through ACTION_EXIT_BACK,
     * 1 for yes and 0 for no.
     */
    public static void exitAd(final Activity activity, final boolean isCallback) {
        // Not cancelable, so the back key and outside taps can't dismiss the dialog and one of the
        // two buttons decides. With isCallback, the game gets 1 before the activity finishes.
        new AlertDialog.Builder(activity).setTitle("退出游戏").setMessage("确定要退出游戏吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isCallback) {
                            JsUtil.callJs(JniCall.ACTION_EXIT_BACK, 1);
                        }
                        activity.finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isCallback) {
                            JsUtil.callJs(JniCall.ACTION_EXIT_BACK, 0);
                        }
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Builds the market details URI for a package, which goes to whatever store app handles that
     * scheme.
     */
    private static String marketUrl(String packageName) {
        return "market://details?id=" + packageName;
    }

    private static void openUrl(Activity activity, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK opens the store in its own task. A missing handler is caught and logged so
            // the game keeps running.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("Configure", "no app for " + url);
        }
    }
}
