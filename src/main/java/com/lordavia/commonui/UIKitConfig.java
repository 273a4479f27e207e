/*
 * Single shared configuration for the shared screens: it picks the VIP screen's layout style and
 * reports points granted by a VIP purchase to analytics.
 */
package com.lordavia.commonui;

import com.lordavia.analyze.Analytics;

/**
 * How the shared screens look in this app, and what they report.
 */
public class UIKitConfig {
    public enum VIPStyle {
        STYLE_DEFAULT, STYLE_COMPARISON_TWO_ROW, STYLE_COMPARISON_ONE_ROW
    }

    private static final UIKitConfig INSTANCE = new UIKitConfig();

    public static UIKitConfig getInstance() {
        return INSTANCE;
    }

    public VIPStyle getVipStyle() {
        // Always the default style, so the comparison layouts are never chosen here.
        return VIPStyle.STYLE_DEFAULT;
    }

    /**
     * Reports the points a VIP purchase granted.
     */
    public void reportIntegral(String integral) {
        // Sends the take_integral event with "vip" and the points text as its arguments.
        Analytics.getInstance().onEvent("take_integral", "vip", integral);
    }
}
