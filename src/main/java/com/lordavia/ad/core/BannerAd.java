/*
 * Base for banner slots: it fixes the format to banner and keeps the unit id and the system
 * ConnectivityManager.
 */
package com.lordavia.ad.core;

import android.content.Context;
import android.net.ConnectivityManager;

import com.lordavia.ad.config.AdFormat;

/**
 * banner广告基类
 */
public abstract class BannerAd extends AdSlotBase {
    protected String adUnitId;
    protected ConnectivityManager connectivityManager;
    public BannerAd(Context context, String unitId) {
        setFormat(AdFormat.BANNER);
        this.adUnitId = unitId;
        // Unlike NativeAd, the context is not null-checked here, so a null context throws
        // NullPointerException.
        connectivityManager= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

}
