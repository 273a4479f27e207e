/*
 * Receives the outcome of AlipayLogin.login: an auth code or an error message.
 */
package com.lordavia.thirdparty.alipay;

/**
 * The Alipay sign-in's result: the auth code, or why there is none.
 */
public interface AlipayLoginCallback {
    void onSuccess(String authCode);

    void onError(String message);
}
