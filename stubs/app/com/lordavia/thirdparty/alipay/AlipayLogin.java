package com.lordavia.thirdparty.alipay;

import android.app.Activity;

/**
 * STAND-IN for the Alipay sign-in wrapper: the Alipay SDK and app cannot be had here, so a
 * sign-in reports that Alipay is not installed.
 */
public class AlipayLogin {
    public void login(Activity activity, String scheme, String appId, AlipayLoginCallback callback) {
        callback.onError("Alipay is not installed");
    }
}
