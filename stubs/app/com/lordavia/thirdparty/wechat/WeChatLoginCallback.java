package com.lordavia.thirdparty.wechat;

import com.lordavia.thirdparty.entity.wx.WeiXinInfo;

/**
 * STAND-IN (see WeChatApi): the WeChat sign-in result.
 */
public interface WeChatLoginCallback {
    void onSuccess(WeiXinInfo info);

    void onError(String message);

    void onNotInstalled();
}
