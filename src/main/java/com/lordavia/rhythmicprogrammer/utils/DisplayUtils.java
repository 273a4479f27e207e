/*
 * Converts dp to pixels by screen density, rounded: 10dp at density 1.5 gives 15 pixels.
 */
package com.lordavia.rhythmicprogrammer.utils;

import android.content.Context;

/**
 * Screen-density conversions.
 */
public class DisplayUtils {
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
