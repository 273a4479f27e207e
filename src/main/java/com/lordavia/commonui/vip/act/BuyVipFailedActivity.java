/*
 * Shows the screen for a failed membership payment. onCreate inflates the layout, then wires the
 * views and fills the failure reason from the launching intent's EXTRA_PAYRESULT string. Tapping
 * the close icon finishes the activity, and tapping the feedback text hands off to FeedbackHelper.
 */
package com.lordavia.commonui.vip.act;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lordavia.commonui.CommonBaseActivity;
import com.lordavia.commonui.FeedbackHelper;
import com.lordavia.commonui.R;

/**
 * 购买会员：支付失败页
 */
public class BuyVipFailedActivity extends CommonBaseActivity implements View.OnClickListener {
    /**
     * 支付返回结果
     */
    public static final String EXTRA_PAYRESULT = "EXTRA_PAYRESULT";

    private TextView payErrorTv;

    private void initViews() {
        TextView feedbackTv = findViewById(R.id.feedback);
        // The message resource is parsed as HTML, so any markup in it renders as styled text.
        feedbackTv.setText(Html.fromHtml(getString(R.string.buy_failed_error_msg)));
        feedbackTv.setOnClickListener(this);
        findViewById(R.id.close_iv).setOnClickListener(this);
        TextView payErrorReasonTv = findViewById(R.id.pay_error_reason_tv);
        String payResult = getIntent().getStringExtra(EXTRA_PAYRESULT);
        // A missing or empty extra falls back to the unknown label, so the reason line is never
        // formatted with null.
        if (TextUtils.isEmpty(payResult)) {
            payResult = getString(R.string.unknown);
        }
        payErrorReasonTv.setText(getString(R.string.pay_error_reason, payResult));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close_iv) {
            this.finish();
        } else if (v.getId() == R.id.feedback) {
            FeedbackHelper.startFeedback(BuyVipFailedActivity.this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_vip_failed);
        // initViews must come after setContentView, because findViewById finds nothing before the
        // layout is set.
        initViews();
    }
}
