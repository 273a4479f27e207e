/*
 * Single shared instance that turns an entry request into an interstitial ad, using the entry id
 * as the ad placement name.
 */
package com.lordavia.commonui;

import androidx.fragment.app.FragmentActivity;

import com.lordavia.ad.AdManager;

/**
 * The app's promotion entries, each an ad placement of the same name: showing one shows its ad
 * when the ad strategies have it switched on.
 */
public class EntryManager {
    private static final EntryManager INSTANCE = new EntryManager();

    public static EntryManager getInstance() {
        return INSTANCE;
    }

    public void showEntry(FragmentActivity activity, String entryId, Object data) {
        // Only activity and entryId reach AdManager; null is passed as its last argument.
        AdManager.getInstance().showInterstitial(activity, entryId, null);
    }
}
