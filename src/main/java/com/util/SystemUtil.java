/*
 * Reads the device's default locale at call time, giving codes such as US for the country and en
 * for the language.
 */
package com.util;

import java.util.Locale;

public class SystemUtil {

    public static String getSystemCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
