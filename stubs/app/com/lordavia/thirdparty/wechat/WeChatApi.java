package com.lordavia.thirdparty.wechat;

import android.app.Activity;
import android.content.Context;

/**
 * STAND-IN for the WeChat sign-in wrapper: the WeChat SDK and app cannot be had here, so a
 * sign-in reports that WeChat is not installed.
 */
public class WeChatApi {
    public WeChatApi(Context context, String appId, String appSecret) {
    }

    public void login(Activity activity, WeChatLoginCallback callback) {
        callback.onNotInstalled();
    }
}
