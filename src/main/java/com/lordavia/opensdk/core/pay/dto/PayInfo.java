/*
 * A Serializable base for payment input. AliPayInfo subclasses it and carries one immutable order
 * string; the base class itself has no fields.
 */
package com.lordavia.opensdk.core.pay.dto;

import java.io.Serializable;

/**
 * What a payment service needs to pay an order.
 */
public class PayInfo implements Serializable {

    /**
     * An Alipay order: the order string the app's server signed.
     */
    public static class AliPayInfo extends PayInfo {
        private final String orderInfo;

        public AliPayInfo(String orderInfo) {
            this.orderInfo = orderInfo;
        }

        public String getOrderInfo() {
            return orderInfo;
        }
    }
}
