package com.lordavia.thirdparty.qq;

import com.lordavia.thirdparty.entity.qq.QQUserMessage;

/**
 * STAND-IN (see TencentSdk): the QQ sign-in result.
 */
public interface QQLoginCallback {
    void onSuccess(QQUserMessage message);

    void onError(String message);

    void onCancel();
}
