package com.lordavia.ad;

import androidx.fragment.app.Fragment;

/**
 * STAND-IN for the short-drama SDK wrapper: the vendor SDK cannot be had here, so it never
 * initialises and createFragment returns null, which ShortPlayActivity reports to the user.
 */
public class ShortPlayManager {
    private static ShortPlayManager instance;

    public static synchronized ShortPlayManager getInstance() {
        if (instance == null) {
            instance = new ShortPlayManager();
        }
        return instance;
    }

    public Fragment createFragment() {
        return null;
    }

    public void onDestroy() {
    }
}
