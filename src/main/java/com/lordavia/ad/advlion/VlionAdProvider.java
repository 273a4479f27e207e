/*
 * Plugs the Vlion SDK into the generic AdProvider factory. The constructor registers the name
 * "vlion", and init starts the SDK with an app id and a second id. Each create method wraps the
 * unit id in the matching Vlion adapter and tags it with the placement when one is passed in. None
 * of the create methods calls init, so the SDK setup depends on the caller invoking init
 * beforehand.
 */
package com.lordavia.ad.advlion;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import cn.vlion.ad.core.ADManager;

import com.lordavia.ad.core.AdProvider;
import com.lordavia.ad.core.BannerAd;
import com.lordavia.ad.core.InterstitialAd;
import com.lordavia.ad.core.NativeAd;
import com.lordavia.ad.core.NativeVideoAd;
import com.lordavia.ad.core.RewardAd;
import com.lordavia.ad.core.SplashAdBase;
import com.lordavia.ad.core.TypedNativeAd;

public class VlionAdProvider extends AdProvider {

    public VlionAdProvider() {
        setName("vlion");
    }


    //在init时需要提供两个id，先是appId，第二个是ttID
    @Override
    public void init(Application application, String... ids) {
        try {
            //初始化sdk
            ADManager.getInstance().init(application, ids[0]).setException(true).setOaid("").setTtId(ids[1]);

        } catch (Throwable e) {
            // Any Throwable, Errors included, is logged and dropped, so the caller cannot tell
            // from init itself that setup failed.
            Log.e("VlionAds", "VlionAds init error.", e);
        }
    }

    @Override
    public TypedNativeAd createTypedNative(Context context, String unitId,String adFormat) {
        // The format goes straight to TypedNativeAd, whose constructor only accepts the three
        // native sizes from AdFormat.
        return new AdvlionNativeAdapter(context, unitId, adFormat);
    }


    @Override
    public NativeVideoAd createNativeVideo(Context context, String unitId, String placement) {
        AdvlionNativeAd ad = new AdvlionNativeAd(context, unitId);
        ad.setPlacementName(placement);
        return ad;
    }

    @Override
    public RewardAd createReward(Context context, String unitId, String placement) {
        // VlionRewardAd keeps an Activity for the SDK request, so a plain Context fails here with
        // an unchecked RuntimeException that nothing in this method catches.
        if (!(context instanceof Activity)) {
            throw new RuntimeException("request Vlion Reward Ad : context must is Activity ");
        }
        VlionRewardAd ad = new VlionRewardAd((Activity) context, unitId);
        ad.setPlacementName(placement);
        return ad;
    }

    @Override
    public SplashAdBase createSplash(Activity activity, String unitId, String placement) {
        VlionSplashAd ad = new VlionSplashAd(activity, unitId);
        ad.setPlacementName(placement);
        return ad;
    }

    @Override
    public NativeAd createNative(Context context, String unitId) {
        // Unlike the other factories, createNative has no placement parameter, so none is set on
        // the adapter.
        return new AdvlionNativeRenderAdapter(context, unitId);
    }

    @Override
    public BannerAd createBanner(Context context, String unitId, String placement) {
        AdvlionBannerAd ad = new AdvlionBannerAd(context, unitId);
        ad.setPlacementName(placement);
        return ad;
    }

    @Override
    public InterstitialAd createInterstitial(Activity activity, String unitId, String placement) {
        AdvlionSpotAd ad = new AdvlionSpotAd(activity, unitId);
        ad.setPlacementName(placement);
        return ad;
    }
}
