/*
 * Base for native video ads. The constructor marks the ad video-enabled with the small native
 * format. show only records the container weakly, for subclasses to fetch through getContainer.
 * Placement is kept in a field of its own, and NativeVideoListener carries completion and click
 * events.
 */
package com.lordavia.ad.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

import com.lordavia.ad.config.AdFormat;

import java.lang.ref.WeakReference;

/**
 * 视频原生广告基类
 *
 */
public abstract class NativeVideoAd extends AdBase {

    protected NativeVideoListener listener;
    protected Context context;
    protected String adUnitId;
    protected ConnectivityManager connectivityManager;
    private WeakReference<ViewGroup> containerRef;
    private String placement;

    public NativeVideoAd(Context context, String unitId) {
        this.context = context;
        this.adUnitId = unitId;
        setFormat(AdFormat.NATIVE_SMALL);
        setVideoEnabled(true);
        if (context != null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
    }

    protected ViewGroup getContainer() {
        // Returns null both when show was never called and when the container has been collected.
        if (containerRef != null && containerRef.get() != null) {
            return containerRef.get();
        }
        return null;
    }

    @Override
    public void show(ViewGroup adContainer) {
        // Each call replaces the previous container; no loading starts here.
        this.containerRef = new WeakReference<>(adContainer);
    }

    /**
     * Placement is held in this class's own field rather than whatever the parent class stores.
     */
    @Override
    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setListener(NativeVideoListener listener) {
        this.listener = listener;
    }

    @Override
    public String getPlacement() {
        return placement;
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

    public interface NativeVideoListener {
        void onVideoComplete();
        void onVideoClicked();
    }

}
