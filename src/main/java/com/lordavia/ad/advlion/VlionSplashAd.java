/*
 * Shows a Vlion splash ad by configuring the shared SplashManager singleton and passing itself as
 * the SDK listener. The SDK's show, failure, close and click callbacks are forwarded to the splash
 * listener from SplashAdBase, each guarded against a null listener. setTargetClass has to run
 * before show to take effect, because show copies the field into the manager when it is called.
 * pause, resume and destroy call the base class first and then the manager.
 */
package com.lordavia.ad.advlion;

import android.app.Activity;
import android.view.ViewGroup;

import cn.vlion.ad.moudle.splash.SplashManager;

import com.lordavia.ad.core.SplashAdBase;

import show.vion.cn.vlion_ad_inter.splash.SplashViewListener;

public class VlionSplashAd extends SplashAdBase implements SplashViewListener {
    private static final String LOG_TAG = "SplashAd";
    private Class targetClass;

    public VlionSplashAd(Activity activity, String unitId) {
        super(activity, unitId);
        setProviderName("vlion");
    }

    @Override
    public void show(ViewGroup adContainer) {
        // Every setting is applied to the shared manager before showSplash starts the request.
        // targetClass is whatever setTargetClass stored, possibly null.
        SplashManager.getInstance().setTargetClass(targetClass);
        SplashManager.getInstance().setImageAcceptedSize(1080, 1920);
        SplashManager.getInstance().setAutoJumpToTargetWhenShowFailed(true);
        SplashManager.getInstance().setSplashViewContainer(adContainer);
        SplashManager.getInstance().setAdScalingModel(4097);

        //加载开屏广告
        SplashManager.getInstance().showSplash(activity, adUnitId, this);
    }

    @Override
    public void destroy() {
        super.destroy();
        // onDestroy acts on the process-wide manager, not on a per-ad instance.
        SplashManager.getInstance().onDestroy();

    }




    /**
     * ----------SplashListener----------------
     **/
    // 请求成功
    @Override
    public void onRequestSuccess(String adId, int i, int i1) {
    }

    // 展示成功
    @Override
    public void onShowSuccess(String adId) {
        if (getSplashListener() != null) {
            getSplashListener().onAdShown();
        }
    }

    // 请求失败
    @Override
    public void onRequestFailed(String adId, int i, String errMsg) {
        // Request and show failures log and report identically, so the listener cannot tell them
        // apart from onFailed alone.
        getLogger().error(LOG_TAG,  String.format("%s error:%s", getProviderName(), errMsg));
        if (getSplashListener() != null) {
            getSplashListener().onFailed(errMsg);
        }
    }

    // 展示失败
    @Override
    public void onShowFailed(String adId, int i, String errMsg) {
        getLogger().error(LOG_TAG,  String.format("%s error:%s", getProviderName(), errMsg));
        if (getSplashListener() != null) {
            getSplashListener().onFailed(errMsg);
        }
    }

    // 关闭
    @Override
    public void onSplashClosed(String adId) {
        if (getSplashListener() != null) {
            getSplashListener().onAdDismissed();
        }
    }

    // 点击
    @Override
    public void onSplashClicked(String adId) {
        if (getSplashListener() != null) {
            getSplashListener().onAdClicked();
        }
    }


    @Override
    public void pause() {
        super.pause();
        SplashManager.getInstance().onPause();
    }

    @Override
    public void resume() {
        super.resume();
        SplashManager.getInstance().onResume();
    }

    @Override
    public void setTargetClass(Class targetClass) {
        this.targetClass = targetClass;
    }
}
