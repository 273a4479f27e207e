package com.tencent.tmsecure.dksdk.listener;

import android.view.View;

import com.tmsdk.module.ad.StyleAdEntity;

/**
 * 开屏广告监听接口
 */

public interface SplashInteractionListener {

    //广告展示成功
    void onAdShow();

    //广告点击
    void onAdClicked();

    //广告关闭
    void onAdClose();

    //广告跳过
    void onAdSkip();

    //超时关闭
    void onAdTimeOver();

    //加载成功
    void onLoadSuccess(StyleAdEntity mStyleAdEntity, View mView);

    //加载失败
    void onLoadFail(String message);

    //加载为空
    void onLoadEmpty();

    //下载完成
    void DownloadCompleted(String packageName);
}
