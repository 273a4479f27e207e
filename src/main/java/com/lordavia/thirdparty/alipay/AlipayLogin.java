/*
 * Runs the sign-in through the shared LoginManager and turns its LoginResult into the two-method
 * callback.
 */
package com.lordavia.thirdparty.alipay;

import android.app.Activity;

import com.lordavia.opensdk.ali.AliLoginService;
import com.lordavia.opensdk.core.login.entiy.LoginMode;
import com.lordavia.opensdk.core.login.entiy.LoginResult;

import d2.LoginService;
import login.LoginManager;

/**
 * The Alipay sign-in through opensdk: it sets up the Alipay login mode for the app id and hands
 * the auth code, or the failure's message, to the callback.
 */
public class AlipayLogin {
    public void login(Activity activity, String scheme, String appId, final AlipayLoginCallback callback) {
        // Each call re-initialises the manager and re-registers the mode, replacing any earlier
        // registration for it, so login works without setup done elsewhere.
        LoginManager.getInstance().init(activity.getApplication());
        LoginManager.getInstance().addLoginMode(LoginMode.build(new AliLoginService(appId)).create());
        LoginManager.getInstance().login(LoginMode.Mode.ZHIFUBAO, new LoginService.LoginCallback() {
            @Override
            public void onResult(LoginResult result) {
                // Any non-success result, including the manager's own not-set-up failure, reaches
                // onError with the result's message.
                if (result.getResult() == LoginResult.Result.SUCCESS) {
                    callback.onSuccess(result.getLoginInfo().getZfbAuthCode());
                } else {
                    callback.onError(result.getMsg());
                }
            }
        });
    }
}
