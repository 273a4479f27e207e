/*
 * Carries out one Alipay payment for ALiPayService, reports the result through deliverResult, then
 * finishes. onCreate picks the flow from the launching intent. An order string goes to the SDK's
 * PayTask on a background thread, and its result map returns to the main thread through
 * resultHandler. A sign string is instead sent to the Alipay app through a URI, and the activity
 * result that comes back is turned into a payment result after a delay. With neither extra the
 * activity finishes without reporting anything.
 */
package com.lordavia.opensdk.ali;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.lordavia.opensdk.core.pay.PayManager;
import com.lordavia.opensdk.core.pay.PayMode;
import com.lordavia.opensdk.core.pay.dto.PayResult;
import com.lordavia.opensdk.core.ui.BaseProcessActivity;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class AliPayProcessActivity extends BaseProcessActivity {
    private static final String LOG_TAG = "AliPayProcessActivity";
    public static final String EXTRA_ORDER_INFO = "EXTRA_ORDER_INFO";
    public static final String EXTRA_SIGN_INFO = "EXTRA_SIGN_INFO";
    private static final int MSG_PAY_RESULT = 1;
    private String payInfo;
    private ALiPayService payService;


    private void showPayUnsupported() {
        Toast.makeText(this, com.lordavia.opensdk.core.R.string.not_support_pay_huawei, Toast.LENGTH_SHORT).show();
        finish();
    }

    private PayResultHandler resultHandler;

    private void payWithOrderInfo() {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(AliPayProcessActivity.this);
                // payV2 blocks until the payment ends, so it runs on its own thread. payInfo was
                // set in onCreate before this thread started.
                Map<String, String> result = alipay.payV2(payInfo, false);

                // The result map goes back to the main thread as a message, and PayResultHandler
                // delivers it there.
                Message msg = resultHandler.obtainMessage(MSG_PAY_RESULT);
                msg.obj = result;
                msg.sendToTarget();
            }
        };

        // 在新线程中调用 payV2
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void launchAlipayScheme() {
        try {
            // The sign string is URL-encoded as UTF-8 into the sign_params query of a fixed scheme
            // URI.
            String scheme = "alipays://platformapi/startapp?appId=60000157" +
                    "&appClearTop=false&startMultApp=YES" +
                    "&sign_params=" + URLEncoder.encode(new String(payInfo.getBytes(), StandardCharsets.UTF_8), "UTF-8");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
            // The request code 0x100 is matched in onActivityResult.
            startActivityForResult(intent, 0x100);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // If encoding fails, a failure is reported with the sign string as its message.
            PayResult payResult = new PayResult(PayResult.Result.FAILED, PayResult.CODE_PAY_FAIL, payInfo);
            payService.deliverResult(payResult);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0x100 ) {
            //需要处理支付完成后的动作
            resultHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Only Alipay's OK counts as paid.
                    PayResult payResult = resultCode == RESULT_OK
                            ? new PayResult(PayResult.Result.SUCCESS, PayResult.CODE_SUCCESS, payInfo)
                            : new PayResult(PayResult.Result.FAILED, PayResult.CODE_PAY_FAIL, payInfo);
                    payService.deliverResult(payResult);
                    finish();
                }
            },3000);
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the service registered for ALI_PAY to be an ALiPayService; any other
        // type throws here.
        payService = (ALiPayService) PayManager.getInstance().getPayService(PayMode.Mode.ALI_PAY);
        // Created before either flow starts, because both flows post to it.
        resultHandler = new PayResultHandler(this);
        // The order extra is checked first, so if both extras are present the order flow wins.
        payInfo = getIntent().getStringExtra(EXTRA_ORDER_INFO);
        if (null != payInfo) {
            payWithOrderInfo();
        } else {
            payInfo = getIntent().getStringExtra(EXTRA_SIGN_INFO);
            if (null != payInfo) {
                launchAlipayScheme();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Holds the activity weakly, so a result that arrives after the activity is collected or
     * destroyed is dropped without reporting.
     */
    private static class PayResultHandler extends Handler {
        private final WeakReference<AliPayProcessActivity> activityRef;

        private PayResultHandler(AliPayProcessActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AliPayProcessActivity activity = activityRef.get();
            if (null != activity && !activity.isDestroyed()) {
                switch (msg.what) {
                    case MSG_PAY_RESULT:
                        AliPayResult aliPayResult = new AliPayResult((Map<String, String>) msg.obj);
                        String memo = aliPayResult.getMemo();
                        PayResult payResult;
                        // Only a resultStatus equal to "9000" is a success; any other value, null
                        // included, is a failure. Either way the memo becomes the message.
                        if (TextUtils.equals(aliPayResult.getResultStatus(), "9000")) {
                            payResult = new PayResult(PayResult.Result.SUCCESS, PayResult.CODE_SUCCESS, memo);
                        } else {
                            payResult = new PayResult(PayResult.Result.FAILED, PayResult.CODE_PAY_FAIL, memo);
                        }
                        activity.payService.deliverResult(payResult);
                        activity.finish();
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
