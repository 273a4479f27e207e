/*
 * Singleton facade that forwards login, user and VIP state to the account stack's ApiClient and
 * UserAccount, and exposes network calls as Observables. Most calls observe on the Android main
 * thread, so subscribers can update views directly; only refreshUser subscribes here. The VIP
 * prices and the question list first wait for AppTokenLoader and only then request. The repair,
 * question and environment helpers are single instances held in static fields.
 */
package com.lordavia.commonapi;

import android.app.Activity;
import android.content.Context;

import com.lordavia.common.MyApp;
import com.lordavia.commonapi.entiy.QuestionBean;
import com.lordavia.commonapi.entiy.RepairDetail;
import com.lordavia.commonapi.entiy.RepairHistoryBean;
import com.lordavia.commonapi.entiy.User2;
import com.lordavia.commonapi.entiy.VipPrice;
import com.lordavia.commonapi.entiy.LoginingInfo;
import com.lordavia.rhythmicprogrammer.account.ApiRepository;
import com.lordavia.rhythmicprogrammer.account.AppTokenLoader;
import com.lordavia.rhythmicprogrammer.account.UserAccount;
import com.lordavia.rhythmicprogrammer.model.UserAndVipTime;
import com.lordavia.rhythmicprogrammer.model.http.ResponseResult;
import com.lordavia.rhythmicprogrammer.net.ApiClient;

import java.util.List;
import java.util.UUID;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The new-stack facade of the app's services. The user and the VIP state are the account
 * stack's, through rhythmicprogrammer.net.ApiClient.
 */
public class ApiManager {
    /**
     * Created lazily under the class lock, while the nested services below are created eagerly at
     * class load.
     */
    private static ApiManager instance;
    private static final RepairService REPAIR_SERVICE = new RepairService();
    private static final QuestionService QUESTION_SERVICE = new QuestionService();
    private static final Environment ENVIRONMENT = new Environment();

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
     * Login and VIP state are read from ApiClient on every call and never cached here.
     */
    public boolean isLoggedIn() {
        return ApiClient.getInstance().isLoggedIn();
    }

    public boolean isVip() {
        return ApiClient.getInstance().isVip();
    }

    public User2 getUser() {
        return ApiClient.getInstance().getUser();
    }

    public void setUser(User2 user) {
        ApiClient.getInstance().setUser(user);
    }

    public void saveUser(User2 user) {
        // Only delegates to setUser.
        setUser(user);
    }

    /**
     * Updates the profile through the account stack; the reply carries the user as this stack
     * sees it.
     */
    public Observable<ResponseResult<User2>> updateUser(String token, Object unused, String name, String icon, int sex, String email) {
        // Arguments are reordered for the account stack as icon, name, email, sex, then null;
        // token and the second argument are not passed on.
        return UserAccount.getInstance().updateUserInfo(icon, name, email, sex, null).map(result -> {
            // The reply keeps the account result's code; its data stays null when that result has
            // none.
            ResponseResult<User2> reply = new ResponseResult<>(result.getCode());
            if (result.getData() != null) {
                // The VIP flag is read from ApiClient when the reply is mapped, not taken from the
                // reply.
                reply.setData(new User2(result.getData(), isVip()));
            }
            return reply;
        });
    }

    public Observable<ResponseResult<String>> sendBindEmail(String email) {
        // The device language goes with the request.
        return UserAccount.getInstance().bindEmail(email, com.lordavia.rhythmicprogrammer.utils.DeviceInfo.getLanguage());
    }

    /**
     * Fetches the user again and keeps it.
     */
    public void refreshUser() {
        // Only a reply with code 0 replaces the stored user; other codes are ignored and errors
        // are only logged.
        fetchUser().subscribe(result -> {
            if (result.getCode() == 0) {
                setUser(result.getData());
            }
        }, error -> com.lordavia.commonapi.util.LogUtil.error("refreshUser error.", error));
    }

    /**
     * Signs in with an e-mail and password through the account stack, which keeps the user.
     */
    public Observable<ResponseResult<UserAndVipTime>> login(Activity activity, LoginingInfo info) {
        // The activity is not used; only the account and password are sent.
        return ApiRepository.getInstance().login(info.getAccount(), info.getPassword());
    }

    /**
     * The user as the server has it now; getUser keeps the earlier copy until setUser.
     */
    public Observable<ResponseResult<User2>> fetchUser() {
        // Delivers on the main thread and stores nothing; call setUser to keep the result.
        return ApiClient.getService().getUser().observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The VIP offers on sale.
     */
    public Observable<ResponseResult<List<VipPrice>>> getVipPrices() {
        // The token value is not passed to the request; waiting for it only makes the call follow
        // the token load.
        return AppTokenLoader.getInstance().getToken().flatMap(token -> ApiClient.getService().getVipPrices())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * An Alipay order string for the offer, to pay through opensdk.
     */
    public Observable<ResponseResult<String>> createVipOrder(int priceId) {
        // Unlike getVipPrices, this does not wait for the app token.
        return ApiClient.getService().createVipOrder(priceId).observeOn(AndroidSchedulers.mainThread());
    }

    public static RepairService getRepairService() {
        return REPAIR_SERVICE;
    }

    public static QuestionService getQuestionService() {
        return QUESTION_SERVICE;
    }

    public static Environment getEnvironment() {
        return ENVIRONMENT;
    }

    /**
     * Feedback tickets and their threads.
     */
    public static class RepairService {
        public Observable<ResponseResult<RepairHistoryBean>> createRepair(String content) {
            return ApiClient.getService().createRepair(content).observeOn(AndroidSchedulers.mainThread());
        }

        public Observable<ResponseResult<RepairDetail>> getRepairDetail(int id) {
            return ApiClient.getService().getRepairDetail(id).observeOn(AndroidSchedulers.mainThread());
        }

        public Observable<ResponseResult<RepairDetail>> addRepairRecord(int id, String content, List<String> images) {
            // Image names are joined with commas, e.g. a.jpg and b.png give "a.jpg,b.png"; an
            // empty list gives an empty string and a null list throws.
            return ApiClient.getService().addRepairRecord(id, content, String.join(",", images)).observeOn(AndroidSchedulers.mainThread());
        }

        public Observable<ResponseResult<String>> finishRepair(int id) {
            return ApiClient.getService().finishRepair(id).observeOn(AndroidSchedulers.mainThread());
        }

        /**
         * A new object-store name for an image of a ticket, keeping its extension.
         */
        public String createUploadFileName(String extension) {
            // The extension must include its dot, e.g. ".png" gives a random UUID followed by
            // .png.
            return UUID.randomUUID() + extension;
        }
    }

    public static class QuestionService {
        public Observable<ResponseResult<List<QuestionBean>>> getQuestions(int page) {
            // page is passed as given, and the token only makes the call follow the token load.
            return AppTokenLoader.getInstance().getToken().flatMap(token -> ApiClient.getService().getQuestions(page))
                    .observeOn(AndroidSchedulers.mainThread());
        }
    }

    public static class Environment {
        /**
         * One Config per Environment, and Environment itself is a single static instance.
         */
        private final Config config = new Config();

        public Context getContext() {
            return MyApp.getContext();
        }

        public Config getConfig() {
            return config;
        }
    }

    public static class Config {
        /**
         * Where feedback images go in the object store.
         */
        public String getHuaweiFeedbackBaseBosUrl() {
            // A relative prefix only; joining it with a file name is left to the caller.
            return "feedback/";
        }
    }
}
