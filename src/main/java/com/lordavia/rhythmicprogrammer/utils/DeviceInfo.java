/*
 * Maps the default locale to a language tag, non-Chinese locales giving their plain language code.
 */
package com.lordavia.rhythmicprogrammer.utils;

import java.util.Locale;

/**
 * The device's language as the server and the names of packs and examples use it: "cn" for
 * simplified Chinese, "tw" for traditional Chinese, otherwise the language code.
 */
public class DeviceInfo {
    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        if (!"zh".equals(locale.getLanguage())) {
            return locale.getLanguage();
        }
        String country = locale.getCountry();
        // Chinese is traditional for Taiwan, Hong Kong, Macau or any Hant script; zh-HK gives tw,
        // while zh-CN and zh-SG give cn.
        return "TW".equals(country) || "HK".equals(country) || "MO".equals(country) || "Hant".equals(locale.getScript()) ? "tw" : "cn";
    }
}
