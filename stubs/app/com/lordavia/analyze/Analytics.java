package com.lordavia.analyze;

import android.util.Log;

/**
 * STAND-IN for the maker's analytics SDK, which cannot be had here: events are written to the log
 * and sent nowhere.
 */
public class Analytics {
    private static final Analytics INSTANCE = new Analytics();

    public static Analytics getInstance() {
        return INSTANCE;
    }

    public void onEvent(String event, String key, String value) {
        Log.d("Analytics", event + " " + key + "=" + value);
    }
}
