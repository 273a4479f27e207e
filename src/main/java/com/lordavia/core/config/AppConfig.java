/*
 * Keeps the shared components' switches in one process-wide instance and opens the store page for
 * a given package. Both switches always return true, and openMarket builds a market: details URI
 * from the package name.
 */
package com.lordavia.core.config;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lordavia.rhythmicprogrammer.utils.Logger;

/**
 * The app's settings for the shared components: rating and comments are on, and the market is the
 * device's app store.
 */
public class AppConfig {
    private static final AppConfig INSTANCE = new AppConfig();

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public boolean isRateEnabled() {
        return true;
    }

    public boolean isCommentEnabled() {
        return true;
    }

    /**
     * Opens the app's page in the device's app store.
     */
    public void openMarket(Context context, String packageName) {
        // FLAG_ACTIVITY_NEW_TASK lets the call start from any Context, not only an activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // A device with no handler for market: URIs throws here; the failure is only logged.
            Logger.warn("no app store on this device", e);
        }
    }
}
