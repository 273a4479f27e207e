/*
 * Adds nothing to PayService except two empty nested callback interfaces.
 */
package com.lordavia.opensdk.core.pay;

/**
 * The kind of payment service PayMode files under its own mode, with the callbacks of its
 * product queries.
 */
public interface HuaweiPay extends PayService {
    interface ProductCallback {
    }

    interface RestoreCallback {
    }
}
