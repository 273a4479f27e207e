/*
 * Starts the new-feedback screen from any Activity.
 */
package com.lordavia.commonui;

import android.app.Activity;
import android.content.Intent;

import com.lordavia.commonui.feedback.NewFeedBackActivity;

/**
 * Opens the feedback screens.
 */
public class FeedbackHelper {
    public static void startFeedback(Activity activity) {
        activity.startActivity(new Intent(activity, NewFeedBackActivity.class));
    }
}
