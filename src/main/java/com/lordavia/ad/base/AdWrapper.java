/*
 * Lets a filled ad take the rewarded-video listener that reports its reward.
 */
package com.lordavia.ad.base;

/**
 * A filled ad as the reward loader hands it on.
 */
public interface AdWrapper {
    void setAdListener(RewardAd.RewardAdListener listener);
}
