package com.lordavia.commonui.vip.act;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.common.act.BaseActivity;
import com.lordavia.commonapi.ApiManager;
import com.lordavia.commonui.R;
import com.lordavia.commonui.vip.adapter.VipPriceAdapter;
import com.lordavia.rhythmicprogrammer.utils.Logger;
import com.lordavia.rhythmicprogrammer.utils.ToastUtils;

/**
 * The VIP offers on sale, one to pick, and the payment for it.
 */
public class BeComeVipActivity extends BaseActivity {
    private VipPriceAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_become_vip);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        RecyclerView prices = findViewById(R.id.price_list);
        prices.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new VipPriceAdapter(this);
        prices.setAdapter(adapter);
        ApiManager.getInstance().getVipPrices().subscribe(result -> {
            if (result.getCode() == 0 && result.getData() != null && !result.getData().isEmpty()) {
                adapter.setPrices(result.getData());
            } else {
                ToastUtils.showToast(this, R.string.request_network_error);
            }
        }, error -> {
            Logger.warn("BeComeVipActivity prices onError.", error);
            ToastUtils.showToast(this, R.string.request_network_error);
        });
    }
}
