/*
 * Builds a RewardAdLoader for a strategy; nothing is requested until load.
 */
package com.lordavia.ad;

import com.lordavia.ad.strategy.AdStrategy;

public class RewardAdLoaderFactory {
    public static RewardAdLoader create(AdStrategy strategy) {
        return new RewardAdLoader(strategy);
    }
}
