/*
 * Wraps the account service's reactive calls for points: earning points for an action, showing the
 * first-login bonus, paging the points history, loading exchange info, buying VIP time with points
 * and unlocking a sound pack. Each call subscribes an anonymous Observer that passes results to a
 * caller-supplied callback or listener, and several of them, on a result code of 0, also show
 * dialogs, toasts or analytics events. VIP state lives in shared preferences: exchangeVip writes
 * the server's end_at timestamp under openTimeKey, and getVipStatus, isVipTimeValid and
 * getVipExpireText read it back to classify the user and format the expiry text.
 */
package com.lordavia.rhythmicprogrammer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import io.reactivex.Observer;

import com.lordavia.analyze.Analytics;
import com.lordavia.common.LocalBroadcastHelper;
import com.lordavia.common.MyApp;
import com.lordavia.rhythmicprogrammer.IntegralActivity;
import com.lordavia.rhythmicprogrammer.R;
import com.lordavia.rhythmicprogrammer.account.UserAccount;
import com.lordavia.rhythmicprogrammer.dialog.IntegralChangeDialog;
import com.lordavia.rhythmicprogrammer.dialog.SoundPackageIntegralDialog;
import com.lordavia.rhythmicprogrammer.model.ConversionIntegrl;
import com.lordavia.rhythmicprogrammer.model.IntegralList;
import com.lordavia.rhythmicprogrammer.model.ServerInfo;
import com.lordavia.rhythmicprogrammer.model.User;
import com.lordavia.rhythmicprogrammer.model.VipList;
import com.lordavia.rhythmicprogrammer.model.http.ResponseResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 用户积分相关工具类
 */
public class IntegralUtils {

    /**
     * Holds the millisecond timestamp exchangeVip copies from the server's end_at; isVipTimeValid
     * counts VIP as valid while this time lies in the future, so the value acts as an expiry time.
     */
    public static final String openTimeKey = "VIP_OPEN_TIME" ;
    /**
     * Key for the day count from the server's reply, written by exchangeVip next to openTimeKey.
     */
    public static final String openDaysKey = "VIP_OPEN_DAYS" ;
    /**
     * Opened once at class load from the application context; PRE_DEFAULT is the same file name
     * PreferenceHelper opens, so keys here share one namespace with its strings.
     */
    private static SharedPreferences prefs = MyApp.getContext().getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE) ;

    /**
     * Chosen by getVipStatus: NOT_VIP when no positive timestamp is stored, VIP_OVERDUE when one
     * is stored but no longer in the future, VIP_VALID otherwise.
     */
    public static enum VipStatus{
        VIP_VALID, VIP_OVERDUE, NOT_VIP
    }

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Minute-precision format used both to print the expiry text and, in isVipTimeValid, to cut
     * the stored time down to the minute.
     */
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private static long vipOpenTime = 0 ; // VIP开通时间
    /**
     * Returns true only while the stored timestamp, cut to whole minutes, lies after the current
     * time. The format-then-parse round trip drops seconds and milliseconds: a stored 14:30:45
     * becomes 14:30:00, so at 14:30:10 the result is already false. Expects a positive value to be
     * stored, which getVipStatus checks before calling; a ParseException is logged and reported as
     * false.
     */
    public static boolean isVipTimeValid(){
        try {
            Calendar startTime = Calendar.getInstance();
            long vipOpenTime = getVipOpenTimeOrNull();
            String vipEndDate = dateTimeFormat.format(vipOpenTime);
            Date date = dateTimeFormat.parse(vipEndDate);
            if(date == null) return false;
            startTime.setTime(date);
            Calendar nowTime = Calendar.getInstance();
            nowTime.setTime(new Date());
            return startTime.after(nowTime) ;
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 获取VIP开通时间
     * @return VIP开通时间戳，未开通时为null
     */
    public static Long getVipOpenTimeOrNull() {
        // Values of 0 or below, including the 0 default for a missing key, are mapped to null.
        long vipOpenTimestamp = loadVipOpenTime() ;
        if(vipOpenTimestamp > 0) return vipOpenTimestamp ;
        else return null ;
    }

    public static Long loadVipOpenTime(){
        // Reads preferences afresh on every call instead of trusting the cached field, so a write
        // by exchangeVip is seen on the next call.
        vipOpenTime = prefs.getLong(IntegralUtils.openTimeKey, 0) ;
        return vipOpenTime ;
    }

    /**
     * Returns the stored time as yyyy-MM-dd HH:mm for both valid and overdue VIP, so callers can
     * show when it ended or will end; returns null for NOT_VIP.
     */
    public static String getVipExpireText(){
        VipStatus vipStatus = getVipStatus() ;
        switch (vipStatus){
            case VIP_VALID:
            case VIP_OVERDUE:
                long vipOpenTime = getVipOpenTimeOrNull() ;
                String vipEndTimeText = dateTimeFormat.format(vipOpenTime) ;
                return vipEndTimeText ;
            default: return null ;
        }

    }


    public static VipStatus getVipStatus() {
        // A positive stored value means VIP was bought at some point; isVipTimeValid then decides
        // between valid and overdue.
        long openTimeStamp = loadVipOpenTime() ;
        if(openTimeStamp > 0){
            if(!isVipTimeValid()){
                return VipStatus.VIP_OVERDUE ;
            }else{
                return VipStatus.VIP_VALID ;
            }
        }else{
            return VipStatus.NOT_VIP ;
        }
    }

    /**
     * Receives the ConversionIntegrl payload, or the stream error, from rewardIntegral and
     * loadConversionIntegral.
     */
    public static interface ConversionCallback {
        void onConversion(ConversionIntegrl data) ;
        void onError(Throwable e) ;
    }

    /**
     * Receives the whole paged response from loadIntegralList, result code included, so
     * implementers must check the code themselves.
     */
    public static interface IntegralListCallback {
        void onListResult(ResponseResult<List<IntegralList>> result) ;
        void onError(Throwable e) ;
    }

    /**
     * Receives the full VIP exchange response from exchangeVip before any preferences are updated.
     */
    public static interface ServerInfoCallback {
        void onResult(ResponseResult<ServerInfo> result) ;
        void onError(Throwable e) ;
    }

    // 奖励积分
    public static void rewardIntegral(final int type, final Activity activity, final boolean finishOnError, final ConversionCallback callback){
        // Requests points for the action given by type. The callback, if given, gets the payload
        // first whatever the result code; dialogs and analytics follow only for code 0. Types 0,
        // 1, 2 and 5 each show an IntegralChangeDialog, while 3, 4 and any other value show
        // nothing. On error the callback is told first, then a toast; finishOnError decides
        // whether a missing user also closes the activity and opens login.
        UserAccount.getInstance().convertIntegral(type).subscribe(new Observer<ResponseResult<ConversionIntegrl>>() {
            @Override
            public void onComplete() {
                Logger.debug("setIntegral loadData onSubscribe.");
            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                Logger.debug("setIntegral loadData onSubscribe.");
            }

            @Override
            public void onNext(ResponseResult<ConversionIntegrl> data) {
                if(callback != null){
                    // 先给界面 ConversionIntegrl 数据
                    callback.onConversion(data.getData()) ;
                }
                if (data.getCode() == 0) {
                    // Shared by the recording and share dialogs: confirming opens the points
                    // screen IntegralActivity.
                    IntegralChangeDialog.OnSignClickListener signListener = new IntegralChangeDialog.OnSignClickListener() {
                        @Override
                        public void onConfirm(final IntegralChangeDialog dialog) {
                            activity.startActivity(new Intent(activity, IntegralActivity.class)) ;
                        }
                    };

                    switch (type) {
                        case 0://签到
                            Analytics.getInstance().onEvent("make_integral","method","签到");
                            new IntegralChangeDialog(activity,null, data.getData().getConversion().getSign_in_integral(), activity.getString(R.string.sign_succeed)).show();
                            break;//签到
                        case 1://录制
                            Analytics.getInstance().onEvent("make_integral","method","录制");
                            new IntegralChangeDialog(activity, signListener, data.getData().getConversion().getTranscribe_integral(), activity.getString(R.string.transcribe_yse)).show();
                            break;//录制
                        case 2://观看广告
                            Analytics.getInstance().onEvent("make_integral","method","观看广告");
                            new IntegralChangeDialog(activity, null, data.getData().getConversion().getAdvertis_integral(), activity.getString(R.string.advertising)).show();
                            break;
                        case 3:
                            break ;
                        case 4:
                            break ;
                        case 5://分享
                            Analytics.getInstance().onEvent("make_integral", "method", "分享APP");
                            // The share dialog shows a fixed amount of 100 rather than a value
                            // from the response.
                            new IntegralChangeDialog(activity, signListener, 100,  activity.getString(R.string.share_yse)).show();
                            break;//分享
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if(callback != null) callback.onError(throwable);
                // No logged-in user means the failure is reported as an account problem; otherwise
                // it is reported as a network problem.
                if (UserAccount.getInstance().getUser() == null) {
                    ToastUtils.show(activity, R.string.user_error);
                    if(finishOnError) {
                        activity.finish(); //退出当前页面
                        UserAccount.getInstance().startLogin(activity);
                    }
                } else {
                    ToastUtils.show(activity, R.string.network_error);
                }
                Logger.warn("setIntegral loadData onError.", throwable);
            }
        });
    }

    // 显示可得到的积分
    public static void showAppIntegral(final Activity activity) {
        // Fetches the first-login bonus, whose payload is the points amount as a string, and for
        // code 0 shows it in a dialog and clears the user's first-login flag. Integer.valueOf
        // expects a decimal integer there, for example "50" gives 50.
        UserAccount.getInstance().getFirstLoginIntegral().subscribe(new Observer<ResponseResult<String>>() {
            @Override
            public void onComplete() {
                Logger.debug("setAppIntegral loadData onSubscribe.");
            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                Logger.debug("setAppIntegral loadData onSubscribe.");
            }

            @Override
            public void onNext(ResponseResult<String> data) {
                if (data.getCode() == 0) {
                    final User user = UserAccount.getInstance().getUser();
                    new IntegralChangeDialog(activity, new IntegralChangeDialog.OnSignClickListener() {
                        @Override
                        public void onConfirm(IntegralChangeDialog dialog) {
                            // For a user with an empty account confirming does nothing; otherwise
                            // the dialog closes and the points screen opens.
                            if (!TextUtils.isEmpty(user.getAccount())) {
                                dialog.dismiss();
                                activity.startActivity(new Intent(activity, IntegralActivity.class));
                            }
                        }
                    },Integer.valueOf(data.getData()), activity.getString(R.string.sigh_hint_two)).show();
                    // Cleared and saved as soon as the dialog is shown, whether or not the user
                    // confirms.
                    user.setFirst_login(false);
                    try {
                        UserAccount.getInstance().saveUser(user,false);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // Same account-versus-network split as rewardIntegral, but the activity is never
                // finished here.
                if (UserAccount.getInstance().getUser() == null) {
                    ToastUtils.show(activity, R.string.user_error);
                } else {
                    ToastUtils.show(activity, R.string.network_error);
                }
                Logger.warn("setAppIntegral loadData onError.", throwable);
            }
        });
    }

    /**
     * 加载积分列表
     */
    public static void loadIntegralList(boolean showLoading, int mPageSize, int mPageNum, final IntegralListCallback callback){
        // Requests one page of points history; the page number is sent as a string, so page 3
        // becomes "3". Responses and errors go straight to callback, which must not be null, with
        // no check of the result code.
        UserAccount.getInstance().getIntegralList(mPageSize, "" + mPageNum).subscribe(new Observer<ResponseResult<List<IntegralList>>>() {
            @Override
            public void onComplete() {
                Logger.debug("listIntegral loadData onComplete.");

            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                Logger.debug("listIntegral loadData onSubscribe.");
            }

            @Override
            public void onNext(ResponseResult<List<IntegralList>> data) {
                callback.onListResult(data);
            }

            @Override
            public void onError(Throwable throwable) {
                callback.onError(throwable);
                Logger.warn("listIntegral loadData error.", throwable);
            }
        });
    }

    /**
     * 加载用户兑换信息
     * @param callback
     */
    public static void loadConversionIntegral(final ConversionCallback callback)
    {
        // Loads exchange information with the fixed argument "tencent"; only the payload reaches
        // the callback, whatever the result code, and callback must not be null.
        UserAccount.getInstance().redeemIntegral("tencent").subscribe(new Observer<ResponseResult<ConversionIntegrl>>() {
            @Override
            public void onComplete() {
                Logger.debug("IntegralActivity loadData onSubscribe.");
            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                Logger.debug("IntegralActivity loadData onSubscribe.");
            }

            @Override
            public void onNext(ResponseResult<ConversionIntegrl> data) {
                callback.onConversion(data.getData());
            }

            @Override
            public void onError(Throwable throwable) {
                callback.onError(throwable);
                Logger.warn("IntegralActivity loadData onError.", throwable);
            }
        });
    }

    /**
     * 兑换VIP
     * @param vip
     * @param integral
     * @param context
     * @param callback
     */
    public static void exchangeVip(final VipList vip, int integral, final Context context, final ServerInfoCallback callback) {
        // A null vip returns at once with no request, toast or callback.
        if (vip == null) return;

        // 积分足够时兑换，否则提示积分不足
        if (integral >= vip.getIntegral()) {
            // Equal counts as enough: with integral 300 and a plan costing 300 the request is
            // sent, while 299 falls to the toast below.
            UserAccount.getInstance().convertIntegralVip(vip.getId()).subscribe(new Observer<ResponseResult<ServerInfo>> () {
                @Override()
                public void onComplete() {
                    Logger.debug("IntegralUtils loadData onSubscribe.");
                }

                @Override()
                public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                    Logger.debug("IntegralUtils loadData onSubscribe.");
                }

                @Override()
                public void onNext(ResponseResult<ServerInfo> data) {
                    // The callback sees the response before preferences change, so calling
                    // getVipStatus inside onResult still returns the old state.
                    callback.onResult(data);
                    if (data.getCode() == 0) {
                        // 保存开通时间到缓存
                        prefs.edit().putLong(IntegralUtils.openTimeKey, data.getData().getEnd_at().getTime()).apply();
                        prefs.edit().putInt(IntegralUtils.openDaysKey, data.getData().getServer_open_days()).apply();
                        Logger.debug("getVipTime: " + "续费免广告" + " " + " 天数 = " + vip.getVip_days());
                        LocalBroadcastHelper.sendShowUserIntegral();
                        Analytics.getInstance().onEvent("take_integral", "method", "免广告");
                    }
                }

                @Override()
                public void onError(Throwable throwable) {
                    callback.onError(throwable);
                    Logger.warn("IntegralUtils loadData onError.", throwable);
                }
            });
        } else {
            // Shown through MyApp.getContext() rather than the context argument. No callback is made in
            // this case.
            Toast.makeText(MyApp.getContext(), R.string.integral_not_enough, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 解锁音效包
     * @param status
     * @param listener
     */
    public static void unlockSoundPack(int soundId, int packId, int status, final Activity activity, final SoundPackageIntegralDialog.IntegralActionListener listener) {
        // Sends the sound, pack and status to the server to unlock a pack with points. Code 0
        // leads to the unlocked toast and listener.onExchanged; any other code, or an error, leads
        // to listener.onCancelled, so the listener hears one outcome per response. The listener
        // may be null.
        UserAccount.getInstance().updateUserSound(soundId,packId,status).subscribe(new Observer<ResponseResult<String>>() {
            @Override
            public void onComplete() {
                Logger.debug("IntegralUtils setUserSound onSubscribe.");
            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                Logger.debug("IntegralUtils setUserSound onSubscribe.");
            }

            @Override
            public void onNext(ResponseResult<String> data) {
                if (data.getCode() == 0) {
                    ToastUtils.show(activity, R.string.yes_unlock);
                    if(listener != null) listener.onExchanged();
                    Analytics.getInstance().onEvent("take_integral", "method", "解锁音效包");
                } else {
                    ToastUtils.show(activity, R.string.no_unlock);
                    if(listener != null) listener.onCancelled();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if(listener != null) listener.onCancelled();
                // Without a logged-in user the activity is finished, but unlike rewardIntegral no
                // login screen is opened.
                if (UserAccount.getInstance().getUser() == null) {
                    ToastUtils.show(activity, R.string.user_error);
                    activity.finish();
                } else {
                    ToastUtils.show(activity, R.string.network_error);
                }
                Logger.warn("IntegralUtils setUserSound onError.", throwable);
            }
        });
    }
}
