/*
 * Lists the VIP offers in a horizontal row and pays for the selected one. The pay button first
 * creates an order on the server, then passes the order data to the Alipay service. The payment
 * result opens the success or failure screen, and this screen closes.
 */
package com.lordavia.commonui.vip.act;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.common.act.BaseActivity;
import com.lordavia.commonapi.ApiManager;
import com.lordavia.commonapi.entiy.VipPrice;
import com.lordavia.commonui.R;
import com.lordavia.commonui.vip.adapter.VipPriceAdapter;
import com.lordavia.opensdk.core.pay.PayManager;
import com.lordavia.opensdk.core.pay.PayMode;
import com.lordavia.opensdk.core.pay.dto.PayInfo;
import com.lordavia.opensdk.core.pay.dto.PayResult;
import com.lordavia.rhythmicprogrammer.utils.Logger;
import com.lordavia.rhythmicprogrammer.utils.ToastUtils;

/**
 * The VIP offers on sale, one to pick, and its payment through Alipay.
 */
public class BeComeVipActivity extends BaseActivity {
    private VipPriceAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_become_vip);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        RecyclerView prices = findViewById(R.id.price_list);
        // Horizontal, so the offers sit side by side in one row.
        prices.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new VipPriceAdapter(this);
        prices.setAdapter(adapter);
        ApiManager.getInstance().getVipPrices().subscribe(result -> {
            // An empty or missing list is treated like a failure, since there would be nothing to
            // buy.
            if (result.getCode() == 0 && result.getData() != null && !result.getData().isEmpty()) {
                adapter.setPrices(result.getData());
            } else {
                ToastUtils.showToast(this, R.string.request_network_error);
            }
        }, error -> {
            Logger.warn("BeComeVipActivity prices onError.", error);
            ToastUtils.showToast(this, R.string.request_network_error);
        });
        // The selection is read when the button is tapped, so the latest pick is the one paid for.
        findViewById(R.id.pay).setOnClickListener(v -> pay(adapter.getSelectedPrice()));
    }

    /**
     * Orders the offer on the server and pays it with Alipay; the result screen follows.
     */
    private void pay(VipPrice price) {
        // A null selection does nothing, and no order is created.
        if (price == null) {
            return;
        }
        // The server order comes first, and its data is what Alipay is given.
        ApiManager.getInstance().createVipOrder(price.getId()).subscribe(order -> {
            // A nonzero code stops here with the server's message, so no payment starts.
            if (order.getCode() != 0) {
                ToastUtils.showToast(this, order.getMsg());
                return;
            }
            PayManager.getInstance().getPayService(PayMode.Mode.ALI_PAY).payWithOrder(new PayInfo.AliPayInfo(order.getData()), result -> {
                if (result.getResult() == PayResult.Result.SUCCESS) {
                    // Uses the price captured when pay was called, so the days shown match the
                    // offer that was bought.
                    startActivity(new Intent(this, BuyVipSuccessActivity.class).putExtra(BuyVipSuccessActivity.EXTRA_BUY_DAYS, price.getDays()));
                } else {
                    // Any result other than SUCCESS counts as a failure, and its message is passed
                    // on for display.
                    startActivity(new Intent(this, BuyVipFailedActivity.class).putExtra(BuyVipFailedActivity.EXTRA_PAYRESULT, result.getMsg()));
                }
                // Closes in both outcomes, so back from the result screen does not return to the
                // offers.
                finish();
            });
        }, error -> {
            Logger.warn("BeComeVipActivity order onError.", error);
            ToastUtils.showToast(this, R.string.request_network_error);
        });
    }
}
