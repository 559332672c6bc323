/*
 * Supplies a fresh nonce and the current time for request parameters. getTime truncates: 12,999 ms
 * gives 12.
 */
package com.xy.httpreq;

import java.util.UUID;

public class SignUtils {

    /**
     * 32 random hex characters.
     */
    public static String getNonceStr() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Epoch seconds.
     */
    public static long getTime() {
        return System.currentTimeMillis() / 1000;
    }
}
