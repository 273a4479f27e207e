/*
 * Base ad event listener; RewardAd's RewardListener extends it with reward and failure events.
 */
package com.lordavia.ad.core;

public interface AdEventListener {
    /**
     * 广告失败回调
     */
    void onAdFailed(String msg);

    /**
     * 广告关闭时回调
     */
    void onAdClosed();
    /**
     * 广告点击
     */
    void onAdClicked();
}
