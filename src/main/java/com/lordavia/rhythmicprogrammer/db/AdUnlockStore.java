/*
 * Keeps the set of track ids unlocked by a reward ad in the private preferences file
 * "PRE_DEFAULT". isUnlocked reads the set, and unlock writes back a copy that has grown by one id.
 */
package com.lordavia.rhythmicprogrammer.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.lordavia.common.MyApp;

import java.util.HashSet;
import java.util.Set;

/**
 * The online tracks a watched reward ad has unlocked, kept on the device.
 */
public class AdUnlockStore {
    private static final String KEY = "AD_UNLOCKED_MUSIC";
    private final SharedPreferences prefs = MyApp.getContext().getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE);

    public boolean isUnlocked(String id) {
        return prefs.getStringSet(KEY, new HashSet<>()).contains(id);
    }

    public void unlock(String id) {
        // The set returned by getStringSet must not be modified, so a copy is grown and stored
        // instead; an id that is already present leaves the stored set as it was.
        Set<String> ids = new HashSet<>(prefs.getStringSet(KEY, new HashSet<>()));
        ids.add(id);
        prefs.edit().putStringSet(KEY, ids).apply();
    }
}
