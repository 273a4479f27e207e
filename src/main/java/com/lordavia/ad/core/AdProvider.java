/*
 * Abstract factory that each ad network implements: init receives the SDK ids, and the create
 * methods build format-specific ad objects for a unit id. The Activity overloads of createNative
 * and createNativeVideo only cast and delegate, so subclasses implement just the Context versions.
 * Each provider holds a name and an AdSettings config; the config starts as a default instance
 * until setConfig replaces it.
 */
package com.lordavia.ad.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.lordavia.ad.settings.AdSettings;

public abstract class AdProvider {



    /**
     * Stays empty until a subclass calls setName, as VlionAdProvider does with "vlion".
     */
    private String name = "";//广告提供商名字

    private AdSettings config = new AdSettings();

    public void setConfig(AdSettings config) {
        this.config = config;
    }

    public AdSettings getConfig() {
        return config;
    }

    public abstract void init(Application application, String... ids);

    protected void setName(String name) {
        this.name = name;
    }


    public String getName() {
        return name;
    }


    /**
     * Returns null unless a subclass overrides it, so callers must handle a null unit.
     */
    public AdUnit createAdUnit(String unitId, String placement) {
        return null;
    }

    /**
     * Empty hook that subclasses may override.
     */
    public void attach(Context context) {

    }

    public abstract BannerAd createBanner(Context context, String unitId, String placement);

    public abstract InterstitialAd createInterstitial(Activity context, String unitId, String placement);

    public NativeAd createNative(Activity context, String unitId) {
        // The cast selects the abstract Context overload; without it this call would resolve to
        // this same method and recurse.
        return createNative((Context) context, unitId);
    }

    public abstract NativeAd createNative(Context context, String unitId);

    /**
     * Empty hook that subclasses may override.
     */
    public void prepare(Activity context, String unitId) {

    }

    public abstract TypedNativeAd createTypedNative(Context context, String unitId, String format);


    public NativeVideoAd createNativeVideo(Activity context, String unitId, String placement) {
        return createNativeVideo((Context) context, unitId, placement);
    }

    public abstract NativeVideoAd createNativeVideo(Context context, String unitId, String placement);


    public abstract RewardAd createReward(Context context, String unitId, String placement);

    public abstract SplashAdBase createSplash(Activity context, String unitId, String placement);


}
