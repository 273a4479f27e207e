/*
 * Loads the app token from the server, stores it in preferences under KEY_APP_TOKEN, and shares
 * one in-flight request among concurrent callers. loadToken uses the requesting flag so that at
 * most one request runs at a time, and callers during that window get the same AsyncSubject.
 * getStoredToken reads only the preference, so ApiRepository sees a new token only after doOnNext
 * has written it.
 */
package com.lordavia.rhythmicprogrammer.account;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.functions.Function;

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
    /**
     * Cleared by both doOnNext and doOnError, so a failed request does not block the next load.
     */
    private AtomicBoolean requesting = new AtomicBoolean(false);//是否正在请求，保证只有一次请求
    private io.reactivex.subjects.AsyncSubject<String> tokenSubject;//标记当前请求的信息，主要用于订阅相应的事件
    private Observable<String> tokenObservable;//Token请求的源

    private AppTokenLoader() {
    }

    public static synchronized AppTokenLoader getInstance() {
        if (instance == null) {
            instance = new AppTokenLoader();
        }
        return instance;
    }

    public Observable<String> getTokenForced() {
        return loadToken(true);
    }

    public Observable<String> getToken() {
        return loadToken(false);
    }

    public String getStoredToken() {
        return PreferenceHelper.getInstance().getString("KEY_APP_TOKEN");
    }

    //请求过程中再次调用时不重新请求，返回同一个Subject
    private Observable<String> loadToken(boolean force) {
        // compareAndSet makes the check and the claim one atomic step, so when several threads
        // call at once only one gets true and starts a request.
        if (requesting.compareAndSet(false, true)) {
            Logger.debug("AppTokenLoader没有请求，发起一次新的Token请求");
            fetchTokenFromServer(force);
        } else {
            Logger.debug("AppTokenLoader已经有请求，直接返回等待");
        }
        return tokenSubject;
    }

    //token request process.
    private void fetchTokenFromServer(boolean force) {
        // A new subject per request. An AsyncSubject emits only its last value and only on
        // completion, then replays that to later subscribers, so nobody sees a token before the
        // request finishes.
        tokenSubject = io.reactivex.subjects.AsyncSubject.create();
        tokenObservable = ApiClient.getInstance().getApiService().getAuthToken(ApiRepository.appKey, ApiRepository.emptyString)
                .map(new Function<ResponseResult<String>, String>() {
                    @Override
                    public String apply(ResponseResult<String> appTokenRes) throws Exception {
                        return appTokenRes.getData();
                    }
                })
                .doOnNext(new io.reactivex.functions.Consumer<String>() {
                    @Override
                    public void accept(String appToken) throws Exception {
                        Logger.debug("");
                        PreferenceHelper.getInstance().putString("KEY_APP_TOKEN", appToken);
                        // Cleared before the subject completes, so a caller arriving after this
                        // point starts a new request instead of joining this one.
                        requesting.set(false);
                    }
                })
                .doOnError(new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.warn("get Token error", throwable);
                        requesting.set(false);
                    }
                })
                .doOnComplete(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        Logger.debug("doOnComplete");
                    }
                });
        // Only forced loads move the request to the io scheduler; otherwise the subscription below
        // starts on the calling thread.
        if (force) {
            tokenObservable = tokenObservable.subscribeOn(io.reactivex.schedulers.Schedulers.io());
        }
        //监听请求
        tokenObservable.subscribe(tokenSubject);
    }
}
