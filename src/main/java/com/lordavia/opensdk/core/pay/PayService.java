/*
 * A service takes a PayInfo and a PayManager callback, is set up with an app id, and is asked
 * whether it supports an operation type.
 */
package com.lordavia.opensdk.core.pay;

import com.lordavia.opensdk.core.pay.dto.PayInfo;

/**
 * One way to pay: with a signed order or an order string, reporting to the callback.
 */
public interface PayService {
    void payWithSign(PayInfo payInfo, PayManager.PayCallback callback);

    void payWithOrder(PayInfo payInfo, PayManager.PayCallback callback);

    void setAppId(String appId);

    Boolean checkSupport(ILordaviaPay.OperationType operationType);
}
