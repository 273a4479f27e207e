package com.lordavia.thirdparty.alipay;

/**
 * STAND-IN (see AlipayLogin): the Alipay sign-in result.
 */
public interface AlipayLoginCallback {
    void onSuccess(String authCode);

    void onError(String message);
}
