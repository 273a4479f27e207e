/*
 * Loads one vlion native feed ad for a list slot and puts the view the SDK builds into whatever
 * container show is given. load is gated by canLoad and isLoading, records the slot position and
 * starts a NativeManager request. onRequestSuccess stores the feed data, cancels the timeout,
 * tells the listener that one ad loaded and signals ready. show does nothing until feed data has
 * arrived; after that it moves the single feed view into the given container. markFirstLoad and
 * markExposed each count only their first call.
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
import com.lordavia.ad.core.TypedNativeAd;

import show.vion.cn.vlion_ad_inter.javabean.NativeAdStateData;
import show.vion.cn.vlion_ad_inter.vlionnative.NativeAdStatusChangeListener;
import show.vion.cn.vlion_ad_inter.vlionnative.NativeListener;

public class AdvlionNativeAdapter extends TypedNativeAd implements NativeListener<NativeFeedsData> {
    private static final String TAG = "NativeAdListAdapter";
    private NativeManager nativeManager;
    /**
     * feedsData holds the latest feed data from the SDK. It is null until the first successful
     * request, and show depends on it.
     */
    private NativeFeedsData feedsData;
    private int position = 0;
    private Activity activity;

    /**
     * firstLoadFlag and exposedFlag are counters capped at 1, so they record only whether each
     * event has happened.
     */
    private int firstLoadFlag = 0;

    private int exposedFlag = 0;
    private NativeAdRender adRender;

    public AdvlionNativeAdapter(Context context, String adUnitId, String layoutType) {
        super(context, adUnitId, layoutType);
        activity = AdSlotBase.getActivity(context);
        setPlatform("gdt");
        setAdType("native_small");
        adRender = new NativeAdRender(activity);
    }

    @Override
    public void show(ViewGroup container, int position) {
        if (feedsData == null) {
            return;
        }
        View view = feedsData.getNativeView();
        // The container is cleared first so that only one ad view is ever inside it, and the view
        // leaves a container it was shown in before.
        container.removeAllViews();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
    }


    @Override
    public void load(final ViewGroup parentView, int adPosition) {
        // Both guards return silently, so a rejected load leaves the earlier feed data and
        // position unchanged.
        if (!canLoad()) {
            return;
        }
        if (isLoading()) {
            return;
        }
        this.position = adPosition;
        // Each request creates a fresh NativeManager that replaces the stored one, and only the
        // newest is released by destroy.
        nativeManager = NativeManager.initNative().setNativeAdStatusChangeListener(statusListener).setImageAcceptedSize(600, 300)
                .requestFeeds(activity, adUnitId, this);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (nativeManager != null)
            nativeManager.onDestroy();
    }

    @Override
    protected void markExposed() {
        // The counter stops at 1: the first call raises it from 0 to 1, and every later call
        // returns at once.
        if (exposedFlag >= 1) {//第一次原生广告
            return;
        }
        exposedFlag++;
    }

    @Override
    public void onClick(String s) {
        Log.e(TAG, "advlion nativeAd onClick s:" + s);
    }

    @Override
    public void onExposure(String s) {
        Log.e(TAG, "advlion nativeAd onExposure s:" + s);
    }

    @Override
    public void onRequestFailed(String s, int i, String s1) {
        Log.e(TAG, "advlion nativeAd onRequestFailed s:" + s + ",s1:" + s1);
        // Only the SDK message s1 is passed to onFailed, after the timeout is cancelled.
        cancelTimeout();
        onFailed(s1);
    }

    @Override
    public void onShowFailed(String s, int i, String s1) {
        Log.e(TAG, "advlion nativeAd onShowFailed s:" + s);
    }

    @Override
    public void onShowSuccess(String s) {
        Log.e(TAG, "advlion nativeAd onShowSuccess s:" + s);
    }

    @Override
    protected void markFirstLoad() {
        if (firstLoadFlag >= 1) {//第一次原生广告
            return;
        }
        firstLoadFlag++;
    }

    @Override
    public void onRequestSuccess(String s, NativeFeedsData dataModel) {
        Log.e(TAG, "advlion nativeAd onRequestSuccess s:" + s);
        // Unlike the failure path, the timeout is cancelled only when data arrives. A null data
        // model leaves the timeout running and reports nothing.
        if (null != dataModel) {
            cancelTimeout();
            // Storing the data here is what lets a later show call place the ad. The listener then
            // gets a count of 1 before notifyAdReady runs.
            feedsData = dataModel;
            //加载成功
            getListener().onAdLoaded(this, 1);
            notifyAdReady();
        }
    }

    @Override
    public boolean isReady() {
        // isReady returns false in every state, so callers learn that an ad has loaded from the
        // listener callback instead.
        return false;
    }

    /**
     * Logs each of the five known download type values with its status label and the progress, and
     * ignores any other value.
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
