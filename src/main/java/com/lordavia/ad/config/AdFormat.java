/*
 * String keys for ad formats. The base ad classes pass them to setFormat, and TypedNativeAd
 * accepts only the small, middle and big native keys.
 */
package com.lordavia.ad.config;

public class AdFormat {
    public static final String NATIVE_SMALL = "native_small";//原生小图广告
    public static final String NATIVE_MIDDLE = "native_middle";//原生中图广告
    public static final String NATIVE_BIG = "native_big";//原生大图广告
    public static final String BANNER = "banner";//banner广告
    public static final String SPLASH = "splash";//开屏
    public static final String INTERSTITIAL = "interstitial";//插屏
    public static final String FLOAT_BUTTON = "float_button";//浮动按钮
    public static final String REWARD = "reward";//激励视频
}
