package com.lordavia.commonapi;

import android.content.Context;

import com.lordavia.common.MyApp;
import com.lordavia.commonapi.entiy.VipPrice;
import com.lordavia.rhythmicprogrammer.account.AppTokenLoader;
import com.lordavia.rhythmicprogrammer.model.http.ResponseResult;
import com.lordavia.rhythmicprogrammer.net.ApiClient;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The new-stack facade of the app's services.
 */
public class ApiManager {
    private static ApiManager instance;

    public static synchronized ApiManager getInstance() {
        if (instance == null) {
            instance = new ApiManager();
        }
        return instance;
    }

    public Context getContext() {
        return MyApp.getContext();
    }

    /**
     * The VIP offers on sale.
     */
    public Observable<ResponseResult<List<VipPrice>>> getVipPrices() {
        return AppTokenLoader.getInstance().getToken().flatMap(token -> ApiClient.getService().getVipPrices())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
