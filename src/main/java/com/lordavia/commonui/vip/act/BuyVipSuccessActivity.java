/*
 * Shows the membership purchase success screen and refreshes it from the server's view of the
 * user. onCreate inflates the layout and sets a provisional title from the cached VIP flag. It
 * then fetches the user asynchronously to replace that title, show the expiry date and choose a
 * tip. onResume tries to report the integral reward through UIKitConfig, and the integralSent flag
 * limits this to once per instance. Close finishes the activity, and feedback opens
 * NewFeedBackActivity.
 */
package com.lordavia.commonui.vip.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lordavia.rhythmicprogrammer.model.http.ResponseResult;
import com.lordavia.commonapi.entiy.User2;
import com.lordavia.commonapi.ApiManager;
import com.lordavia.commonapi.util.LogUtil;
import com.lordavia.commonui.CommonBaseActivity;
import com.lordavia.commonui.R;
import com.lordavia.commonui.UIKitConfig;
import com.lordavia.commonui.feedback.NewFeedBackActivity;
import com.lordavia.commonui.util.DateUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 购买会员：支付成功页
 */
public class BuyVipSuccessActivity extends CommonBaseActivity implements View.OnClickListener {

    /**
     * 购买的天数
     */
    public static final String EXTRA_BUY_DAYS = "EXTRA_BUY_DAYS";
    /**
     * 购买的月份数目
     */
    public static final String EXTRA_BUY_MONTH = "EXTRA_BUY_MONTH";
    public static final String EXTRA_BUY_STORAGE = "EXTRA_BUY_STORAGE";
    public static final String EXTRA_PRIVILEGES = "EXTRA_PRIVILEGES";

    private TextView vipSuccessTip;
    private TextView tipTv;
    private TextView expireTv;
    private int integralCount;
    private TextView integralTv;


    /**
     * Returns the storage extra up to its first hyphen, so "a-b" gives "a", and a value without a
     * hyphen comes back whole. The extra must be present, because contains is called on it
     * directly.
     */
    private String getBuyStorage() {
        String storages = getIntent().getStringExtra(EXTRA_BUY_STORAGE);
        // 只取分隔符前的部分
        if (storages.contains("-"))
            storages = storages.split("-")[0];
        return storages;
    }

    private TextView spareTv;

    private void initViews() {
        findViewById(R.id.feedback).setOnClickListener(this);
        findViewById(R.id.close_iv).setOnClickListener(this);
        vipSuccessTip = findViewById(R.id.vip_success_tip);
        tipTv = findViewById(R.id.tip_2);
        expireTv = findViewById(R.id.vip_expire);
        integralTv = findViewById(R.id.send_integral_tv);
        // The title is a first guess from the cached VIP state, and loadUserInfo overwrites it
        // once fresh user data arrives.
        if (ApiManager.getInstance().isVip()) {
            vipSuccessTip.setText(R.string.vip_renew_success);
        } else {
            vipSuccessTip.setText(R.string.vip_success);
        }

        // The reward line is filled only when the count is positive and the layout has that view;
        // otherwise the layout's own text stays.
        if (integralCount > 0) {
            if (integralTv != null) {
                integralTv.setText(getString(R.string.integral_success_tip_desc, String
                        .valueOf(integralCount)));
            }
        }

    }

    /**
     * Without a login no request is made, and the provisional texts set by initViews remain.
     */
    private void loadUserInfo() {
        if (!ApiManager.getInstance().isLoggedIn())
            return;
        ApiManager.getInstance().fetchUser()
                .subscribe(new Observer<ResponseResult<User2>>() {
                    @Override
                    public void onNext(ResponseResult<User2> result) {
                        // Only code 0 counts as success; any other code leaves the screen as it
                        // is.
                        if (result.getCode() == 0) {
                            // The previous user is read before setUser replaces it, so the title
                            // reflects whether the account was already a member before this
                            // purchase.
                            User2 preUser = ApiManager.getInstance().getUser();
                            final User2 user = result.getData();
                            ApiManager.getInstance().setUser(user);
                            if (preUser != null && preUser.isVip()) {//原来就是会员

                                vipSuccessTip.setText(R.string.vip_renew_success);
                            } else {
                                vipSuccessTip.setText(R.string.vip_success);
                            }
                            String timeDesc = "";
                            // A negative valid_days leaves timeDesc empty, which takes the
                            // permanent-membership branch below; an empty formatted date takes the
                            // same branch.
                            if (user.getValid_days() >= 0) {
                                timeDesc = DateUtils.formatDate(user.getExpired_at());
                            }
                            if (!TextUtils.isEmpty(timeDesc)) {
                                expireTv.setText(getString(R.string.vip_expire_time, timeDesc));
                                tipTv.setVisibility(View.VISIBLE);
                                // Bit 1 set with bit 2 clear selects tip 3. For example, status 1
                                // gives tip 3, while 0, 2 and 3 give tip 2.
                                if ((user.getSubscribe_status() & 1) != 0 &&
                                        (user.getSubscribe_status() & 2) == 0) {
                                    tipTv.setText(R.string.vip_success_tip_3);
                                } else {
                                    tipTv.setText(R.string.vip_success_tip_2);
                                }
                            } else {
                                expireTv.setText(R.string.vip_permanent_expire);
                                tipTv.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed fetch closes the screen unless it is already finishing or
                        // destroyed, and the error is logged either way.
                        if (!isFinishingOrDestroyed(BuyVipSuccessActivity.this))
                            finish();
                        LogUtil.error("SuperActivity getUser onError.", e);

                    }

                    @Override
                    public void onComplete() {
                        LogUtil.debug("SuperActivity getUser onSubscribe.");
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        LogUtil.debug("SuperActivity getUser onSubscribe.");
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close_iv){
            this.finish();
        } else if(v.getId() == R.id.feedback){
           this.startActivity(new Intent(BuyVipSuccessActivity.this, NewFeedBackActivity.class));
        }
    }

    /**
     * Limits the reward report to once per instance, even though onResume runs each time the
     * screen returns.
     */
    private boolean integralSent = false;

    private void reportIntegral() {
        if (integralSent)
            return;
        if (integralCount <= 0)
            return;
        UIKitConfig.getInstance().reportIntegral(String.valueOf(integralCount));
        integralSent = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_vip_success);
        readBuyMonth();
        initViews();
        // Runs after initViews because its callback writes to the view fields that initViews
        // assigns.
        loadUserInfo();
    }


    /**
     * 读取购买的月份
     */
    private void readBuyMonth() {
        Intent intent = getIntent();
        intent.getIntExtra(EXTRA_BUY_MONTH, 0);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Each resume tries the report, and reportIntegral returns early after the first report or
        // when there is no positive count.
        reportIntegral();
    }
}
