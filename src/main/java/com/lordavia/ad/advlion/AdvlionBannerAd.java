/*
 * Shows a vlion banner inside a caller-supplied container. show resizes the container, stores it
 * and calls loadBanner, which asks BannerManager for a banner view bound to that container and
 * registers this object for the SDK callbacks. Request and show failures pass the SDK message to
 * onFailed, and a successful show calls notifyAdReady. destroy releases the manager after the base
 * cleanup. show must run before loadBanner, because loading clears and fills the stored container.
 */
package com.lordavia.ad.advlion;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.vlion.ad.moudle.banner.BannerManager;

import com.lordavia.ad.core.AdSlotBase;
import com.lordavia.ad.core.BannerAd;
import com.lordavia.ad.utils.DensityUtils;

import show.vion.cn.vlion_ad_inter.banner.BannerViewListener;

public class AdvlionBannerAd extends BannerAd implements BannerViewListener {
    private static final String TAG = "BannerView";

    private Context context;
    private BannerManager bannerManager;
    private ViewGroup container;
    private Handler handler = new Handler();

    /**
     * SHOW_INTERVAL and REFRESH_INTERVAL both work out to 20000 * 5 / 2 = 50000 ms, and
     * RETRY_INTERVAL is 20000 ms.
     */
    public static final int SHOW_INTERVAL = 20000 * 5 / 2;
    public static final int RETRY_INTERVAL = 20000;
    public static final int REFRESH_INTERVAL = 20000 * 5 / 2;

    /**
     * Once posted to handler, this reloads the banner and re-posts itself, so it repeats every
     * 50000 ms until it is removed from the handler.
     */
    private Runnable refreshTask = new Runnable() {
        public void run() {
            loadBanner();
            handler.postDelayed(this, REFRESH_INTERVAL);
        }
    };


    public AdvlionBannerAd(Context context, String adUnitId) {
        super(context, adUnitId);
        setPlatform("vlion");
        setAdType("banner");
        setPlacement("main_banner");
        this.context = context;
    }

    /**
     * The container is cleared before each request, so a reload replaces the earlier banner
     * instead of adding a second one. Each call builds a new BannerManager and overwrites the
     * reference, so destroy reaches only the latest one.
     */
    private void loadBanner() {
        container.removeAllViews();
        bannerManager = BannerManager.initBanner().setAdScalingModel(4097).setBannerContainer(container)
                .setImageAcceptedSize(640, 100)
                .getBannerView(AdSlotBase.getActivity(context), adUnitId, this);
    }


    @Override
    public void destroy() {
        super.destroy();
        // bannerManager is null until the first loadBanner, so destroying a banner that was never
        // shown skips the manager.
        if (bannerManager != null) {
            bannerManager.onDestroy();
        }
    }

    @Override
    public void onBannerClicked(String s) {
        Log.d(TAG, "advlion banner onBannerClicked s:" + s);
    }

    @Override
    public void onBannerClose(String s) {
        Log.d(TAG, "advlion banner onBannerClose s:" + s);
    }

    @Override
    public void onExposure(String s) {
        Log.w(TAG, "advlion banner onExposure s:" + s);
    }

    @Override
    public void onRequestFailed(String s, int i, String s1) {
        Log.e(TAG, "advlion banner onRequestFailed s:" + s + ",i:" + i + ",s1:" + s1);
        onFailed(s1);
    }

    @Override
    public void onRequestSuccess(String s, int i, int i1) {
        Log.d(TAG, "advlion banner onRequestSuccess s:" + s);
    }

    @Override
    public void onShowFailed(String s, int i, String s1) {
        Log.e(TAG, "advlion banner onShowFailed s:" + s + ",i:" + i + ",s1:" + s1);
        // A show failure is reported to the base with the message, as a request failure is.
        onFailed(s1);
    }

    @Override
    public void onShowSuccess(String s) {
        notifyAdReady();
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
    public void show(ViewGroup adContainer) {
        super.show(adContainer);
        Context context = adContainer.getContext();

        // Only RelativeLayout containers are resized, to 320 x 50 dp as converted by DensityUtils.
        // Other container types keep their own size.
        if (adContainer instanceof RelativeLayout) {
            int width = DensityUtils.dpToPx(context, 320.0F);
            int height = DensityUtils.dpToPx(context, 50.0F);
            ViewGroup.LayoutParams layoutParams = adContainer.getLayoutParams();
            // A container with no layout params gets new RelativeLayout params. Their MATCH_PARENT
            // and WRAP_CONTENT values are then overwritten by the fixed size.
            if (layoutParams == null) {
                layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            layoutParams.width = width;
            layoutParams.height = height;
            adContainer.setLayoutParams(layoutParams);
        }

        container = adContainer;

        loadBanner();
    }
}
