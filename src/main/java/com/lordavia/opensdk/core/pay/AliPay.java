package com.lordavia.opensdk.core.pay;

/**
 * The kind of payment service PayMode files under its own mode.
 */
public interface AliPay extends PayService {
}
