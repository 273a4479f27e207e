/*
 * Requests one vlion native feed ad when shown and places the view the SDK builds into the base
 * container. show hands off to the base, skips the request while a load is in progress, and starts
 * a NativeManager request with this object as the feed listener and statusListener for download
 * status. On success it cancels the timeout, signals ad ready, swaps the view into getContainer()
 * and signals view ready. A request failure cancels the timeout and reports the SDK message. Show
 * results, clicks and exposures are only logged.
 */
package com.lordavia.ad.advlion;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import cn.vlion.ad.moudle.natives.NativeManager;
import cn.vlion.ad.moudle.natives.model.NativeFeedsData;

import com.lordavia.ad.core.AdSlotBase;
import com.lordavia.ad.core.NativeVideoAd;

import show.vion.cn.vlion_ad_inter.javabean.NativeAdStateData;
import show.vion.cn.vlion_ad_inter.vlionnative.NativeAdStatusChangeListener;
import show.vion.cn.vlion_ad_inter.vlionnative.NativeListener;

public class AdvlionNativeAd extends NativeVideoAd implements
        NativeListener<NativeFeedsData> {
    private static final String TAG = "NativeAd";
    private Activity activity;

    private NativeManager nativeManager;
    private NativeAdRender adRender;

    /**
     * The activity is resolved once here and reused by every request that show makes.
     */
    public AdvlionNativeAd(Context context, String adUnitId) {
        super(context, adUnitId);
        setPlatform("vlion");
        activity = AdSlotBase.getActivity(context);
        adRender = new NativeAdRender(context);
    }

    @Override
    public void onClick(String s) {
        Log.d(TAG, "advlion nativeAd onClick s:" + s);
    }

    @Override
    public void onExposure(String s) {
        Log.w(TAG, "advlion nativeAd onExposure s:" + s);
    }

    @Override
    public void onRequestFailed(String s, int i, String s1) {
        Log.e(TAG, "advlion nativeAd onRequestFailed s:" + s + ",i:" + i + ",s1:" + s1);
        // The base timeout is cancelled before the failure is reported, so its timer stops once
        // the SDK has answered.
        cancelTimeout();
        onFailed(s1);
    }

    @Override
    public void onRequestSuccess(String s, NativeFeedsData dataModel) {
        Log.d(TAG, "advlion nativeAd onRequestSuccess s:" + s);
        cancelTimeout();
        // A null data model is dropped after the timeout is cancelled. Neither ready callback
        // fires, and no failure is reported either.
        if (null != dataModel) {
            notifyAdReady();
            View view = dataModel.getNativeView();
            // With no container or no view, the ad is still reported as ready and view-ready, but
            // nothing is attached. removeAllViews runs first so the container holds only this ad
            // view.
            if (getContainer() != null && view != null) {
                getContainer().removeAllViews();
                getContainer().addView(view);
            }
            notifyViewReady();
        }

    }

    @Override
    public void onShowFailed(String s, int i, String s1) {
        Log.e(TAG, "advlion nativeAd onShowFailed s:" + s + ",i:" + i + ",s1:" + s1);
    }

    @Override
    public void onShowSuccess(String s) {
        Log.d(TAG, "advlion nativeAd onShowSuccess s:" + s);
    }

    @Override
    public void show(ViewGroup viewGroup) {
        super.show(viewGroup);
        // super.show runs before the loading check, so it takes effect even when an in-flight load
        // makes this call skip the new request.
        if (isLoading()) return;
        nativeManager = NativeManager.initNative().setNativeAdStatusChangeListener(statusListener).setImageAcceptedSize(600, 300)
                .requestFeeds(activity, adUnitId, this);
    }

    @Override
    public void destroy() {
        super.destroy();
        cancelTimeout();
        if (nativeManager != null)
            nativeManager.onDestroy();
    }

    /**
     * Logs each of the five handled download type values with its status label and the download
     * progress. Any other value is ignored.
     */
    private NativeAdStatusChangeListener statusListener = new NativeAdStatusChangeListener() {
        @Override
        public void onAdStatusChange(NativeAdStateData nativeAdStateData) {
            switch (nativeAdStateData.getDownloadType()) {
                case 8196:
                    Log.e(TAG, "onAdStatusChange: adId:" + nativeAdStateData.getAdId() + "，等待下载"
                            + nativeAdStateData.getDownloadProgress());
                    break;
                case 8197:
                    Log.e(TAG, "onAdStatusChange: adId:" + nativeAdStateData.getAdId() + "，正在下载"
                            + nativeAdStateData.getDownloadProgress());
                    break;
                case 8198:
                    Log.e(TAG, "onAdStatusChange: adId:" + nativeAdStateData.getAdId() + "，下载失败"
                            + nativeAdStateData.getDownloadProgress());
                    break;
                case 8199:
                    Log.e(TAG, "onAdStatusChange: adId:" + nativeAdStateData.getAdId() + "，成功"
                            + nativeAdStateData.getDownloadProgress());
                    break;
                case 8200:
                    Log.e(TAG, "onAdStatusChange: adId:" + nativeAdStateData.getAdId() + "，暂停"
                            + nativeAdStateData.getDownloadProgress());
                    break;
                default:
                    break;
            }
        }
    };
}
