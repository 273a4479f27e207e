/*
 * Process-wide singleton that keeps the parsed AdsConfig, initialises the ad networks from its app
 * id and resolves placement names to strategies. setInitListener must be called before
 * setAdsConfig, because the listener is notified only inside setAdsConfig. Until a config is set
 * every lookup returns null, and showInterstitial does nothing.
 */
package com.lordavia.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.lordavia.ad.base.BaseAd;

import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.ad.strategy.AdsConfig;

/**
 * Holds the ad configuration, initialises the networks with it and answers the strategy of each
 * placement.
 */
public class AdManager {
    private static AdManager instance;
    private AdsConfig config;
    private InitListener initListener;

    public interface InitListener {
        void onInitialized();
    }

    /**
     * Created lazily under the class lock, so concurrent first calls still share one instance.
     */
    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void setInitListener(InitListener listener) {
        this.initListener = listener;
    }

    public void setAdsConfig(AdsConfig config) {
        this.config = config;
        // config must not be null here, since getAppId is called on it directly.
        AdNetworks.init(config.getAppId());
        if (initListener != null) {
            initListener.onInitialized();
        }
    }

    /**
     * The strategy of a placement, or null when the configuration has none.
     */
    public AdStrategy getStrategy(String placement) {
        // A placement missing from the config also gives null, through AdsConfig.find.
        return config == null ? null : config.find(placement);
    }

    /**
     * Same result as getStrategy; both names lead to the same lookup.
     */
    public AdStrategy getAdStrategy(String placement) {
        return getStrategy(placement);
    }

    /**
     * Requests and shows an interstitial for the placement when its strategy says to show.
     */
    public void showInterstitial(Activity activity, String placement, AdLoader.Callback callback) {
        AdStrategy strategy = getStrategy(placement);
        // A missing placement or one with show false ends here, with no request and no callback.
        if (strategy == null || !strategy.isShow()) {
            return;
        }
        AdLoader loader = AdFactory.create(strategy);
        // With no callback given, an empty one is passed, so the result is dropped.
        loader.load(callback != null ? callback : new AdLoader.Callback() {
            @Override
            public void onLoaded(BaseAd ad) {
            }
        });
        // The request goes into the window's decor view, so the ad view is added over the
        // activity's own content.
        loader.showIn((ViewGroup) activity.getWindow().getDecorView());
    }
}
