/*
 * Gives the new stack a single shared object for reading and writing string preferences, handing
 * each call on to PreferenceHelper.
 */
package com.lordavia.commonapi.util;

import com.lordavia.rhythmicprogrammer.utils.PreferenceHelper;

/**
 * The new stack's view of the app preferences kept by PreferenceHelper.
 */
public class PreferenceStore {
    private static PreferenceStore instance;

    /**
     * Lazily creates the one instance; synchronized so two threads calling at the same moment
     * cannot each make their own.
     */
    public static synchronized PreferenceStore getInstance() {
        if (instance == null) {
            instance = new PreferenceStore();
        }
        return instance;
    }

    public String getString(String key) {
        // Fetches PreferenceHelper's instance on every call rather than keeping a reference.
        return PreferenceHelper.getInstance().getString(key);
    }

    public void putString(String key, String value) {
        PreferenceHelper.getInstance().putString(key, value);
    }
}
