/*
 * Base for rewarded ads. load(container) goes through request(null), and subclasses supply loadAd,
 * request and present. notifyFailed and notifyRewarded deliver events only to listeners that
 * implement RewardListener, so a plain AdEventListener never sees a reward.
 */
package com.lordavia.ad.core;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.lordavia.ad.config.AdFormat;

import java.util.List;

/**
 * 奖励广告
 *
 */
public abstract class RewardAd extends AdSlotBase {
    protected final String adUnitId;
    protected Context context;

    public RewardAd(Context context, String unitId) {
        this.context = context;
        this.adUnitId = unitId;
        this.setFormat(AdFormat.REWARD);

        // Besides the format key, the ad type is set to the same text "reward".
        setAdType("reward");
    }

    public abstract void loadAd(AdRequest adRequest);

    @Override
    public void load(ViewGroup container) {
        request(null);
    }


    protected abstract void request(AdRequest adRequest);

    protected void notifyFailed(String errorMsg) {
        // The listener list is read once into a local; an Exception from any listener ends the
        // loop, so later listeners miss this event and only a stack trace is printed.
        List<AdEventListener> listeners = this.listeners;
        if (listeners != null) {
            try {
                for (AdEventListener item : listeners) {
                    if (item instanceof RewardListener) {
                        ((RewardListener) item).onFailed(errorMsg);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    protected void notifyRewarded() {
        // Same single read and catch as notifyFailed: a throwing listener stops delivery of the
        // reward to the rest.
        List<AdEventListener> listeners = this.listeners;
        if (listeners != null) {
            try {
                for (AdEventListener item : listeners) {
                    if (item instanceof RewardListener) {
                        ((RewardListener) item).onRewarded();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public abstract void present(Activity context);

    /**
     * 奖励广告事件
     */
    public interface RewardListener extends AdEventListener {
        /**
         * 广告奖励
         */
        void onRewarded();

        /**
         * 广告失败回调
         *
         * @param msg 原因
         */
        void onFailed(String msg);
    }
}
