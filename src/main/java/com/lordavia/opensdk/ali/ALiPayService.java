/*
 * Connects Alipay payment to the shared pay interface. It checks the order data, stores the
 * caller's callback and hands the order string to AliPayProcessActivity, which later reports back
 * through deliverResult. Sign-based and order-based payment differ only in the intent extra that
 * carries the string, and the activity chooses its flow from that key. Only one callback is kept,
 * so a newer request replaces a pending one.
 */
package com.lordavia.opensdk.ali;

import android.content.Context;
import android.content.Intent;

import com.lordavia.opensdk.core.pay.ILordaviaPay;
import com.lordavia.opensdk.core.pay.PayManager;
import com.lordavia.opensdk.core.pay.AliPay;
import com.lordavia.opensdk.core.pay.dto.PayInfo;
import com.lordavia.opensdk.core.pay.dto.PayResult;

public class ALiPayService implements AliPay {
    private static final String LOG_TAG = "ALiPayService";

    private Context context;

    public ALiPayService(Context context) {
        this.context = context;
    }

    /**
     * A PayInfo of any other kind, null included, is reported through the already stored callback
     * as an order-info failure, so callers must store the callback before checking.
     */
    private boolean checkInfo(PayInfo payInfo){
        if(payInfo instanceof PayInfo.AliPayInfo){
            return true;
        }
        PayResult result = new PayResult(PayResult.Result.FAILED, PayResult.CODE_ORDER_INFO_ERROR, "支付宝订单信息有误！");
        deliverResult(result);
        return false;
    }

    private PayManager.PayCallback payCallback;

    @Override
    public void payWithSign(PayInfo payInfo, final PayManager.PayCallback callback) {
        // Stored before validation so that a rejected order still reaches this callback.
        this.payCallback = callback;
        if (!checkInfo(payInfo)) return;
        PayInfo.AliPayInfo aliPayInfo = (PayInfo.AliPayInfo) payInfo;
        final Intent intent = new Intent(context, AliPayProcessActivity.class);
        // NEW_TASK lets the activity start even when context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AliPayProcessActivity.EXTRA_SIGN_INFO, aliPayInfo.getOrderInfo());
        context.startActivity(intent);
    }


    @Override
    public void payWithOrder(PayInfo payInfo, PayManager.PayCallback callback) {
        this.payCallback = callback;
        if(!checkInfo(payInfo)) return;
        PayInfo.AliPayInfo aliPayInfo = (PayInfo.AliPayInfo) payInfo;
        final Intent intent = new Intent(context, AliPayProcessActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AliPayProcessActivity.EXTRA_ORDER_INFO, aliPayInfo.getOrderInfo());
        context.startActivity(intent);
    }

    @Override
    public void setAppId(String appId) {
       // 无需appid
    }

    @Override
    public Boolean checkSupport(ILordaviaPay.OperationType operationType) {
        // Purchase is always supported; every other operation answers with queryEnabled, which is
        // true unless setQueryEnabled changed it.
        if(operationType== ILordaviaPay.OperationType.PURCHASE)
            return true;
        return queryEnabled;
    }


    /**
     * Package-private so that AliPayProcessActivity can report. The callback is cleared after one
     * use, so any later result for the same request is dropped.
     */
    void deliverResult(PayResult payResult){
        if(null!=payCallback) {
            payCallback.onResult(payResult);
            payCallback =null;
        }
    }

    private boolean queryEnabled = true;

    /**
     * 设置非购买操作是否受支持
     *
     * @param enable 非购买操作时 checkSupport 的返回值
     */
    public ALiPayService setQueryEnabled(boolean enable) {
        queryEnabled = enable;
        return this;
    }
}
