/*
 * Covers unit conversion, click throttling, string checks and network and device probes. Most
 * probes catch their own failures and fall back to false, an empty string or 0. lastClickTime is
 * the only shared state, and isFastClick both reads and updates it.
 */
package com.xy.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;

public class Utils {
    private static long lastClickTime = 0;

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Rounds half up for positive values: 10 dp at density 2.75 gives 27.5 + 0.5, which
        // truncates to 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * dp designed for a screen base dp wide, scaled to this screen's width, in px.
     */
    public static int dpAdapt(Context context, int dp, float base) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // On a 1080 px screen at density 3, widthDp is 360. Then dp 100 with base 360 stays 100
        // dp, or 300 px, while base 720 gives 50 dp, or 150 px.
        float widthDp = metrics.widthPixels / metrics.density;
        return dip2px(context, dp * widthDp / base);
    }

    /**
     * True for a click within 500 ms of the last one let through.
     */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        // The first call always passes, since lastClickTime starts at 0. Only passing clicks move
        // the timestamp: for clicks at t, t+400 and t+600 ms, the one at t+400 is fast, but t+600
        // passes because it is 600 ms after t.
        if (lastClickTime != 0 && now - lastClickTime < 500) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static boolean isNumeric(String str) {
        // Accepts only ASCII digits of any length, so "-1", "1.5" and "" are not numeric.
        return !isEmpty(str) && str.matches("[0-9]+");
    }

    public static boolean isEmpty(String str) {
        return str == null || str.equals("");
    }

    public static boolean checkVPN(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
            // Null capabilities, as when there is no active network, count as no VPN. Any
            // exception also gives false.
            return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isWifiProxy(Context context) {
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        // Checks only the process's http.proxyHost and http.proxyPort properties. Both must be
        // non-empty and the port not "-1": any host with port 8888 gives true.
        return !TextUtils.isEmpty(host) && !TextUtils.isEmpty(port) && !"-1".equals(port);
    }

    public static String getWIFISSID(Context context) {
        try {
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = manager.getConnectionInfo();
            // Strips the quotes around the name, so a reported "\"home\"" becomes home.
            return info == null ? "" : info.getSSID().replace("\"", "");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Total memory in MB, from /proc/meminfo; 0 when it cannot be read.
     */
    public static long getTotalMemory() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal")) {
                    // Keeps only the digits of the MemTotal line, which is in kB. "MemTotal:
                    // 3882236 kB" gives 3882236 / 1024 = 3791 MB.
                    return Long.parseLong(line.replaceAll("[^0-9]", "")) / 1024;
                }
            }
        } catch (Exception e) {
        }
        return 0;
    }
}
