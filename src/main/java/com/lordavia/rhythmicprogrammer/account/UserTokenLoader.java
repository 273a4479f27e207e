/*
 * Shares one token request among callers. The first caller to flip the loading flag sends the
 * saved token to the server, and every caller receives the same AsyncSubject, which hands out only
 * the final value once the request ends. A non-empty answer is stored as the new saved token,
 * while an empty answer or an error logs the user out; both steps are skipped if the saved token
 * changed while the request ran. The loading flag is cleared in either case, so the next getToken
 * or refreshToken call starts a fresh request.
 */
package com.lordavia.rhythmicprogrammer.account;

import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.AsyncSubject;
import io.reactivex.Observer;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import com.lordavia.rhythmicprogrammer.model.http.ResponseResult;
import com.lordavia.rhythmicprogrammer.utils.Logger;
import com.lordavia.rhythmicprogrammer.utils.PreferenceHelper;

import java.util.concurrent.atomic.AtomicBoolean;

public class UserTokenLoader {
    private static final String TAG = "UserTokenLoader";
    /**
     * Created lazily under the class lock in getInstance, so concurrent first calls still get one
     * object.
     */
    private static UserTokenLoader instance;
    private Observable<String> tokenObservable;
    /**
     * Replaced by each new request; callers already holding an older subject still receive that
     * request's result.
     */
    private AsyncSubject<String> tokenSubject;

    /**
     * True from the moment a request starts until its doOnNext or doOnError handler runs; only a
     * false-to-true switch starts a request.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);

    private UserTokenLoader() {
    }

    public synchronized static UserTokenLoader getInstance() {
        if (instance == null) {
            instance = new UserTokenLoader();
        }
        return instance;
    }

    public Observable<String> refreshToken() {
        return requestToken(true);
    }

    public Observable<String> getToken() {
        return requestToken(false);
    }

    /**
     * 获取本地已保存的UserToken
     */
    public String getSavedUserToken() {
        return PreferenceHelper.getInstance().getString("KEY_USER_TOKEN");
    }

    /**
     * Only the caller that flips loading from false to true starts a request. Every other caller
     * gets the object of the request already running; the lock makes it wait until that object is
     * assigned. A refresh call that arrives during a getToken request joins it and skips the
     * refresh thread switch.
     */
    private synchronized Observable<String> requestToken(boolean refresh) {
        if (loading.compareAndSet(false, true)) {
            Logger.debug("UserTokenLoader 没有请求，发起一次新的Token请求");
            fetchTokenFromServer(refresh);
        } else {
            Logger.debug("UserTokenLoader已经有请求，直接返回等待");
        }

        return tokenSubject;
    }

    /**
     * Runs only after requestToken has set loading to true; it reads the saved token once and
     * compares the answer against that value.
     */
    private void fetchTokenFromServer(boolean refresh) {
        // 1. 请求持久化存储的Token
        String originToken = getSavedUserToken();
        // 2.请求Token
        tokenSubject = AsyncSubject.create();
        tokenObservable = ApiClient.getInstance().getApiService()
                .refreshUserToken(originToken)
                .map(new Function<ResponseResult<String>, String>() {
                    @Override
                    public String apply(ResponseResult<String> response) throws Exception {
                        String result = response.getData();
                        // TextUtils.isEmpty also matches null, so missing data becomes "" instead
                        // of a null, which an RxJava 2 map would reject.
                        if (TextUtils.isEmpty(result)) {
                            return "";
                        } else {
                            return result;
                        }
                    }
                }).doOnNext(new Consumer<String>() {
                    @Override
                    public void accept(String result) throws Exception {
                        // The answer is for the token that was sent. A login since then has stored
                        // its own token under the same lock, and its session is left as it is.
                        synchronized (UserAccount.getInstance()) {
                            if (!originToken.equals(getSavedUserToken())) {
                                Logger.debug("UserToken changed during the refresh");
                            } else if (TextUtils.isEmpty(result)) {
                                Logger.debug("获取UserToken失败,清空用户本地信息");
                                UserAccount.getInstance().logout();
                            } else {
                                Logger.debug("存储UserToken");
                                PreferenceHelper.getInstance().putString("KEY_USER_TOKEN", result);
                            }
                        }
                        // Cleared after the new token is stored, so a request started next already
                        // sends the new token.
                        loading.set(false);
                    }
                }).doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.error("get UserToken error", throwable);
                        synchronized (UserAccount.getInstance()) {
                            // Only a failure for the token that is still saved ends the session; a
                            // newer login is kept.
                            if (originToken.equals(getSavedUserToken())) {
                                UserAccount.getInstance().logout();
                            }
                        }
                        loading.set(false);
                    }
                });

        // Only a new refresh request moves the subscription to the io scheduler; a new getToken
        // request subscribes on the thread that called it.
        if (refresh) {  // 切换线程
            tokenObservable = tokenObservable.subscribeOn(Schedulers.io());
        }
        // Subscribing here starts the request at once, even before any caller subscribes; the
        // AsyncSubject keeps the final value and completion for callers that subscribe later.
        tokenObservable.subscribe(tokenSubject);
    }

}
