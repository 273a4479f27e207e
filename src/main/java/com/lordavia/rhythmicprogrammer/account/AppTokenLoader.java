package com.lordavia.rhythmicprogrammer.account;

import c.b.b0;
import c.b.i0;
import c.b.x0.o;

import com.lordavia.rhythmicprogrammer.model.http.ResponseResult;
import com.lordavia.rhythmicprogrammer.utils.Logger;
import com.lordavia.rhythmicprogrammer.utils.PreferenceHelper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 获取App Token
 * 请求过程中多次调用返回同一个Subject
 * Token将缓存在本地
 */
public class AppTokenLoader {

    private static final String emptyString = "";
    private static AppTokenLoader instance;
    private AtomicBoolean requesting = new AtomicBoolean(false);//是否正在请求，保证只有一次请求
    private c.b.f1.e_2<String> tokenSubject;//标记当前请求的信息，主要用于订阅相应的事件
    private b0<String> tokenObservable;//Token请求的源

    private AppTokenLoader() {
    }

    public static synchronized AppTokenLoader getInstance() {
        if (instance == null) {
            instance = new AppTokenLoader();
        }
        return instance;
    }

    public b0<String> getTokenForced() {
        return loadToken(true);
    }

    public b0<String> getToken() {
        return loadToken(false);
    }

    public String getStoredToken() {
        return PreferenceHelper.getInstance().getString("KEY_APP_TOKEN");
    }

    //请求过程中再次调用时不重新请求，返回同一个Subject
    private b0<String> loadToken(boolean force) {
        if (requesting.compareAndSet(false, true)) {
            Logger.debug("AppTokenLoader没有请求，发起一次新的Token请求");
            fetchTokenFromServer(Boolean.valueOf(force));
        } else {
            Logger.debug("AppTokenLoader已经有请求，直接返回等待");
        }
        return tokenSubject;
    }

    //token request process.
    private void fetchTokenFromServer(Boolean force) {
        tokenSubject = c.b.f1.e_2.W();
        tokenObservable = ApiClient.getInstance().getApiService().getAppToken(ApiRepository.appKey, ApiRepository.emptyString)
                .u(new o<ResponseResult<String>, String>() {
                    @Override
                    public String apply(ResponseResult<String> appTokenRes) throws Exception {
                        return appTokenRes.getData();
                    }
                })
                .f(new c.b.x0.g_2<String>() {
                    @Override
                    public void accept(String appToken) throws Exception {
                        Logger.debug("");
                        PreferenceHelper.getInstance().putString2("KEY_APP_TOKEN", appToken);
                        requesting.set(false);
                    }
                })
                .e(new c.b.x0.g_2<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.warn("get Token error", throwable);
                        requesting.set(false);
                    }
                })
                .c(new c.b.x0.a_2() {
                    @Override
                    public void run() throws Exception {
                        Logger.debug("doOnComplete");
                    }
                });
        if (force) {
            tokenObservable = tokenObservable.c(c.b.e1.b_2.b());
        }
        //监听请求
        tokenObservable.a((i0<String>) tokenSubject);
    }
}
