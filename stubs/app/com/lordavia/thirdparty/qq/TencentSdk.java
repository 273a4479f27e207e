package com.lordavia.thirdparty.qq;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

/**
 * STAND-IN for the QQ sign-in wrapper: the QQ SDK and app cannot be had here, so a sign-in
 * reports that QQ is not installed.
 */
public class TencentSdk {
    public TencentSdk(String appId, Application application) {
    }

    public void login(Activity activity, QQLoginCallback callback) {
        callback.onError("QQ is not installed");
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
