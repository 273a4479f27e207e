/*
 * Drives a vlion spot (interstitial) ad from onDismiss, since load is empty. onDismiss finds or
 * inflates the spot layout in the activity's content view, resets loaded to false and asks
 * SpotManager to show an ad in that activity. A request failure, a show failure, a click or a
 * close sets loaded back to true. Clicks and closes also go through onShowing, which hides the
 * spot layout and empties its container.
 */
package com.lordavia.ad.advlion;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.vlion.ad.moudle.spot.SpotManager;

import com.lordavia.ad.core.InterstitialAd;

import java.lang.ref.WeakReference;

import show.vion.cn.vlion_ad_inter.spot.SpotViewListener;

public class AdvlionSpotAd extends InterstitialAd implements SpotViewListener {
    private static final String TAG = "InterstitialAd";
    private SpotManager spotManager;

    private View spotView;
    private ViewGroup spotContainer;


    public AdvlionSpotAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
        setPlatform("vlion");
        setAdType("interstitial");
    }

    @Override
    public void onDismiss() {
        WeakReference<Activity> activityRef = getActivityRef();
        if (activityRef != null && activityRef.get() != null) {
            Activity activity = activityRef.get();
            // The layout is reused if an earlier call already added it to this activity. Otherwise
            // it is inflated and appended to the content view.
            spotView = activity.findViewById(R.id.vlionSpotAdLayout);
            if (spotView == null) {
                ViewGroup content = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
                spotView = LayoutInflater.from(activity).inflate(R.layout.layout_vlion_spot, null);
                content.addView(spotView);
            }
            spotContainer = (ViewGroup) spotView.findViewById(R.id.spotAdContainer);
            // loaded is cleared here and set again by a failure, a click, a close or onShowing. It
            // stays false while a spot request is pending or an ad is on screen.
            loaded = false;
            spotManager = SpotManager.initSpot()
                    .setImageAcceptedSize(640, 480)
                    .setAdScalingModel(4097).showSpot(activity, adUnitId, this);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (spotManager != null) {
            spotManager.onDestroy();
            spotManager = null;
        }
    }

    @Override
    public void load() {
    }

    @Override
    public void onRequestFailed(String s, int i, String s1) {
        onFailed(s1);
        loaded = true;
    }

    @Override
    public void onRequestSuccess(String s, int i, int i1, int i2) {

    }

    @Override
    public void onShowFailed(String s, int i, String s1) {
        loaded = true;
    }

    @Override
    public void onShowSuccess(String s) {
        // The spot layout becomes visible only once the SDK reports a successful show.
        if (spotView != null) {
            spotView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSpotClicked(String s) {
        loaded = true;
        onShowing();
    }

    @Override
    public void onSpotClosed(String s) {
        loaded = true;
        onShowing();
    }

    @Override
    public void onShowing() {
        super.onShowing();
        loaded = true;
        if (spotView != null) {
            spotView.setVisibility(View.GONE);
            if (spotContainer != null) {
                spotContainer.removeAllViews();
            }
        }
    }
}
