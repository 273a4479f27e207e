/*
 * Wraps LocalBroadcastManager with fixed action strings so senders and receivers agree. Every
 * method goes through MyApp's static context, so MyApp.onCreate must have run first. Broadcasts
 * carry only an action and no extras. Receivers registered here are removed with
 * unregisterReceiver, which drops them from every filter at once.
 */
package com.lordavia.common;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The app's local broadcasts: which screens to refresh after an account or data change.
 */
public class LocalBroadcastHelper {
    /**
     * Sent after an account change; receivers registered through register hear it alongside score
     * changes.
     */
    public static final String SHOW_USER_ACTION = "com.lordavia.action.SHOW_USER";
    public static final String SHOW_USER_IMAGE_ACTION = "com.lordavia.action.SHOW_USER_IMAGE";
    public static final String SHOW_USER_INTEGRAL_ACTION = "com.lordavia.action.SHOW_USER_INTEGRAL";
    public static final String SHOW_USER_MUSIC_ACTION = "com.lordavia.action.SHOW_USER_MUSIC";
    /**
     * The points changed, told by either points client: the same broadcast as SHOW_USER_INTEGRAL.
     */
    public static final String SCORE_UPDATE_ACTION = SHOW_USER_INTEGRAL_ACTION;
    public static final String DELETE_VIDEO_ACTION = "com.lordavia.action.DELETE_VIDEO";
    public static final String REMOVE_AD_ACTION = "com.lordavia.action.REMOVE_AD";
    public static final String ACTIVITY_UI_ACTION = "com.lordavia.action.ACTIVITY_UI";

    /**
     * Delivery stays inside this process, and LocalBroadcastManager hands the intent to receivers
     * asynchronously on the main thread.
     */
    private static void send(String action) {
        LocalBroadcastManager.getInstance(MyApp.getContext()).sendBroadcast(new Intent(action));
    }

    public static void sendShowUser() {
        send(SHOW_USER_ACTION);
    }

    public static void sendShowUserImage() {
        send(SHOW_USER_IMAGE_ACTION);
    }

    /**
     * The receiver hears only SHOW_USER_IMAGE_ACTION.
     */
    public static void registerShowUserImage(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(MyApp.getContext()).registerReceiver(receiver, new IntentFilter(SHOW_USER_IMAGE_ACTION));
    }

    /**
     * Same action as notifyScoreChanged, so receivers registered through register get both.
     */
    public static void sendShowUserIntegral() {
        send(SHOW_USER_INTEGRAL_ACTION);
    }

    public static void sendShowUserMusic() {
        send(SHOW_USER_MUSIC_ACTION);
    }

    /**
     * The receiver hears only SHOW_USER_MUSIC_ACTION.
     */
    public static void registerShowUserMusic(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(MyApp.getContext()).registerReceiver(receiver, new IntentFilter(SHOW_USER_MUSIC_ACTION));
    }

    /**
     * The metronome's defaults (default_bpm, default_measure) changed.
     */
    public static void sendActivityUi() {
        send(ACTIVITY_UI_ACTION);
    }

    public static void registerActivityUi(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(MyApp.getContext()).registerReceiver(receiver, new IntentFilter(ACTIVITY_UI_ACTION));
    }

    /**
     * SCORE_UPDATE_ACTION equals SHOW_USER_INTEGRAL_ACTION, so this and sendShowUserIntegral send
     * the identical intent.
     */
    public static void notifyScoreChanged() {
        send(SCORE_UPDATE_ACTION);
    }

    /**
     * A VIP change removes the ads of the screens that show them.
     */
    public static void notifyVipChanged() {
        send(REMOVE_AD_ACTION);
    }

    /**
     * Registers a receiver for score changes and for the account change a logout sends.
     */
    public static void register(BroadcastReceiver receiver) {
        // One filter with two actions; the receiver must read the intent's action to tell a score
        // change from an account change.
        IntentFilter filter = new IntentFilter(SCORE_UPDATE_ACTION);
        filter.addAction(SHOW_USER_ACTION);
        LocalBroadcastManager.getInstance(MyApp.getContext()).registerReceiver(receiver, filter);
    }

    /**
     * Registers a receiver for deleted media and for ads removed.
     */
    public static void registerRemoveAd(BroadcastReceiver receiver) {
        // As in register, the receiver must read the action to tell a deleted item from a
        // VIP-driven ad removal.
        IntentFilter filter = new IntentFilter(DELETE_VIDEO_ACTION);
        filter.addAction(REMOVE_AD_ACTION);
        LocalBroadcastManager.getInstance(MyApp.getContext()).registerReceiver(receiver, filter);
    }

    /**
     * Removes the receiver from every filter it was registered with through this class.
     */
    public static void unregisterReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(MyApp.getContext()).unregisterReceiver(receiver);
    }
}
