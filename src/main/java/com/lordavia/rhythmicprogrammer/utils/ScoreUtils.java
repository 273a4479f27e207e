/*
 * Keeps one shared cache of the signed-in user's score state and the server's score rules, and
 * wraps the score API calls around it. refreshScoreData rebuilds scoreAll from the user's data map
 * and starts a one-time rule load. findRule reads those cached rules so that claimRuleReward can
 * show the awarded amount in a dialog and broadcast a score change. fetchScoreAll and
 * requestReward instead return Observables that update the cache or broadcast from inside map as
 * each result passes through. The fields are plain, unsynchronized members of the singleton, and
 * the callbacks write to them.
 */
package com.lordavia.rhythmicprogrammer.utils;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lordavia.common.LocalBroadcastHelper;
import com.lordavia.common.widget.AdProgressTwoDialog;
import com.lordavia.rhythmicprogrammer.model.http.ResponseResult;
import com.lordavia.commonapi.entiy.ScoreAll;
import com.lordavia.commonapi.entiy.ScoreRule;
import com.lordavia.rhythmicprogrammer.IntegralActivity;
import com.lordavia.rhythmicprogrammer.R;
import com.lordavia.rhythmicprogrammer.dialog.IntegralChangeDialog;
import com.lordavia.rhythmicprogrammer.net.ApiClient;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;

public class ScoreUtils {

    /**
     * These rule ids are sent to claimScore and matched against ScoreRule.getRule_id in findRule,
     * and claimRuleReward picks its dialog text by comparing against several of them.
     */
    public static final String RULE_SYNC_ID                 = "RULE_SYNC";              // 同步云端数据
    public static final String RULE_SIGN_IN_ID              = "RULE_SIGN_IN";           // 每日签到
    public static final String RULE_REGISTER_ID             = "RULE_REGISTER";          // 用户注册
    public static final String RULE_INCENTIVE_AD_ID         = "RULE_INCENTIVE_AD";      // 激励广告
    public static final String RULE_SHARING_ID              = "RULE_SHARING";           // 分享云端数据
    public static final String RULE_SHARE_APP_ID            = "RULE_SHARE_APP";         // 分享APP
    public static final String RULE_UNLOCK_SOUND_PACKAGE_ID = "RULE_UNLOCK_SOUND_PACKAGE";      // 解锁音效包
    public static final String RULE_UNLOCK_EXAMPLE_ID       = "RULE_UNLOCK_EXAMPLE";      // 解锁示例

    public static final String RULE_NO_AD_THREE_DAY_ID = "RULE_NO_AD_THREE_DAY";      // 免广告 3天
    public static final String RULE_NO_AD_SEVEN_DAY_ID = "RULE_NO_AD_SEVEN_DAY";      // 免广告 7天
    public static final String RULE_NO_AD_THIRTY_DAY_ID = "RULE_NO_AD_THIRTY_DAY";      // 免广告 30天

    public static final int THREE_DAYS = 3;
    public static final int SEVEN_DAYS = 7;
    public static final int THIRTY_DAYS = 30;

    public static final int SCORE_LIMIT_HIGH = 100;
    public static final int SCORE_LIMIT_LOW = 10;
    public static final int SCORE_REWARD_A =  20;
    public static final int SCORE_REWARD_B =  20;

    /**
     * This is an alias of SCORE_LIMIT_HIGH, so both read 100.
     */
    public static final int SCORE_LIMIT_MAX = SCORE_LIMIT_HIGH;

    /**
     * A null here means the data was never loaded or was cleared, so getScore returns 0, hasNoAd
     * returns false and trySignIn does nothing.
     */
    private ScoreAll scoreAll = null;
    /**
     * This stays null until onNext stores the list, and loadRules stops fetching once it is
     * non-null.
     */
    private List<ScoreRule> rules = null;

    /**
     * This guard stops repeated refreshScoreData calls from starting overlapping rule requests,
     * and onNext, onError and onComplete each reset it.
     */
    private boolean loadingRules = false;

    private static ScoreUtils instance;

    private ScoreUtils(){
    }

    /**
     * Being synchronized, two concurrent first calls cannot create two instances.
     */
    public static synchronized ScoreUtils getInstance(){
        if (instance == null) {
            instance = new ScoreUtils();
        }
        return instance;
    }

    private void loadRules() {
        if(rules != null) return;
        if(loadingRules) return;
        loadingRules = true;
        ApiClient.getService().getScoreRules().subscribe(new Observer<ResponseResult<List<ScoreRule>>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseResult<List<ScoreRule>> listResponseResult) {
                // If the server sends null data, rules stays null, so the next loadRules call
                // requests again.
                rules = listResponseResult.getData();
                loadingRules = false;
            }

            @Override
            public void onError(Throwable e) {
                loadingRules = false;
            }

            @Override
            public void onComplete() {
                loadingRules = false;
            }
        });
    }

    /**
     * This does nothing when logged out, and the progress dialog is dismissed in onNext or
     * onError.
     */
    public void claimRuleReward(final Context context, final String ruleId) {
        if(!ApiClient.getInstance().isLoggedIn()){
            return;
        }

        final AdProgressTwoDialog progressDialog = new AdProgressTwoDialog(context);
        progressDialog.show();
        ApiClient.getInstance().claimScore(ruleId)
                .subscribe(new Observer<ResponseResult<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ResponseResult<String> result) {
                        // Code 0 means success, while any other code just closes the progress
                        // dialog with no message.
                        if(result.getCode() == 0){
                            // 领取成功，弹出奖励提示
                            ScoreRule rule = findRule(ruleId);
                            if(rule != null){
                                int ruleScore = rule.getRule_score();

                                String rewardText = context.getString(R.string.get_integral);
                                // By default, confirming opens IntegralActivity, and ids not
                                // matched below keep the get_integral text.
                                IntegralChangeDialog.OnSignClickListener rewardDialogListener = new IntegralChangeDialog.OnSignClickListener() {
                                    @Override
                                    public void onConfirm(IntegralChangeDialog rewardDialog) {
                                        context.startActivity(new Intent(context, IntegralActivity.class));
                                    }
                                };
                                // Sign-in and incentive-ad rewards set the listener to null, so
                                // confirming their dialog does not navigate.
                                if(ruleId.equals(RULE_SIGN_IN_ID)){
                                    rewardText = context.getString(R.string.sign_succeed);
                                    rewardDialogListener = null;  // 签到成功时不跳转
                                } else if(ruleId.equals(RULE_INCENTIVE_AD_ID)){
                                    rewardText = context.getString(R.string.advertising);
                                    rewardDialogListener = null; // 激励广告，不跳转
                                } else if (ruleId.equals(RULE_SHARING_ID)) {
                                    rewardText = context.getString(R.string.transcribe_yse);
                                } else if (ruleId.equals(RULE_SHARE_APP_ID)) {
                                    rewardText = context.getString(R.string.share_yse);
                                } else if (ruleId.equals(RULE_REGISTER_ID)) {
                                    rewardText = context.getString(R.string.sigh_hint_two);
                                }

                                IntegralChangeDialog rewardDialog = new IntegralChangeDialog(context, rewardDialogListener, ruleScore, rewardText);
                                rewardDialog.show();
                                LocalBroadcastHelper.notifyScoreChanged();
                            }

                        }
                        // 隐藏进度对话框
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * This claims only when the cached data shows the sign-in used count below 1, for example 0
     * claims and 1 skips; with scoreAll still null it does nothing.
     */
    public void trySignIn(Context context) {
        if(!ApiClient.getInstance().isLoggedIn())
            return;

        if(scoreAll != null && scoreAll.getSign_in().getUsed()<1){
            claimRuleReward(context, RULE_SIGN_IN_ID);
        }
    }


    /**
     * This is a linear scan where the first match wins if ids repeat, and it returns null while
     * rules are unloaded or empty.
     */
    public ScoreRule findRule(String ruleId){
        if(rules != null && rules.size()>0){
            for(ScoreRule rule : rules){
                if(rule.getRule_id().equals(ruleId))
                    return rule;
            }
        }
        return null;
    }

    /**
     * 获取用户当前分数，如果没有，就返回0
     */
    public int getScore(){
        if(scoreAll != null){
            return scoreAll.getScore();
        }
        return 0;
    }



    /**
     * Every missing level returns false, so only an explicit true from the server enables ad-free
     * mode.
     */
    public boolean hasNoAd() {
        if(scoreAll == null)
            return false;

        if(scoreAll.getNo_ad() == null){
            return false;
        }
        if(scoreAll.getNo_ad().getNo_ad() == null){
            return false;
        }

        return scoreAll.getNo_ad().getNo_ad();
    }

    /**
     * This needs a user object, and it overwrites any scoreAll stored earlier by fetchScoreAll.
     */
    public void refreshScoreData(){
        if(ApiClient.getInstance().getUser() == null)
            return;

        loadRules();

        HashMap<String, Object> map = ApiClient.getInstance().getUser().getOther_data();
        Gson gson = new Gson();
        // The map is turned into JSON and parsed back as ScoreAll, so its keys must match
        // ScoreAll's field names to be filled in.
        scoreAll = gson.fromJson(gson.toJson(map), ScoreAll.class);
    }

    public void claimRegisterReward(final Context context) {
        if (!ApiClient.getInstance().isLoggedIn())
            return;

        // Only a user flagged as first login gets the register claim.
        if(ApiClient.getInstance().getUser().isFirst_login()){
            claimRuleReward(context, ScoreUtils.RULE_REGISTER_ID);
        }
    }

    /**
     * This returns false for every Fx value.
     */
    public static boolean isEffectSupported(Fx fx) {
        return false;
    }

    // 获取是否解锁新特性
    public boolean isFeatureUnlocked() {
        // This returns false in every case.
        return false;
    }

    /**
     * Afterwards, getScore reads 0 until refreshScoreData or a successful fetchScoreAll sets the
     * data again.
     */
    public void clearScoreAll() {
        scoreAll = null;
    }

    public Observable<ResponseResult<ScoreAll>> fetchScoreAll() {
        return ApiClient.getInstance().getScoreAll()
                .map(new io.reactivex.functions.Function<ResponseResult<ScoreAll>, ResponseResult<ScoreAll>>() {
                    @Override
                    public ResponseResult<ScoreAll> apply(ResponseResult<ScoreAll> result) throws Exception {
                        // Only success codes replace the cache, and the result is passed on
                        // unchanged so subscribers can still inspect failures.
                        if(result.getCode() == 0){
                            ScoreUtils.this.scoreAll = result.getData();
                        }
                        return result;
                    }
                });
    }

    public ScoreAll getScoreAll(){
        return this.scoreAll;
    }

    /**
     * Unlike claimRuleReward, this shows no UI and broadcasts the score change on code 0 whether
     * or not the rules are loaded.
     */
    public Observable<ResponseResult<String>> requestReward(String ruleId){
        return ApiClient.getInstance().claimScore(ruleId)
        .map(new io.reactivex.functions.Function<ResponseResult<String>, ResponseResult<String>>() {
            @Override
            public ResponseResult<String> apply(ResponseResult<String> result) throws Exception {
                if(result.getCode() == 0 ){
                    LocalBroadcastHelper.notifyScoreChanged();
                }
                return result;
            }
        });
    }

    /**
     * Success fires the score broadcast from requestReward, then this toast and the VIP broadcast;
     * errors and non-zero codes show nothing.
     */
    public void grantVipReward(String ruleId, final int days, final Context appContext){
        getInstance().requestReward(ruleId)
                .subscribe(new Observer<ResponseResult<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseResult<String> result) {
                        if(result.getCode() == 0){
                            // get_vip_success is formatted with days, so a seven-day rule shows 7.
                            Toast.makeText(appContext, appContext.getResources().getString(R.string.get_vip_success, days), Toast.LENGTH_SHORT).show();
                            LocalBroadcastHelper.notifyVipChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * In this class Fx appears only as the parameter of isEffectSupported.
     */
    public enum Fx{
        Flanger,
        Roll,
        Echo,
        Compressor,
        Gate,
        Limiter,
        Reverb,
        Whoosh
    }
}
