/*
 * Turns the server's UTC time strings into Date objects and into local day text; parse never
 * throws and falls back to the epoch.
 */
package com.lordavia.commonui.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The server's times (ISO 8601, UTC) as dates and as the day they fall on here.
 */
public class DateUtils {
    /**
     * A fresh formatter on every call, since SimpleDateFormat keeps mutable state and is not
     * thread-safe.
     */
    private static SimpleDateFormat iso() {
        // The Z is a literal, so only times ending in Z parse; one with an offset such as +08:00
        // fails and becomes the epoch.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * The time, or the epoch when there is none or it does not parse.
     */
    public static Date parse(String time) {
        try {
            return time == null ? new Date(0) : iso().parse(time);
        } catch (ParseException e) {
            return new Date(0);
        }
    }

    /**
     * "yyyy-MM-dd" here, or empty when there is no time.
     */
    public static String formatDate(String time) {
        // Formats in the device's default time zone, so a late-evening UTC time can show as the
        // next day.
        return time == null ? "" : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(parse(time));
    }
}
