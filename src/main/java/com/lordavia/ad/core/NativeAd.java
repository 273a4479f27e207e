/*
 * Base for native ads that load into a container. show asks loadAds for a single ad, and results
 * reach a NativeListener2. Subclasses read maxCount, cacheEnabled and clickable, which default to
 * 10, false and false; the base class only stores them. destroy, pause and resume are no-ops here.
 */
package com.lordavia.ad.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

import com.lordavia.ad.config.AdFormat;

/**
 * 原生广告基类
 *
 */
public abstract class NativeAd extends AdBase implements NativeCallback {

    protected NativeListener2 listener;
    protected Context context;
    protected String adUnitId;
    protected ConnectivityManager connectivityManager;
    private int maxCount = 10;//最大加载广告个数
    private boolean cacheEnabled = false;//是否开启缓存
    private boolean clickable = false;//是否可以被点击

    public NativeAd(Context context, String unitId) {
        this.context = context;
        this.adUnitId = unitId;
        // The format is fixed to small native whatever the subclass displays.
        setFormat(AdFormat.NATIVE_SMALL);
        // A null context is accepted; connectivityManager then stays null and subclasses must
        // check it.
        if (context != null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
    }

    protected int getMaxCount() {
        return maxCount;
    }

    public NativeListener2 getListener() {
        return listener;
    }




    protected boolean isClickable() {
        return clickable;
    }


    public boolean isCacheEnabled() {
        return cacheEnabled;
    }


    public void setListener(NativeListener2 listener) {
        this.listener = listener;
    }

    protected void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    /**
     * No range check: zero or a negative count is stored as given.
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    @Override
    public void show(ViewGroup adContainer) {
        // 默认加载一条数据
        loadAds(adContainer, 1);

    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    @Override
    public void destroy() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    public interface NativeListener2 {
        void onAdLoaded(int count);

        void onAdFailed(int errCode, String errMsg);

        /**
         * Close carries an int argument, unlike the count passed to onAdLoaded.
         */
        void onAdClosed(int i);
    }

}
