/*
 * A second client of the app's server. The Retrofit Service declares the POST endpoints,
 * getService builds it once over the account package ApiClient's base URL setting and HTTP client,
 * and the instance methods wrap chosen calls. The call adapter subscribes every call on the io
 * scheduler, and the wrappers deliver results on the main thread; the music library calls first
 * wait for AppTokenLoader's token. A fetched User2 is cached here, and when none is cached one is
 * built from UserAccount's user and the stored VIP status.
 */
package com.lordavia.rhythmicprogrammer.net;

import com.lordavia.commonapi.entiy.QuestionBean;
import com.lordavia.commonapi.entiy.RepairDetail;
import com.lordavia.commonapi.entiy.RepairHistoryBean;
import com.lordavia.commonapi.entiy.ScoreAll;
import com.lordavia.commonapi.entiy.ScoreRule;
import com.lordavia.commonapi.entiy.User2;
import com.lordavia.commonapi.entiy.VipPrice;
import com.lordavia.rhythmicprogrammer.BuildConfig;
import com.lordavia.rhythmicprogrammer.account.AppTokenLoader;
import com.lordavia.rhythmicprogrammer.account.UserAccount;
import com.lordavia.rhythmicprogrammer.entry.AudioStyle;
import com.lordavia.rhythmicprogrammer.entry.LibraryMusic;
import com.lordavia.rhythmicprogrammer.model.http.ResponseResult;
import com.lordavia.rhythmicprogrammer.utils.IntegralUtils;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The newer client of the app's server: scores, the user's VIP state and the online music
 * library. It uses the old
 * client's connection and tokens, and asks the account stack whether a user is logged in.
 */
public class ApiClient {
    private static ApiClient instance;
    /**
     * Static, so it is shared by every caller, and built lazily by getService.
     */
    private static Service service;
    /**
     * Set only through setUser; it is not cleared here on logout, but getUser ignores it while no
     * user is logged in.
     */
    private User2 user;

    /**
     * The paths start with a slash, so Retrofit resolves them against the host of the base URL and
     * drops any path the base URL has. Methods with fields are form-encoded, and the others are
     * sent with an empty body.
     */
    public interface Service {
        @POST("/api/v3/score/rules")
        Observable<ResponseResult<List<ScoreRule>>> getScoreRules();

        @POST("/api/v3/score/all")
        Observable<ResponseResult<ScoreAll>> getScoreAll();

        @FormUrlEncoded
        @POST("/api/v3/score/claim")
        Observable<ResponseResult<String>> claimScore(@Field("rule_id") String ruleId);

        @POST("/api/v3/user/info")
        Observable<ResponseResult<User2>> getUser();

        @POST("/api/v3/music/styles")
        Observable<ResponseResult<List<AudioStyle>>> getAudioStyles();

        @FormUrlEncoded
        @POST("/api/v3/music/list")
        Observable<ResponseResult<List<LibraryMusic>>> getMusicByStyle(@Field("page") int pageIndex, @Field("style") String style);

        @FormUrlEncoded
        @POST("/api/v3/music/search")
        Observable<ResponseResult<List<LibraryMusic>>> searchMusic(@Field("keyword") String keyword);

        @POST("/api/v3/vip/prices")
        Observable<ResponseResult<List<VipPrice>>> getVipPrices();

        @FormUrlEncoded
        @POST("/api/v3/vip/order")
        Observable<ResponseResult<String>> createVipOrder(@Field("price_id") int priceId);

        @FormUrlEncoded
        @POST("/api/v3/repair/create")
        Observable<ResponseResult<RepairHistoryBean>> createRepair(@Field("content") String content);

        @FormUrlEncoded
        @POST("/api/v3/repair/detail")
        Observable<ResponseResult<RepairDetail>> getRepairDetail(@Field("id") int id);

        @FormUrlEncoded
        @POST("/api/v3/repair/add")
        Observable<ResponseResult<RepairDetail>> addRepairRecord(@Field("id") int id, @Field("content") String content, @Field("images") String images);

        @FormUrlEncoded
        @POST("/api/v3/repair/finish")
        Observable<ResponseResult<String>> finishRepair(@Field("id") int id);

        @FormUrlEncoded
        @POST("/api/v3/question/list")
        Observable<ResponseResult<List<QuestionBean>>> getQuestions(@Field("page") int page);
    }

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public static synchronized Service getService() {
        if (service == null) {
            // The SERVER_URL setting, with the build's value as its default, is read only when the
            // service is first built, so a later change to the setting does not reach the cached
            // service.
            service = new Retrofit.Builder()
                    .baseUrl(com.lordavia.rhythmicprogrammer.account.ApiClient.setting("SERVER_URL", BuildConfig.SERVER_URL))
                    .client(com.lordavia.rhythmicprogrammer.account.ApiClient.getInstance().getHttpClient())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(Service.class);
        }
        return service;
    }

    public boolean isLoggedIn() {
        return UserAccount.getInstance().getUser() != null;
    }

    /**
     * The logged-in user: the last one fetched from the server, else the account stack's user
     * with its VIP state; null when logged out.
     */
    public User2 getUser() {
        if (!isLoggedIn()) {
            return null;
        }
        // A fetched user takes priority. Otherwise a new User2 is built on each call, and its vip
        // flag is true only when IntegralUtils reports VIP_VALID.
        return user != null ? user : new User2(UserAccount.getInstance().getUser(),
                IntegralUtils.getVipStatus() == IntegralUtils.VipStatus.VIP_VALID);
    }

    public void setUser(User2 user) {
        this.user = user;
    }

    public boolean isVip() {
        // False while logged out, because getUser then returns null.
        return getUser() != null && getUser().isVip();
    }

    public Observable<ResponseResult<ScoreAll>> getScoreAll() {
        // Unlike the music calls, this has no app token step; only the delivery thread changes.
        return getService().getScoreAll().observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ResponseResult<String>> claimScore(String ruleId) {
        return getService().claimScore(ruleId).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ResponseResult<List<AudioStyle>>> getAudioStyles() {
        // flatMap makes the request only after the token arrives. The lambda ignores the token
        // value, and a failure to get the token ends the stream before any request is sent.
        return AppTokenLoader.getInstance().getToken().flatMap(token -> getService().getAudioStyles())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * One page of a style's tracks; pageIndex counts from 0.
     */
    public Observable<ResponseResult<List<LibraryMusic>>> getMusicByStyle(int pageIndex, String style) {
        // The index goes out unchanged as the form field page, so 0 asks for the first page.
        return AppTokenLoader.getInstance().getToken().flatMap(token -> getService().getMusicByStyle(pageIndex, style))
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ResponseResult<List<LibraryMusic>>> searchMusic(String keyword) {
        // The keyword goes out as the form field keyword, and form encoding escapes spaces and
        // non-ASCII text.
        return AppTokenLoader.getInstance().getToken().flatMap(token -> getService().searchMusic(keyword))
                .observeOn(AndroidSchedulers.mainThread());
    }
}
