/*
 * Base for interstitial slots. The constructor keeps a weak reference to the activity plus its
 * application context, and show only calls the subclass's load. state, ready and loaded are flags
 * that subclasses update; the base class just stores them and exposes them.
 */
package com.lordavia.ad.core;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

import com.lordavia.ad.config.AdFormat;

import java.lang.ref.WeakReference;

public abstract class InterstitialAd extends AdSlotBase {
    public static final int STATE_IDLE = 1;// 空闲中
    public static final int STATE_LOADING = 2;// 加载中
    public static final int STATE_SHOWN = 3;// 已经显示了广告

    protected int state = STATE_IDLE;
    private boolean ready = false;
    protected boolean loaded = false;

    protected ConnectivityManager connectivityManager;
    protected String adUnitId;
    /**
     * Weak so the ad does not keep a finished activity alive; get() can return null once the
     * activity is gone.
     */
    private WeakReference<Activity> activityRef;
    private Context appContext;

    public void setState(int state) {
        this.state = state;
    }
    protected void setReady(boolean ready) {
        this.ready = ready;
    }

    public WeakReference<Activity> getActivityRef() {
        return activityRef;
    }

    public Context getAppContext() {
        return appContext;
    }

    public boolean isLoaded() {
        return loaded;
    }

    protected boolean isReady() {
        return ready;
    }

    public InterstitialAd(Activity activity, String unitId) {
        this.activityRef = new WeakReference<>(activity);
        // The application context outlives the activity, so it stays usable after activityRef is
        // cleared.
        this.appContext = activity.getApplicationContext();
        this.adUnitId = unitId;
        setFormat(AdFormat.INTERSTITIAL);
    }

    public abstract void load();


    @Override
    public void show(ViewGroup adContainer) {
        load();
    }
    /**
     * Empty hook that subclasses may override.
     */
    public void onShowing() {
    }

    /**
     * Empty hook that subclasses may override.
     */
    public void onDismiss() {
    }
}
