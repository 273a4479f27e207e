/*
 * A single shared instance forwards splash ad events to one SplashInteractionListener. Calls run
 * directly on the caller's thread, with no posting, and each method does nothing while no listener
 * is set.
 */
package com.tencent.tmsecure.dksdk.listener;

import android.view.View;

import com.tmsdk.module.ad.StyleAdEntity;

/**
 * 开屏监听管理类
 */

public class SplashListenerManage {
    private static SplashListenerManage manager = new SplashListenerManage();

    private SplashListenerManage() {
    }

    /**
     * Public and replaceable at any time; null means events are dropped.
     */
    public SplashInteractionListener mListener;

    public static SplashListenerManage getInstance() {
        return manager;
    }

    /**
     * Replaces any earlier listener; passing null stops all forwarding.
     */
    public void setDownStateListener(SplashInteractionListener listener) {
        mListener = listener;
    }

    /**
     * 展示成功
     */
    public void onAdShow() {
        // There is no try/catch here, so an exception thrown by the listener propagates to whoever
        // reported the event.
        if (mListener != null) {
            mListener.onAdShow();
        }
    }

    /**
     * 点击
     */
    public void onAdClicked() {
        if (mListener != null) {
            mListener.onAdClicked();
        }
    }

    /**
     * 展示关闭
     */
    public void onAdClose() {
        if (mListener != null) {
            mListener.onAdClose();
        }
    }

    /**
     * 跳过
     */
    public void onAdSkip() {
        if (mListener != null) {
            mListener.onAdSkip();
        }
    }

    /**
     * 加载成功
     */
    public void onLoadSuccess(StyleAdEntity mStyleAdEntity, View mView) {
        if (mListener != null) {
            mListener.onLoadSuccess(mStyleAdEntity, mView);
        }
    }

    /**
     * 下载完成
     */
    public void DownloadCompleted(StyleAdEntity mStyleAdEntity) {
        // Only the entity's package name is passed on. The entity is dereferenced only when a
        // listener is set, so a null entity fails just in that case.
        if (mListener != null) {
            mListener.DownloadCompleted(mStyleAdEntity.mPkgName);
        }
    }

    /**
     * 加载失败
     */
    public void onLoadFail(String msg) {
        if (mListener != null) {
            mListener.onLoadFail(msg);
        }
    }

    /**
     * 加载为空
     */
    public void onLoadEmpty() {
        if (mListener != null) {
            mListener.onLoadEmpty();
        }
    }
}
