/*
 * Formats millisecond counts for display, clamping negatives to zero.
 */
package com.lordavia.common;

import java.util.Locale;

/**
 * Times as a player shows them.
 */
public class TimeFormatter {
    /**
     * "mm:ss", e.g. 65000 ms gives "01:05".
     */
    public static String formatClock(int milliseconds) {
        int seconds = Math.max(0, milliseconds) / 1000;
        // Minutes do not wrap into hours, e.g. 3723000 ms gives 3723 s and "62:03".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Whole seconds followed by the unit, e.g. 215000 ms with "s" gives "215s".
     */
    public static String formatDuration(long milliseconds, String unit) {
        // Integer division truncates, e.g. 1999 ms with "s" gives "1s".
        return Math.max(0, milliseconds) / 1000 + unit;
    }
}
