/*
 * Base for native ads in the small, middle or big format. The constructor logs and returns early
 * for any other format, leaving context, adUnitId, connectivityManager and the format unset. show
 * loads one ad, subclasses report readiness through isReady, and results reach a
 * TypedNativeListener that has separate error callbacks with and without a message.
 */
package com.lordavia.ad.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;
import android.view.ViewGroup;

import com.lordavia.ad.config.AdFormat;

/**
 * 大中小原生广告基类
 *
 */
public abstract class TypedNativeAd extends AdBase implements NativeAdCallback {

    protected TypedNativeListener listener;
    protected Context context;
    protected String adUnitId;
    protected ConnectivityManager connectivityManager;
    public TypedNativeAd(Context context, String unitId, String format) {
        // Example: format "banner" fails all three checks, so the log is written and the object is
        // left with a null context and unit id.
        if (!AdFormat.NATIVE_SMALL.equals(format)
                && !AdFormat.NATIVE_BIG.equals(format)
                && !AdFormat.NATIVE_MIDDLE.equals(format)) {
            Log.e("admvtrail", "列表中只支持原生广告");
            return;
        }
        this.context = context;
        this.adUnitId = unitId;
        setFormat(format);
        if (context != null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
    }

    public TypedNativeListener getListener() {
        return listener;
    }


    public void setListener(TypedNativeListener listener) {
        this.listener = listener;
    }

    @Override
    public void show(ViewGroup adContainer) {
        // 默认加载一条数据
        loadAds(adContainer, 1);
    }

    /**
     * Each subclass defines when an ad is ready to display.
     */
    public abstract boolean isReady();


    @Override
    public void destroy() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    /**
     * onError reports a code only, while onErrorWithMessage adds the text; the loaded callback
     * passes both the ad and an int.
     */
    public interface TypedNativeListener {
        /**
         * 广告加载成功时的回调
         *
         * @param ad 原生广告对象
         */
        void onAdLoaded(TypedNativeAd ad, int i);

        /**
         * 广告加载错误时的回调
         *
         * @param code 错误代码
         */
        void onError(int code);
        /**
         * 广告加载错误时的回调
         *
         * @param errCode  错误代码
         * @param errMsg 错误信息
         */
        void onErrorWithMessage(int errCode, String errMsg);
    }

}
