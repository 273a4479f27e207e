/*
 * Loads a vlion native feed ad and renders it with NativeAdRender instead of using the view the
 * SDK builds. load is gated by canLoad and isLoading and starts a NativeManager request. Success
 * stores the feed data, cancels the timeout and signals ready; failure cancels the timeout and
 * reports the SDK message. show inflates a fresh view from the stored data in the base layoutType
 * on each call.
 */
package com.lordavia.ad.advlion;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.vlion.ad.moudle.natives.NativeManager;
import cn.vlion.ad.moudle.natives.model.NativeFeedsData;

import com.lordavia.ad.core.AdSlotBase;
import com.lordavia.ad.core.NativeAd;

import show.vion.cn.vlion_ad_inter.vlionnative.NativeListener;

public class AdvlionNativeRenderAdapter extends NativeAd implements NativeListener<NativeFeedsData> {
    private static final String TAG = "NativeAdListAdapter";
    private NativeManager nativeManager;
private NativeFeedsData feedsData;
    private int position = 0;
    private Activity activity;

    private int firstLoadFlag = 0;

    private int exposedFlag = 0;
    private NativeAdRender adRender;

    public AdvlionNativeRenderAdapter(Context context, String adUnitId) {
        super(context, adUnitId);
        activity = AdSlotBase.getActivity(context);
        setPlatform("gdt");
        setAdType("native_small");
        adRender = new NativeAdRender(activity);
    }

    @Override
    public void show(ViewGroup container, int position) {
        if(feedsData ==null){
            return;
        }
        // layoutType picks the template in createAdView: 1 selects the large or group picture
        // layout, and other values select the small picture layout.
        View view = adRender.createAdView(feedsData, layoutType);
        // Feed data without images renders no view; the container keeps what it shows.
        if (view == null) {
            return;
        }
        container.removeAllViews();
        container.addView(view);
    }


    @Override
    public void load(final ViewGroup parentView, int adPosition) {
        if (!canLoad()) {
            return;
        }
        if (isLoading()) {
            return;
        }
        this.position = adPosition;
        // Unlike AdvlionNativeAdapter, this adapter registers no status listener, so download
        // state changes are not logged here.
        nativeManager = NativeManager.initNative().setImageAcceptedSize(600, 300).requestFeeds(activity, adUnitId, this);

    }

    @Override
    public void destroy() {
        super.destroy();
        if (nativeManager != null)
            nativeManager.onDestroy();
    }

    @Override
    protected void markExposed() {
        // The counter counts up to 1 only; later calls return without changing it.
        if (exposedFlag >= 1) {//第一次原生广告
            return;
        }
        exposedFlag++;
    }

    @Override
    protected void markFirstLoad() {
        if (firstLoadFlag >= 1) {//第一次原生广告
            return;
        }
        firstLoadFlag++;
    }


    @Override
    public void onRequestFailed(String s, int i, String s1) {
        cancelTimeout();
        onFailed(s1);
    }

    @Override
    public void onRequestSuccess(String s, NativeFeedsData dataModel) {
        // A null data model leaves the timeout running and feedsData unchanged, so show keeps
        // rendering the earlier ad, if there is one.
        if(null != dataModel){
            cancelTimeout();
            feedsData = dataModel;
            //加载成功
            notifyAdReady();
        }
    }

    @Override
    public void onShowSuccess(String s) {

    }

    @Override
    public void onShowFailed(String s, int i, String s1) {

    }

    @Override
    public void onClick(String s) {

    }

    @Override
    public void onExposure(String s) {

    }
}
