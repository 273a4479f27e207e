/*
 * Starts the Alipay sign-in screen with the app id and relays its outcome to the latest login
 * callback. login stores the callback before launching, so a later result reaches it. After logout
 * drops it, onResult and onFail reach no one.
 */
package com.lordavia.opensdk.ali;

import android.content.Context;
import android.content.Intent;

import com.lordavia.opensdk.core.login.entiy.LoginResult;

import d2.LoginService;

/**
 * The Alipay sign-in: AliOpenSdkProcessActivity asks Alipay for an auth code and hands its
 * result back here, which passes it to the caller of login.
 */
public class AliLoginService implements LoginService {
    private final String appId;
    private LoginCallback callback;

    public AliLoginService(String appId) {
        this.appId = appId;
    }

    @Override
    public void login(Context context, LoginCallback callback) {
        this.callback = callback;
        // NEW_TASK lets login be called with any Context, not only an activity.
        context.startActivity(new Intent(context, AliOpenSdkProcessActivity.class)
                .putExtra(AliOpenSdkProcessActivity.EXTRA_APP_ID, appId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void logout() {
        callback = null;
    }

    public void onResult(LoginResult result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    public void onFail(int code, String msg) {
        onResult(new LoginResult(LoginResult.Result.FAIL, code, msg));
    }
}
