/*
 * Sends a screen/show analytics event labelled with the activity's simple class name on each
 * trackScreen call.
 */
package com.lordavia.rhythmicprogrammer.utils;

import android.app.Activity;

import com.lordavia.analyze.Analytics;

/**
 * Reports the screens shown to analytics.
 */
public class ScreenTracker {
    public static void trackScreen(Activity activity) {
        Analytics.getInstance().onEvent("screen", "show", activity.getClass().getSimpleName());
    }
}
