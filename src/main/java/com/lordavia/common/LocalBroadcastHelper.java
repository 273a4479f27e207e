package com.lordavia.common;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The app's local broadcasts: which screens to refresh after an account or data change.
 */
public class LocalBroadcastHelper {
    public static final String SHOW_USER_ACTION = "com.lordavia.action.SHOW_USER";
    public static final String SHOW_USER_IMAGE_ACTION = "com.lordavia.action.SHOW_USER_IMAGE";
    public static final String SHOW_USER_INTEGRAL_ACTION = "com.lordavia.action.SHOW_USER_INTEGRAL";

    private static void send(String action) {
        LocalBroadcastManager.getInstance(MyApp.getContext()).sendBroadcast(new Intent(action));
    }

    public static void sendShowUser() {
        send(SHOW_USER_ACTION);
    }

    public static void sendShowUserImage() {
        send(SHOW_USER_IMAGE_ACTION);
    }

    public static void sendShowUserIntegral() {
        send(SHOW_USER_INTEGRAL_ACTION);
    }
}
