/*
 * Requests one strategy's ad through AdNetworks and passes it to the load callback only when it is
 * an AdWrapper. The container serves only for its context; the view the network returns is never
 * added to it. The callback must be set before load, since the listener reads the field when the
 * reply arrives.
 */
package com.lordavia.ad;

import android.view.View;
import android.view.ViewGroup;

import com.lordavia.ad.base.AdWrapper;
import com.lordavia.ad.base.BaseAd;
import com.lordavia.ad.strategy.AdStrategy;

/**
 * Requests a rewarded video of one strategy and hands the filled ad to its callback.
 */
public class RewardAdLoader {
    private final AdStrategy strategy;
    private LoadCallback loadCallback;

    public abstract static class LoadCallback {
        public abstract void onLoaded(AdWrapper adWrapper);

        public void onFailed() {
        }
    }

    /**
     * Package-private, so loaders come from RewardAdLoaderFactory.
     */
    RewardAdLoader(AdStrategy strategy) {
        this.strategy = strategy;
    }

    public void setLoadCallback(LoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    public void load(ViewGroup container) {
        AdNetworks.request(container.getContext(), strategy, new AdNetworks.Listener() {
            @Override
            public void onLoaded(BaseAd ad, View view) {
                // A fill that is not an AdWrapper is dropped silently: neither onLoaded nor
                // onFailed runs.
                if (loadCallback != null && ad instanceof AdWrapper) {
                    loadCallback.onLoaded((AdWrapper) ad);
                }
            }

            @Override
            public void onFailed(String message) {
                // The network's error message is not passed on to the callback.
                if (loadCallback != null) {
                    loadCallback.onFailed();
                }
            }
        });
    }
}
