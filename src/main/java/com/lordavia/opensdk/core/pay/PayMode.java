/*
 * Binds a PayService to a payment channel chosen by its runtime type, along with an optional
 * PayOrderService and an order-environment code. Classes in this package read it through the
 * protected getters.
 */
package com.lordavia.opensdk.core.pay;

public class PayMode {

    public static final int ORDER_SOURCE_INTL = 0;
    public static final int ORDER_SOURCE_CN = 1;

    /**
     * 为订单选择服务器的环境，默认为ORDER_SOURCE_CN
     */
    public int getOrderEnv() {
        return orderEnv;
    }

    public enum Mode {
        WECHAT_PAY, ALI_PAY, HUAWEI_PAY, GOOGLE_PAY
    }

    private Mode mode;
    private PayService payService;
    private ILordaviaPay.PayOrderService orderService;
    /**
     * 1 is ORDER_SOURCE_CN, matching the getter's documented default.
     */
    private int orderEnv = 1;

    private PayMode(Mode mode) {
        this.mode = mode;
    }

    /**
     * The builder starts with payMode null. setPayService must be called first, because
     * setOrderEnv and setOrderService dereference payMode and throw NullPointerException before it
     * exists. A service of any type other than the four listed also throws, at the assignment
     * after the type checks. Calling setPayService again creates a fresh PayMode, which drops any
     * order environment or order service already set.
     */
    public static class PayModeBuilder<T extends PayService> {
        private PayMode payMode;

        public PayModeBuilder<T> setPayService(T payService) {
            if (payService instanceof WeChatPay) {
                payMode = new PayMode(Mode.WECHAT_PAY);
            } else if (payService instanceof HuaweiPay) {
                payMode = new PayMode(Mode.HUAWEI_PAY);
            } else if (payService instanceof AliPay) {
                payMode = new PayMode(Mode.ALI_PAY);
            } else if (payService instanceof GooglePay){
                payMode = new PayMode(Mode.GOOGLE_PAY);
            }
            payMode.payService = payService;
            return this;
        }

        public PayMode build() {
            return payMode;
        }

        public PayModeBuilder<T> setOrderEnv(int orderEnv) {
            this.payMode.orderEnv = orderEnv;
            return this;
        }

        public PayModeBuilder<T> setOrderService(ILordaviaPay.PayOrderService orderService) {
            this.payMode.orderService = orderService;
            return this;
        }
    }

    /**
     * Delegates to the service's checkSupport, and the value is autoboxed into Boolean.
     */
    public Boolean isSupported(ILordaviaPay.OperationType type) {
        return payService.checkSupport(type);
    }

    /**
     * Reports whether setOrderService was given a non-null service.
     */
    protected Boolean hasOrderService() {
        if (orderService == null) {
            return false;
        }
        return true;
    }

    protected ILordaviaPay.PayOrderService getOrderService() {
        return orderService;
    }

    protected PayService getPayService() {
        return payService;
    }

    protected Mode getMode() {
        return mode;
    }

}
