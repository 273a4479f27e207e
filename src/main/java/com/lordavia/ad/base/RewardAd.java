/*
 * Keeps two separate listeners: the Listener inherited from BaseAd, set through setListener, and
 * RewardAdListener, set through setAdListener as the AdWrapper contract asks. Subclasses decide
 * which of them they notify and implement show, which plays the video inside an activity.
 */
package com.lordavia.ad.base;

import android.app.Activity;

/**
 * A filled rewarded video. The reward is reported only through the listeners, when the video has
 * been watched.
 */
public abstract class RewardAd extends BaseAd implements AdWrapper {
    /**
     * Filled only by setAdListener; null until a caller sets it.
     */
    protected RewardAdListener adListener;

    public interface Listener {
        void onAdLoaded();

        void onLoadFailed(String error);

        void onAdShown();

        void onShowFailed(String error);

        void onAdClicked();

        void onRewarded();

        void onClosed();
    }

    public interface RewardAdListener {
        void onReward();

        void onAdError(String errorMessage);

        void onVideoError(String errorMessage);

        void onAdReady();

        void onAdShow();

        void onAdClose();

        void onAdClick();
    }

    @Override
    public void setAdListener(RewardAdListener listener) {
        this.adListener = listener;
    }

    public abstract void show(Activity activity);
}
