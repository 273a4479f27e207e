/*
 * Adapts the Vlion video SDK to RewardAd. loadAd requests a video through the shared VideoManager
 * and turns its callbacks into the base class notify calls, and present plays what was loaded.
 * loading blocks overlapping requests. loaded and loadTime let a repeat load within an hour report
 * success without asking the SDK again. present clears loaded, so the next loadAd fetches a fresh
 * video; request and show both end up in loadAd.
 */
package com.lordavia.ad.advlion;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import cn.vlion.ad.moudle.video.VideoManager;

import com.lordavia.ad.core.AdEventListener;
import com.lordavia.ad.core.AdRequest;
import com.lordavia.ad.core.RewardAd;

import show.vion.cn.vlion_ad_inter.video.VideoViewListener;

public class VlionRewardAd extends RewardAd {
    private static final String LOG_TAG = "vlion RewardAd";
    /**
     * Set only in onLoadVideo and cleared only by present; it gates both the cache shortcut and
     * playback.
     */
    private boolean loaded = false;
    private Activity activity;
    private boolean loading = false;
    /**
     * -1 means no successful load yet; the loadTime > 0 test keeps the cache shortcut closed until
     * the first onLoadVideo.
     */
    private long loadTime = -1;

    public VlionRewardAd(Activity activity, String unitId) {
        super(activity, unitId);
        this.activity = activity;
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void loadAd(AdRequest adRequest) {
        //正在加载中
        if (loading) {
            return;
        }
        // The flag is cleared again only by the cache hit below, onLoadVideo or onRequestFailed; a
        // second loadAd before one of those returns without any callback.
        loading = true;
        //已加载且未超过一小时，直接回调加载成功
        if (loaded && loadTime > 0 && (System.currentTimeMillis() - loadTime < 3600000L)) {
            notifyLoaded();
            loading = false;
            return;
        }
        // The scaling model and image size are set on the shared singleton before every request,
        // since other users of VideoManager may change them.
        VideoManager.getInstance().setAdScalingModel(4098);
        VideoManager.getInstance().setImageAcceptedSize(1080, 1920);
        //获取广告视频View
        VideoManager.getInstance().getVLionVideoView(activity, adUnitId, new VideoViewListener() {
            @Override
            public void onLoadVideo(String unitId) {
                Log.d(LOG_TAG, "vlion onAdLoaded size: ");
                loading = false;
                loaded = true;
                loadTime = System.currentTimeMillis();
                notifyLoaded();
            }

            @Override
            public void onRequestFailed(String unitId, int errorCode, String errorMsg) {
                Log.e(LOG_TAG, "vlion onRequestFailed code:" + errorCode + " errorMsg:" + errorMsg);
                loading = false;
                notifyError(errorMsg);
            }

            // 播放
            @Override
            public void onVideoPlayStart(String unitId) {
                Log.d(LOG_TAG, "vlion onVideoStart");

            }

            // 完成
            @Override
            public void onVideoFinish(String unitId) {
                Log.d(LOG_TAG, "vlion onVideoFinish");
            }


            @Override
            public void onVideoClicked(String unitId) {
                Log.d(LOG_TAG, "vlion onVideoClicked");
                notifyClicked();
            }


            // 奖励验证
            @Override
            public void onRewardVerify(String unitId) {
                // Rewarding is driven by this verification callback alone, not by onVideoFinish,
                // which only logs.
                Log.d(LOG_TAG, "vlion onVideoPause");
                notifyRewarded();
            }

            // 关闭
            @Override
            public void onVideoClosed(String unitId) {
                Log.d(LOG_TAG, "vlion onVideoClosed");
                // Close is sent straight to every listener, not only to RewardListener ones as
                // notifyFailed and notifyRewarded do.
                if (listeners != null) {
                    for (AdEventListener item : listeners) {
                        item.onAdClosed();
                    }
                }
            }


            // 播放失败
            @Override
            public void onVideoPlayFailed(String unitId, int errorCode, String errorMsg) {
                Log.e(LOG_TAG, "vlion onVideoPlayFailed:" + errorMsg);
                // A play failure reaches only RewardListener instances through the base class
                // helper; loading and loaded are not touched here.
                notifyFailed(errorMsg);
            }
        });
    }


    @Override
    public void request(AdRequest adRequest) {
        // The request argument is dropped; loadAd does not read its argument either.
        loadAd(null);
    }


    @Override
    public void present(Activity activity) {
        // The activity argument is not used because showVideo takes none. loaded is cleared even
        // when the SDK is not ready, so a failed present still forces a new request next time.
        if (loaded) {
            if (VideoManager.getInstance().isReady()) {
                VideoManager.getInstance().showVideo();
            }
            loaded = false;
        }
    }

    @Override
    public void show(ViewGroup adContainer) {
        // show ignores the container and only loads; the 3000 ms timeout in the built request is
        // never read by loadAd.
        loadAd(new AdRequest.AdRequestBuilder().setTimeout(3000L).build());
    }
}
