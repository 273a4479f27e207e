/*
 * Defines the payment module's contract. A caller runs init, registers each channel with
 * withPayMode (which returns the module so calls can chain), and then pays, retries or clears
 * state by PayMode.Mode. The nested PayOrderService is implemented by the caller. It looks up an
 * order's details and repairs an order on the server, and both return RxJava Observables.
 * OperationType separates one-off purchases from subscriptions, and later methods use it when
 * querying support or requesting a subscription.
 */
package com.lordavia.opensdk.core.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lordavia.opensdk.core.pay.dto.PayInfo;
import com.lordavia.opensdk.core.pay.dto.PayResult;

import io.reactivex.Observable;

import java.util.Collection;

public interface ILordaviaPay {

    /**
     * Passed to PayOrderService and to isOperationSupported so one order path can serve both
     * purchases and subscriptions.
     */
    enum OperationType {
        PURCHASE,
        SUBSCRIBE;
    }

    void init(Context context);

    /**
     * 使用指定的支付方式
     *
     * @param payMode 支付方式
     */
    ILordaviaPay withPayMode(PayMode payMode);

    void payWithInfo(PayMode.Mode mode, PayInfo payInfo, PayManager.PayCallback callback);

    /**
     * 补发之前的订单，即重新向服务进行验证
     */
    void retryPay(PayMode.Mode mode, PayInfo payInfo, PayManager.PayCallback callback);

    /**
     * 清除指定支付方式的支付状态
     */
    void clearPayState(PayMode.Mode mode);

    /**
     * 判断当前的支付方式是否可用
     * @return false 表示该支付不可用
     */
    boolean isModeAvailable(PayMode.Mode mode);

    void setDebug(boolean isDebug);

    /**
     * Both methods take the order id, the order environment (PayMode.ORDER_SOURCE_CN or
     * ORDER_SOURCE_INTL) and the operation type. fixOrder also takes the PayResult being reported.
     */
    interface PayOrderService {

        /**
         * 通过该接口查询orderId对应的订单信息
         */
        Observable<PayInfo> queryPayInfo(String orderId, int orderEnv, OperationType operation);

        /**
         * 通过该接口修复已存在在服务端的订单，即补单
         */
        Observable<PayResult> fixOrder(String orderId, int orderEnv, PayResult result, OperationType operation);

    }

    /**
     * Couples a PayResult with the PayInfo it belongs to, so a consumer gets both together.
     */
    interface PayOutcome {
        PayResult getResult();
        PayInfo getPayInfo();
    }

    void handleActivityResult(Intent intent);

    void requestSubscription(Activity activity, PayManager.PayCallback payCallback, String productId, String offerId, OperationType operationType);

    boolean isOperationSupported(OperationType type);

    boolean isReady();

    void queryProductDetails(Activity activity, Collection<String> inAppIds, Collection<String> subIds, HuaweiPay.ProductCallback callback);

    void restorePurchases(Activity activity, boolean forceRefresh, HuaweiPay.RestoreCallback callback);

    void purchaseProduct(Activity activity, boolean developerChallengeFlag, PayManager.PayCallback callback);
}
