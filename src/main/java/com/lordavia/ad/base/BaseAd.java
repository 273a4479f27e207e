/*
 * Holds the generic RewardAd.Listener that subclasses notify of load, show and reward events.
 */
package com.lordavia.ad.base;

/**
 * An ad a network has filled.
 */
public abstract class BaseAd {
    protected RewardAd.Listener listener;

    public void setListener(RewardAd.Listener listener) {
        this.listener = listener;
    }
}
