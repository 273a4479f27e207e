/*
 * Callbacks for load failure, ad click and successful awakening.
 */
package com.tencent.tmsecure.dksdk.listener;

public interface DouyinStateListener {

    //加载失败
    void onLoadFail(String message);

    //点击
    void onAdClick();

    //唤醒成功
    void onAwakened(String packageName);
}
