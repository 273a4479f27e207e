/*
 * Bridges one AdStrategy to AdNetworks: load only stores a callback, and showIn starts the network
 * request and adds the returned view to the container. The callback must be set before showIn for
 * the result to reach it, because the listener reads the field when the reply arrives. destroy
 * sets a flag that turns any later network reply into a no-op and empties the container, so a slow
 * reply cannot touch a torn-down screen.
 */
package com.lordavia.ad;

import android.view.View;
import android.view.ViewGroup;

import com.lordavia.ad.base.BaseAd;
import com.lordavia.ad.strategy.AdStrategy;

/**
 * Requests the ad of one strategy from its network and shows it in a container. load reports the
 * result to its callback; show requests and shows with no callback.
 */
public class AdLoader implements AdBanner {
    private final AdStrategy strategy;
    private Callback callback;
    private ViewGroup container;
    private BaseAd ad;
    /**
     * Set once by destroy and never cleared; while true the network listener drops both fills and
     * failures.
     */
    private boolean destroyed;

    public abstract static class Callback {
        public abstract void onLoaded(BaseAd ad);

        public void onFailed() {
        }
    }

    /**
     * Package-private, so loaders are created through AdFactory.
     */
    AdLoader(AdStrategy strategy) {
        this.strategy = strategy;
    }

    public void load(Callback callback) {
        // Only stores the callback; nothing is requested until showIn.
        this.callback = callback;
    }

    /**
     * Requests the ad into the container; the load callback, if any, gets the result.
     */
    public void showIn(ViewGroup container) {
        this.container = container;
        AdNetworks.request(container.getContext(), strategy, new AdNetworks.Listener() {
            @Override
            public void onLoaded(BaseAd filled, View view) {
                // A reply arriving after destroy must not add a view to a container that has
                // already been emptied.
                if (destroyed) {
                    return;
                }
                ad = filled;
                // A null view means the network filled without a view to attach; the callback
                // still runs with the filled ad.
                if (view != null) {
                    AdLoader.this.container.addView(view);
                }
                if (callback != null) {
                    callback.onLoaded(filled);
                }
            }

            @Override
            public void onFailed(String message) {
                if (!destroyed && callback != null) {
                    callback.onFailed();
                }
            }
        });
    }

    @Override
    public void show(ViewGroup container) {
        showIn(container);
    }

    @Override
    public void destroy() {
        destroyed = true;
        // Null when showIn was never called, so destroy is harmless before a request.
        if (container != null) {
            // Removes every child of the container, not only the ad view this loader added.
            container.removeAllViews();
        }
        ad = null;
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }
}
