/*
 * Keeps the signed-in user's account on the device and wraps the server's account, points,
 * advertisement and sound package calls as RxJava streams. The user record is a serialized file
 * under the user message cache directory. A static cachedUser mirrors it, and getUser, saveUser,
 * saveLoginResult and logout read and write that copy, while VIP timing goes into a private
 * preferences file. Each network method starts from requireToken, which checks the stored tokens
 * when subscribed, then flatMaps into the API service, may map the response into local state, and
 * ends in retryHandler. The two sound package loaders concat a local database query with a server
 * sync, so subscribers get the local list first. Local broadcasts tell the screens to redraw the
 * user, the points or the head image.
 */
package com.lordavia.rhythmicprogrammer.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Observer;
import io.reactivex.functions.Function;

import com.lordavia.common.LocalBroadcastHelper;
import com.lordavia.common.MediaFiles;
import com.lordavia.common.MyApp;
import com.lordavia.rhythmicprogrammer.EmailActivity;
import com.lordavia.rhythmicprogrammer.EmailLoginActivity;
import com.lordavia.rhythmicprogrammer.R;
import com.lordavia.rhythmicprogrammer.ThirdpartyLoginActivity;
import com.lordavia.rhythmicprogrammer.db.SoundPackageDao;
import com.lordavia.rhythmicprogrammer.model.Advertisement;
import com.lordavia.rhythmicprogrammer.model.ConversionIntegrl;
import com.lordavia.rhythmicprogrammer.model.IntegralList;
import com.lordavia.rhythmicprogrammer.model.MusicPackage;
import com.lordavia.rhythmicprogrammer.model.ServerInfo;
import com.lordavia.rhythmicprogrammer.model.SoundPackage;
import com.lordavia.rhythmicprogrammer.model.User;
import com.lordavia.rhythmicprogrammer.model.UserAndVipTime;
import com.lordavia.rhythmicprogrammer.model.UserSound;
import com.lordavia.rhythmicprogrammer.model.http.ResponseResult;
import com.lordavia.rhythmicprogrammer.recorder.CacheDirs;
import com.lordavia.rhythmicprogrammer.utils.HeadImageUtils;
import com.lordavia.rhythmicprogrammer.utils.Logger;
import com.lordavia.rhythmicprogrammer.utils.PreferenceHelper;
import com.lordavia.rhythmicprogrammer.utils.ToastUtils;
import com.lordavia.thirdparty.util.StringUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class UserAccount {
    /**
     * Private preferences file opened once when the class loads; it holds VIP_OPEN_TIME and
     * VIP_OPEN_DAYS, which saveLoginResult fills from the server info and logout resets to -1.
     */
    private static SharedPreferences prefs = MyApp.getContext().getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE);
    /**
     * Built lazily by getUserFile and set back to null by logout, so the path is rebuilt from the
     * cache directory on next use.
     */
    private static File userFile;
    private static UserAccount instance;
    private static boolean pendingRefresh = false;
    /**
     * In-memory copy of the user file; null means either not yet read or signed out, and getUser
     * and getUserId re-read the file whenever it is null.
     */
    private static User cachedUser;
    io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    /**
     * On the show-user-image broadcast, a user's e_image with no local copy (after a login) is
     * fetched from the image host and kept as the head portrait the profile shows; an upload has
     * kept its copy already.
     */
    private UserAccount() {
        // The receiver is registered in the private constructor, which getInstance runs only once,
        // so exactly one receiver listens for the show-user-image broadcast.
        LocalBroadcastHelper.registerShowUserImage(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any of the three conditions ends the work: no user, no e_image name, or a head
                // portrait file already on disk, so an existing file is never re-downloaded.
                final User user = getUser();
                if (user == null || TextUtils.isEmpty(user.getE_image())
                        || HeadImageUtils.getHeadPortraitFile(context, user).exists()) {
                    return;
                }
                // The download and save run on the app executor rather than in onReceive, keeping
                // network and file I/O off the receiver's thread.
                MyApp.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The URL is the IMAGE_HOST setting (or the given default) joined to the
                        // e_image name with File.separator, and the bitmap is saved for the user
                        // captured before the task was queued.
                        HeadImageUtils.saveHeadPortrait(HeadImageUtils.downloadBitmap(ApiClient.setting("IMAGE_HOST", "http://media.example")
                                + File.separator + user.getE_image()), MyApp.getContext(), user);
                    }
                });
            }
        });
    }

    /**
     * Synchronized so two threads racing on the first call cannot build two instances and register
     * the image receiver twice.
     */
    public synchronized static UserAccount getInstance() {
        if (null == instance) {
            instance = new UserAccount();
        }
        return instance;
    }


    /**
     * Shared tail for every server stream: it retries token failures, subscribes on the io
     * scheduler, applies a 20 second timeout to the whole stream including retries, and delivers
     * results on the Android main thread. The timeout sits after retryWhen, so a TimeoutException
     * is not retried.
     */
    private static <T> ObservableTransformer<T, T> retryHandler() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // When the observable returned for an error emits, retryWhen resubscribes
                // upstream, which reruns requireToken's defer and so re-reads the freshly stored
                // tokens; an error returned here ends the stream with that error.
                return upstream.retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
                    //每种token错误只重试一次
                    private int appTokenRetries = 0;
                    // Both counters belong to the one handler built each time the transformer is
                    // applied, so each method call gets at most one app token retry and one user
                    // token retry across all its resubscriptions.
                    private int userTokenRetries = 0;
                    @Override
                    public ObservableSource<?> apply(Observable<Throwable> errors) throws Exception {
                        return errors
                                .flatMap(new Function<Throwable, ObservableSource<?>>() {
                                    @Override
                                    public ObservableSource<?> apply(Throwable error) throws Exception {
                                        Logger.debug("发生错误="+error);
                                        // A second InvalidAppTokenException in the same stream
                                        // ends it with a plain Throwable instead of fetching
                                        // again.
                                        if (error instanceof ResponseResult.InvalidAppTokenException) {
                                            if (appTokenRetries > 0) {
                                                return Observable.error(new Throwable("重试次数达到最大"));
                                            } else {
                                                appTokenRetries += 1;
                                                // Retry trigger for a missing or rejected app token;
                                                // requireToken's own InvalidAppTokenException also
                                                // lands here.
                                                return AppTokenLoader.getInstance().getTokenForced();
                                            }

                                        } else if (error instanceof ResponseResult.UserTokenException) {
                                            // Same one-retry rule for user token errors, using
                                            // UserTokenLoader's refresh stream as the trigger.
                                            if (userTokenRetries > 0) return Observable.error(new Throwable("UserToken重试次数达到最大"));
                                            else {
                                                userTokenRetries += 1;
                                                return UserTokenLoader.getInstance().refreshToken();
                                            }

                                        } else //其它的错误不重试
                                            return Observable.error(error);

                                    }
                                });
                    }
                })
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .timeout(20L, TimeUnit.SECONDS)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * 更新用户信息
     * @param image 头像
     * @param name 用户昵称
     * @param email 邮箱
     * @param sex 用户性别
     * @param birthday 生日
     */
    public Observable<ResponseResult<User>> updateUserInfo(final String image, final String name, final String email, final int sex, final String birthday) {
        // The user record is saved from the response data. The show-user broadcast is sent only
        // when image is null or empty.
        return requireToken(true)
                .flatMap(new Function<String, Observable<ResponseResult<User>>>() {
                    @Override
                    public Observable<ResponseResult<User>> apply(String token) throws Exception {
                        // The token value is not passed on; the flatMap only orders the request
                        // after the token check succeeds.
                        return ApiClient.getInstance().getApiService().updateUserInfo(image, name, email, sex, birthday);
                    }
                })
                .map(new Function<ResponseResult<User>, ResponseResult<User>>() {
                    @Override
                    public ResponseResult<User> apply(ResponseResult<User> userResponseResult) throws Exception {
                        // Code 0 is the success code; other results are passed back unsaved so the
                        // caller can show them.
                        if (userResponseResult.getCode() == 0) {
                            saveUser(userResponseResult.getData(), StringUtils.isNullOrEmpty(image));
                        }
                        return userResponseResult;
                    }
                })
                .compose(this.<ResponseResult<User>>retryHandler());
    }

    /**
     * 获取广告
     * @param adPosition  广告位
     */
    public Observable<ResponseResult<Advertisement>> getAdvertisement(final String adPosition){
        // Read-only call: needs both tokens and changes no local state.
        return requireToken(true)
                .flatMap(new Function<String, Observable<ResponseResult<Advertisement>>>() {
                    @Override
                    public Observable<ResponseResult<Advertisement>> apply(String token) throws Exception {
                        return ApiClient.getInstance().getApiService().getAdvertisements(adPosition);
                    }
                })
                .compose(this.<ResponseResult<Advertisement>>retryHandler());

    }

    /**
     * Reads the file only while cachedUser is null, so after one load the file is not consulted
     * again until logout clears the cache or a save replaces it.
     */
    public User getUser(){
        if (cachedUser == null) {
            cachedUser = (User) MediaFiles.readObject(getUserFile().getAbsolutePath());
        }
        return cachedUser;
    }


    /**
     * 获取当前用户id，如果没有登录，返回-1
     */
    public int getUserId(){
        // Same lazy load as getUser, so calling this alone also fills the cache; -1 stands for no
        // signed-in user.
        if (cachedUser == null) {
            cachedUser = (User) MediaFiles.readObject(getUserFile().getAbsolutePath());
        }
        if (cachedUser ==null)
            return -1;

        return cachedUser.getId();
    }



    //读取用户信息
    public Observable<ResponseResult<User>> refreshUser(){
        // Only a user whose activate value is the string "true" is saved; any other response is
        // returned without touching the stored record.
        return requireToken(true).flatMap(new Function<String, Observable<ResponseResult<User>>>() {
            @Override
            public Observable<ResponseResult<User>> apply(String token) throws Exception {
                return ApiClient.getInstance().getApiService().getUserInfo();
            }
        })
                .map(new Function<ResponseResult<User>, ResponseResult<User>>() {
                    @Override
                    public ResponseResult<User> apply(ResponseResult<User> userResponseResult) throws Exception {
                        User user = userResponseResult.getData();
                        if (user!=null&& "true".equals(user.getActivate())){
                            user.setActivate("true");
                            // Carries over the head portrait file from the current cached or
                            // stored user before saving.
                            user.setHead_portrait(getUser().getHead_portrait());
                            // true makes saveUser send the show-user broadcast so the profile
                            // redraws.
                            saveUser(user,true);
                        }
                        return userResponseResult;
                    }
                })
                .compose(this.<ResponseResult<User>>retryHandler());

    }

    /**
     * The record always lives in a file named r_user inside the user message cache directory.
     */
    protected  File getUserFile(){
        if (userFile ==null){
            userFile = new File(CacheDirs.userMessageDir(MyApp.getContext()),"r_user");
        }
        return  userFile;
    }

    //登出
    public void logout() {
        // Order matters: purchased sounds and VIP values are cleared first, the user is loaded so
        // its head portrait can be found, then the token, file and caches go, and the broadcast is
        // last.
        SoundPackageDao.getInstance().deleteUserSounds();

        prefs.edit().putLong("VIP_OPEN_TIME", -1L).apply();
        prefs.edit().putInt("VIP_OPEN_DAYS", -1).apply();
        //删除用户头像，缓存为空时先从文件读入用户
        getUser();
        // The portrait file is deleted only when the user record names one and it exists on disk.
        if (cachedUser!=null && cachedUser.getHead_portrait()!=null && cachedUser.getHead_portrait().exists())
            cachedUser.getHead_portrait().delete();

        //删除用户Token
        PreferenceHelper.getInstance().putString("KEY_USER_TOKEN","");


        // The file is deleted before cachedUser is cleared; if it stayed, the next getUser would
        // read the old user back in.
        if (getUserFile().exists()) {
            getUserFile().delete();
        }
        userFile = null;
        cachedUser= null;

        // Sent after every field is cleared so receivers redraw the signed-out state.
        LocalBroadcastHelper.sendShowUser();

    }

    /**
     * stored supplies the first 100 locally stored packages without any network call. fetched
     * records the user's purchased sounds from the server and then returns the paid packages from
     * the database.
     */
    public Observable<List<SoundPackage>> getSoundPackages(){
        // Runs the database query on each subscription and emits one list then completes; nothing
        // here needs a token.
        Observable<List<SoundPackage>> stored = new Observable<List<SoundPackage>>() {
            @Override
            protected void subscribeActual(Observer<? super List<SoundPackage>> observer) {
                // Page 1 with a page size of 100.
                observer.onNext(SoundPackageDao.getInstance().querySoundPackagesByPage(1,100));
                observer.onComplete();
            }
        }.compose(ApiRepository.getSchedulers());

        // Needs only the app token, so it also runs for a visitor who has not signed in.
        Observable<List<SoundPackage>> fetched =
                requireToken(false).flatMap(new Function<String, Observable<ResponseResult<List<UserSound>>>>() {
                    @Override
                    public Observable<ResponseResult<List<UserSound>>> apply(String s) throws Exception {
                        return ApiClient.getInstance().getApiService().getUserSounds();
                    }
                })
                        .map(new Function<ResponseResult<List<UserSound>>, List<SoundPackage>>() {
                            @Override
                            public List<SoundPackage> apply(ResponseResult<List<UserSound>> result) throws Exception {
                                // On a non-zero code nothing is inserted, but the paid packages
                                // already in the database are still returned.
                                if (result.getCode()==0) {
                                    for (UserSound userSound: result.getData())
                                        SoundPackageDao.getInstance().insertUserSound(userSound.getSound_package_id());
                                }


                                return  SoundPackageDao.getInstance().queryPaidSoundPackages();
                            }
                        })
                        .compose(UserAccount.this.<List<SoundPackage>>retryHandler());

        // concat subscribes to fetched only after stored completes, so a subscriber gets two
        // lists, local first; if fetched fails, the local list has already been delivered.
        return Observable.concat(stored,fetched);


    }

    public Observable<ResponseResult<String>> getFirstLoginIntegral(){
        return requireToken(true).flatMap(new Function<String, Observable<ResponseResult<String>>>() {
            @Override
            public Observable<ResponseResult<String>> apply(String token) throws Exception {
                // Sends the fixed string "tencent" with the request; the response is not stored
                // locally.
                return ApiClient.getInstance().getApiService().firstLoginIntegral("tencent");
            }
        }).compose(UserAccount.this.<ResponseResult<String>>retryHandler());
    }

    public Observable<ResponseResult<ConversionIntegrl>> convertIntegral(final int type){
        return requireToken(true).flatMap(new Function<String, Observable<ResponseResult<ConversionIntegrl>>>() {
            @Override
            public Observable<ResponseResult<ConversionIntegrl>> apply(String token) throws Exception {
                // Same fixed "tencent" string, plus the caller's type; the points in the cached
                // user are not updated here.
                return ApiClient.getInstance().getApiService().updateIntegral(type,"tencent");
            }
        }).compose(UserAccount.this.<ResponseResult<ConversionIntegrl>>retryHandler());

    }


    public Observable<ResponseResult<ServerInfo>> getServerInfo(){
        return requireToken(true)
                .flatMap(new Function<String, Observable<ResponseResult<ServerInfo>>>() {
                    @Override
                    public Observable<ResponseResult<ServerInfo>> apply(String token) throws Exception {
                        // The result is stored only by saveLoginResult, which writes its end time
                        // and open days to prefs.
                        return ApiClient.getInstance().getApiService().getCurrentUserAd();
                    }
                }).compose(UserAccount.this.<ResponseResult<ServerInfo>>retryHandler());
    }

    /***
     * 启动参加登录的Activity
     */
    public void startLogin(Activity activity){
        // Any of these five channels opens the email login screen; every other build opens the
        // third-party login screen.
        if (MyApp.isGooglePlayChannel() || MyApp.isAmazonChannel() || MyApp.isSamsungChannel() || MyApp.isOverseasChannel() || MyApp.isGlobalChannel() ){
            activity.startActivity(new Intent(activity, EmailLoginActivity.class));
        }else {
            activity.startActivity(new Intent(activity, ThirdpartyLoginActivity.class));
        }

    }

    /**
     * 兑换积分
     */
    public Observable<ResponseResult<ConversionIntegrl>> redeemIntegral(final String redeemCode) {
        // Needs only the app token.
        return requireToken(false)
                .flatMap(new Function<String, Observable<ResponseResult<ConversionIntegrl>>>() {
                    @Override
                    public Observable<ResponseResult<ConversionIntegrl>> apply(String s) throws Exception {
                        return ApiClient.getInstance().getApiService().getIntegral(redeemCode);
                    }
                })
                .map(new Function<ResponseResult<ConversionIntegrl>, ResponseResult<ConversionIntegrl>>() {
                    @Override
                    public ResponseResult<ConversionIntegrl> apply(ResponseResult<ConversionIntegrl> conversionIntegrlResponseResult) throws Exception {
                        // Only a successful redeem changes the stored points. The record is saved
                        // without the show-user broadcast, and nothing happens if no user is
                        // signed in.
                        if (conversionIntegrlResponseResult.getCode() == 0){
                            // getUser fills cachedUser from the file if needed, so inside this
                            // branch cachedUser is non-null.
                            if (getUser()!=null) {
                                // The number in the response replaces the stored points rather
                                // than being added to them.
                                cachedUser.setE_integral(conversionIntegrlResponseResult.getData().getNum());
                                saveUser(cachedUser, false);
                            }
                        }
                        return conversionIntegrlResponseResult;

                    }
                })
                .compose(UserAccount.this.<ResponseResult<ConversionIntegrl>>retryHandler());
    }

    public Observable<ResponseResult<String>> bindEmail(final String email, final String lang) {
        return requireToken(true)
                .flatMap(new Function<String, Observable<ResponseResult<String>>>() {
                    @Override
                    public Observable<ResponseResult<String>> apply(String token) throws Exception {
                        return ApiClient.getInstance().getApiService().setEmail(email,lang);
                    }
                })
                .map(new Function<ResponseResult<String>, ResponseResult<String>>() {
                    @Override
                    public ResponseResult<String> apply(ResponseResult<String> stringResponseResult) throws Exception {
                        if (stringResponseResult.getCode() == 0){

                            // getUser loads the cache first, so the next two lines work on the
                            // same object it returned.
                            getUser().setEmail(email);
                            // After a successful bind the activate value becomes "token", and the
                            // save sends the show-user broadcast.
                            cachedUser.setActivate("token");
                            saveUser(cachedUser,true);


                        }
                        return stringResponseResult;

                    }
                })
                .compose(this.<ResponseResult<String>>retryHandler());

    }

    public Observable<ResponseResult<ServerInfo>> convertIntegralVip(final int id) {
        return requireToken(true)
                .flatMap(new Function<String, Observable<ResponseResult<ServerInfo>>>() {
                    @Override
                    public Observable<ResponseResult<ServerInfo>> apply(String s) throws Exception {
                        // Points to VIP conversion; the VIP values in prefs are not updated here.
                        return ApiClient.getInstance().getApiService().convertIntegralVip(id);
                    }
                })
                .compose(UserAccount.this.<ResponseResult<ServerInfo>>retryHandler());

    }

    public Observable<ResponseResult<List<IntegralList>>> getIntegralList(
            final int type
            , final String lang) {
        return requireToken(true)
                .flatMap(new Function<String, Observable<ResponseResult<List<IntegralList>>>>() {
                    @Override
                    public Observable<ResponseResult<List<IntegralList>>> apply(String s) throws Exception {
                        return ApiClient.getInstance().getApiService().getIntegralRecords(type,lang);
                    }
                })
                .compose(UserAccount.this.<ResponseResult<List<IntegralList>>>retryHandler());

    }


    /**
     * byIntegral picks the points-based query or the plain paged query, for both the local
     * result and the result after the server sync.
     */
    public Observable<List<SoundPackage>> loadSoundPackages(final int page , final int pageSize, final boolean byIntegral){

        // Same two-stage pattern as getSoundPackages, but both stages honour the caller's page,
        // page size and ordering choice.
        final Observable<List<SoundPackage>> stored = new Observable<List<SoundPackage>>() {
            @Override
            protected void subscribeActual(Observer<? super List<SoundPackage>> observer) {
                if (byIntegral) {

                    observer.onNext(SoundPackageDao.getInstance().querySoundPackagesByIntegral(page, pageSize));
                    observer.onComplete();
                }else {
                    observer.onNext(SoundPackageDao.getInstance().querySoundPackagesByPage(page, pageSize));
                    observer.onComplete();
                }
            }
        }.compose(ApiRepository.getSchedulers());

        // Needs only the app token.
        Observable<List<SoundPackage>> fetched = requireToken(false).
                flatMap(new Function<String, ObservableSource<ResponseResult<List<MusicPackage>>>>() {
                    @Override
                    public ObservableSource<ResponseResult<List<MusicPackage>>> apply(String s) throws Exception {
                        // The server list is always requested as page 1 of 100, whatever page was
                        // asked for; only the local re-query uses page and pageSize.
                        return ApiClient.getInstance().getApiService().listMusicPackages(1,100);
                    }
                }).
                map(new Function<ResponseResult<List<MusicPackage>>, List<SoundPackage>>() {
                    @Override
                    public List<SoundPackage> apply(ResponseResult<List<MusicPackage>> listResponseResult) throws Exception {
                        List<MusicPackage> list =  listResponseResult.getData();
                        // The server packages are written before the re-query, so the second
                        // emission reflects the sync; the response code is not checked first.
                        SoundPackageDao.getInstance().insertOrUpdateMusicPackages(list);

                        // The wrapper only carries the chosen list, which is returned at once
                        // through getData.
                        ResponseResult<List<SoundPackage>> resp = new ResponseResult<>(100);
                        if (byIntegral)
                            resp.setData(SoundPackageDao.getInstance().querySoundPackagesByIntegral(page,pageSize));
                        else
                            resp.setData(SoundPackageDao.getInstance().querySoundPackagesByPage(page,pageSize));


                        return resp.getData();
                    }
                })
                .compose(this.<List<SoundPackage>>retryHandler());

        // Local page first, then the page after the sync. For example, page 2 with size 20 emits
        // the stored rows for that page, then the same query again after up to 100 server packages
        // were merged.
        return Observable.concat(stored, fetched);
    }




    //成功后在本地记录该音色包并刷新积分显示
    public Observable<ResponseResult<String>>  updateUserSound(final int sound_package_id
            , final int integral
            , final int type) {
        return requireToken(true)
                .flatMap(new Function<String, Observable<ResponseResult<String>>>() {
                    @Override
                    public Observable<ResponseResult<String>> apply(String s) throws Exception {
                        // integral and type are sent as given; the local points are not changed
                        // here, only a refresh broadcast is sent.
                        return ApiClient.getInstance().getApiService().unlockSoundPackage(sound_package_id, integral, type);
                    }
                }).map(new Function<ResponseResult<String>, ResponseResult<String>>() {
                    @Override
                    public ResponseResult<String> apply(ResponseResult<String> stringResponseResult) throws Exception {
                        if (stringResponseResult.getCode() == 0) {

                            // Records the unlock in the database so later paid-package queries
                            // include this package.
                            SoundPackageDao.getInstance().insertUserSound(sound_package_id);
                            LocalBroadcastHelper.sendShowUserIntegral();
                        }
                        return stringResponseResult;

                    }
                })
              .compose(this.<ResponseResult<String>>retryHandler());
    }

    /**
     * Because of defer the checks run on every subscription, including each resubscription by
     * retryHandler. Example: no stored app token, so the first subscribe throws
     * InvalidAppTokenException, retryHandler runs the forced fetch once, and the resubscribe reads
     * the store again. With needUserToken false only the app token is required; the emitted value
     * is always the app token.
     */
    private static Observable<String> requireToken(final boolean needUserToken) {
        return Observable.defer(new Callable<ObservableSource<String>>() {
            @Override
            public ObservableSource<String> call() throws Exception {
                //订阅时才检查是否缓存了appToken
                String storedToken = AppTokenLoader.getInstance().getStoredToken();
                if (TextUtils.isEmpty(storedToken)) throw new ResponseResult.InvalidAppTokenException();

                if (needUserToken){
                    String userToken = UserTokenLoader.getInstance().getSavedUserToken();
                    if (TextUtils.isEmpty(userToken))
                        throw new ResponseResult.UserTokenException();
                    Logger.debug("获取到缓存userToken");
                }

                Logger.debug("获取到缓存Token");
                return Observable.just(storedToken);
            }
        });
    }


    /**
     * Synchronized against concurrent logins. The user token is stored before getServerInfo is
     * called so that its requireToken(true) finds it.
     */
    public synchronized void saveLoginResult(ResponseResult<UserAndVipTime> result) throws InterruptedException {
        User user = result.getData().getUser();
        // Keeps the server's first-login flag; saveUser later resets it to false.
        user.setFirst_login(result.getData().isFirst_login());

        PreferenceHelper.getInstance().putString("KEY_USER_TOKEN",user.getUser_token());
        Logger.debug("存储UserToken");

        // Points the record at the local head portrait path before caching, whether or not the
        // file exists yet.
        user.setHead_portrait(HeadImageUtils.getHeadPortraitFile(MyApp.getContext(),user));
        cachedUser = user;

        //从服务器获取serverInfo
        getInstance().getServerInfo().subscribe(new Observer<ResponseResult<ServerInfo>>() {
            @Override
            public void onNext(ResponseResult<ServerInfo> serverInfoResponseResult) {
                if (serverInfoResponseResult.getCode() == 0 && serverInfoResponseResult.getData()!=null) {
                    // Stores the VIP end time as epoch milliseconds with the open days, then asks
                    // the screens to redraw points.
                    prefs.edit().putLong("VIP_OPEN_TIME", serverInfoResponseResult.getData().getEnd_at().getTime()).apply();
                    prefs.edit().putInt("VIP_OPEN_DAYS",serverInfoResponseResult.getData().getServer_open_days()).apply();
                    LocalBroadcastHelper.sendShowUserIntegral();
                }
            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

        });

        // The file is written after the cache is set, so getUser returns the new user even before
        // the write.
        MediaFiles.writeObject(user, getUserFile().getAbsolutePath());
        LocalBroadcastHelper.sendShowUser();
        // Triggers the constructor's receiver, which downloads the head image when the user has an
        // e_image and no local copy.
        LocalBroadcastHelper.sendShowUserImage();
    }



    /**
     * Every save clears the first-login flag and recomputes the head portrait path, so a flag set
     * by saveLoginResult survives only until the next save.
     */
    public void saveUser(User user, boolean sendLoginDone) throws InterruptedException {

        user.setHead_portrait(HeadImageUtils.getHeadPortraitFile(MyApp.getContext(),user));
        user.setFirst_login(false);
        cachedUser = user;

        MediaFiles.writeObject(user,getUserFile().getAbsolutePath());

        if (sendLoginDone)
            LocalBroadcastHelper.sendShowUser();
    }

    /**
     * A null user ends with the registration failure toast and leaves the activity open.
     */
    public void openAfterLogin(User user, Activity activity) {
        if (user==null){
            ToastUtils.show(activity, R.string.reg_break);
            return;
        }


        // Starts the local and server sound package sync; emissions and errors are ignored, and it
        // keeps running after the activity finishes.
        getSoundPackages().subscribe(new Observer<List<SoundPackage>>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
            }

            @Override
            public void onNext(List<SoundPackage> soundPackages) {

            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });

        // A user without an email is sent on to EmailActivity after the current screen finishes;
        // one with an email just finishes. Both paths show the login success toast.
        if ( StringUtils.isNullOrEmpty(user.getEmail())){

            ToastUtils.show(activity, R.string.login_yes);
            activity.finish();
            activity.startActivity(new Intent(activity, EmailActivity.class));
        } else {
            ToastUtils.show(activity, R.string.login_yes);
            activity.finish();

        }
    }
}
