/*
 * Sends page events to the shared Analytics instance, labelled with the activity's simple class
 * name: a resume action from onResume and a dialog_closed action from onDialogClosed.
 */
package com.lordavia.rhythmicprogrammer.utils;

import android.app.Activity;

import com.lordavia.analyze.Analytics;

/**
 * Page analytics: reports each screen shown and each dialog closed.
 */
public class AnalyticsUtils {
    public static void onResume(Activity activity) {
        Analytics.getInstance().onEvent("page", "resume", activity.getClass().getSimpleName());
    }

    public static void onDialogClosed(Activity activity) {
        Analytics.getInstance().onEvent("page", "dialog_closed", activity.getClass().getSimpleName());
    }
}
