/*
 * Wraps the configuration HTTP service in RxJava Observables for file download, app config,
 * discounts, OAID configuration updates and discount redemption. The constructor picks the staging
 * or production base address from whether the app channel contains "Alpha". Each request runs on
 * Schedulers.io() and delivers on the Android main thread. The config, discount and OAID calls
 * share a transformer that retries once after a token refresh on an invalid-app-token error and
 * enforces a 30-second timeout.
 */
package com.lordavia.commonapi;

import android.app.Activity;

import com.lordavia.commonapi.entiy.Config;
import com.lordavia.commonapi.entiy.Discount;
import com.lordavia.commonapi.entiy.DiscountRequest;
import com.lordavia.rhythmicprogrammer.model.http.ResponseResult;
import com.lordavia.commonapi.entiy.UpdateOaidConfigResult;
import com.lordavia.commonapi.util.LogUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class ConfigAPi {
    private final ConfigHttpService http;

    public ConfigAPi(Activity context) {
        // Only the application context is passed on, not the Activity. A channel such as
        // "Alpha-test" selects the staging host, and any channel without "Alpha" selects
        // production.
        http = new ConfigHttpService(context.getApplicationContext(),ApiManager.getAppManager().getAppInfo().getChannel().contains("Alpha") ? "https://staging-config.example/" : "https://config.example/");
    }

    /**
     * Emits the body once and completes on HTTP 200 with a non-null body. Any other status, for
     * example 404, fails with a "download error" Throwable. The timeout runs until the body is
     * emitted, so reading the body afterwards is not timed by it.
     */
    public Observable<ResponseBody> downloadFile(final String downloadUrl) {
        return Observable.create(new ObservableOnSubscribe<ResponseBody>() {
            @Override
            public void subscribe(ObservableEmitter<ResponseBody> emitter) throws Exception {
                // execute() blocks, which is why the call sits inside subscribe and runs on the
                // Schedulers.io() scheduler instead of the caller's thread.
                Response<ResponseBody> responseBodyResponse = http.getDownloadInterface().downloadFile(downloadUrl).execute();
                // body() is checked as well, because a 200 response can still come without a body.
                if (responseBodyResponse.code() == 200 && responseBodyResponse.body() != null) {
                    emitter.onNext(responseBodyResponse.body());
                    emitter.onComplete();
                } else {
                    emitter.onError(new Throwable("download error"));
                }

            }
        }).subscribeOn(Schedulers.io())
                .timeout(30, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ResponseResult<Config>> getConfig(int applicationId) {
        return http.getCommonInterface().getConfig(applicationId)
                .compose(requestTransformerNetWork());
    }

    public Observable<ResponseResult<Discount>> getDiscount(String repTiming) {
        // The request reflects the user manager's current VIP state: VIP users send their expiry
        // time, and everyone else sends null.
        DiscountRequest discount = new DiscountRequest();
        discount.setVip(ApiManager.getUserManager().isVip());
        if (ApiManager.getUserManager().isVip()) {
            discount.setVipExpire(ApiManager.getUserManager().getUserInfo().getExpired_at());
        } else {
            discount.setVipExpire(null);
        }
        discount.setRepTiming(repTiming);
        discount.setRecord();
        return http.getCommonInterface().getDiscount(discount)
                .compose(requestTransformerNetWork());

    }

    public Observable<ResponseResult<UpdateOaidConfigResult>> updateOaidConfig(int oaidType) {
        // Sends the app's own applicationId alongside the caller's oaidType.
        return http.getCommonInterface().updateOaidConfig(oaidType,ApiManager.getAppManager().getAppInfo().getApplicationId())
                .compose(requestTransformerNetWork());
    }

    public Observable<ResponseResult<String>> useDiscount(String userId, String discountId) {
        return http.getCommonInterface().useDiscount(userId,discountId)
                .compose(requestTransformerNetWork());
    }

    /**
     * Only moves work to Schedulers.io() and results to the main thread. It adds no retry and no
     * timeout, unlike the private network transformer.
     */
    public static <T> ObservableTransformer<T, T> requestTransformer() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    // Retries once after refreshing the app token when the server rejects it.
    private static <T> ObservableTransformer<T, T> requestTransformerNetWork() {
        // The timeout sits after retryWhen, so its 30 seconds cover the first attempt, the token
        // refresh and the retry together.
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // retryWhen resubscribes to upstream each time the Observable returned for an
                // error emits, and it ends the stream when that Observable errors.
                return upstream.retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
                            // The counter belongs to this Function, which is created once per
                            // compose call. Repeated subscriptions to the same returned Observable
                            // share it.
                            private int retryCount = 0;

                            @Override
                            public ObservableSource<?> apply(Observable<Throwable> throwableFlowable) throws Exception {
                                return throwableFlowable.flatMap(new Function<Throwable, ObservableSource<?>>() {
                                    @Override
                                    public ObservableSource<?> apply(Throwable throwable) throws Exception {
                                        LogUtil.d("发生错误=", throwable);
                                        // Trace: the first InvalidAppTokenException sees 0, raises
                                        // the count to 1 and resubscribes after the refresh. Any
                                        // later error then sees 1 and fails with a new Throwable
                                        // that replaces the original, whatever its kind.
                                        if (retryCount > 0) {
                                            return Observable.error(new Throwable("重试次数达到最大"));
                                        } else if (throwable instanceof ResponseResult.InvalidAppTokenException) {
                                            retryCount++;
                                            // Upstream is resubscribed only when refreshToken
                                            // emits. If the refresh errors, that error ends the
                                            // request.
                                            return TokenRefresher.getInstance().refreshToken();
                                        } else {
                                            // Errors other than an invalid token pass straight
                                            // through with no retry.
                                            return Observable.error(throwable);
                                        }
                                    }
                                });
                            }

                        }
                ).subscribeOn(Schedulers.io())
                        .timeout(30, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * Applies the same single token-refresh retry as the network transformer but adds no scheduler
     * switch and no timeout, so the request runs on whichever thread subscribes.
     */
    private static <T> ObservableTransformer<T, T> requestTransformerNetWorkSync() {
        return upstream -> upstream.retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
                    private int retryCount = 0;

                    @Override
                    public ObservableSource<?> apply(Observable<Throwable> throwableFlowable) throws Exception {
                        return throwableFlowable.flatMap(new Function<Throwable, ObservableSource<?>>() {
                            @Override
                            public ObservableSource<?> apply(Throwable throwable) throws Exception {
                                LogUtil.v("发生错误=", throwable);
                                // As in the network transformer, this counter is per compose call,
                                // so only one refresh-and-retry happens for each composed
                                // Observable.
                                if (retryCount > 0) {
                                    return Observable.error(new Throwable("重试次数达到最大"));
                                } else if (throwable instanceof ResponseResult.InvalidAppTokenException) {
                                    retryCount++;
                                    return TokenRefresher.getInstance().refreshToken();
                                } else {
                                    return Observable.error(throwable);
                                }
                            }
                        });
                    }

                }
        );
    }
}
