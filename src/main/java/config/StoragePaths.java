/*
 * Singleton that reads on/off switches from the ad manager's per-placement strategies.
 */
package config;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.config.AdPlacement;
import com.lordavia.ad.strategy.AdStrategy;

/**
 * The ad strategies' switches for the ad a screen shows on its return from the background.
 */
public class StoragePaths {
    private static final StoragePaths INSTANCE = new StoragePaths();

    public static StoragePaths getInstance() {
        return INSTANCE;
    }

    public boolean isSplashResumeEnabled() {
        return isShown(AdPlacement.SPLASH);
    }

    /**
     * Looked up by a literal placement key instead of an AdPlacement constant.
     */
    public boolean isInterstitialWindowEnabled() {
        return isShown("interstitial_window");
    }

    /**
     * A placement with no strategy counts as off, so missing configuration never turns the ad on.
     */
    private static boolean isShown(String placement) {
        AdStrategy strategy = AdManager.getInstance().getStrategy(placement);
        return strategy != null && strategy.isShow();
    }
}
