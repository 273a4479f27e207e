/*
 * Shows the user's points screen: a total, three earning rows (sign-in, a transcribe row backed by
 * the sharing rule, and a rewarded ad) with used/limit progress, and entries that spend points.
 * onCreate binds the views with placeholder values, asks ScoreUtils to refresh, subscribes to a
 * score fetch and registers a local broadcast receiver. Every later refresh ends in
 * updateScoreViews, which reads the totals held by ScoreUtils rather than any result payload.
 * Clicks go to onClick, except the ad row, which goes to watchAd to load a rewarded ad and claim
 * its points; the screen closes itself when ApiClient reports the user as logged out.
 */
package com.lordavia.rhythmicprogrammer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lordavia.ad.AdFactory;
import com.lordavia.ad.AdLoader;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.config.AdPlacement;
import com.lordavia.ad.base.BaseAd;
import com.lordavia.ad.base.RewardAd;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.common.LocalBroadcastHelper;
import com.lordavia.common.MyApp;
import com.lordavia.common.act.BaseActivity;
import com.lordavia.rhythmicprogrammer.model.http.ResponseResult;
import com.lordavia.commonapi.entiy.ScoreAll;
import com.lordavia.commonapi.entiy.ScoreRule;
import com.lordavia.common.widget.AdProgressTwoDialog;
import com.lordavia.rhythmicprogrammer.dialog.IntegralVipDialog;
import com.lordavia.rhythmicprogrammer.dialog.RecordTipsDialog;
import com.lordavia.rhythmicprogrammer.dialog.IntegralChangeDialog;
import com.lordavia.rhythmicprogrammer.dialog.SampleDialog;
import com.lordavia.rhythmicprogrammer.net.ApiClient;
import com.lordavia.rhythmicprogrammer.utils.NetworkUtils;
import com.lordavia.rhythmicprogrammer.utils.ScoreUtils;
import com.lordavia.rhythmicprogrammer.utils.ScreenTracker;
import com.lordavia.rhythmicprogrammer.utils.ToastUtils;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

/**
 * Implements View.OnClickListener so this one instance serves the rows and entries wired in
 * initViews.
 */
public class IntegralActivity extends BaseActivity implements View.OnClickListener {


    private Toolbar toolbar;

    private TextView myIntegral;
    private ConstraintLayout signInLayout;
    private ConstraintLayout transcribeLayout;
    private TextView signInNum;
    private TextView transcribeNum;
    private TextView adNum;
    private TextView transcribeAccomplished;
    private ConstraintLayout watchAdLayout;
    private TextView signInStatus;
    private TextView transcribeStatus;
    private TextView adStatus;
    private TextView signInAccomplished;
    private TextView adAccomplished;

    private IntegralChangeDialog dialog;
    private GridView gridView;
    private AdProgressTwoDialog progressDialog;
    // Set when the user cancels the loading dialog, so a late-loading ad is not shown
    private boolean adCancelled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral);
        // initViews must run first, since updateScoreViews and the fetch callback write into the
        // fields it assigns and would hit null views otherwise.
        initViews();
        initOptional();
        loadScoreData();
        // Registered in onCreate and unregistered in onDestroy, so score and user broadcasts are
        // handled only while this activity exists.
        LocalBroadcastHelper.register(receiver);
        // Fills the screen from totals ScoreUtils already holds, without waiting for the fetch; it
        // returns early when none are held.
        updateScoreViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastHelper.unregisterReceiver(receiver);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Checked on every resume, not only at creation, so coming back to this screen after
        // logging out closes it with a toast.
        if (!ApiClient.getInstance().isLoggedIn()) {
            ToastUtils.show(this, R.string.user_error);
            finish();
        }
    }


    @NonNull
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, @NonNull Intent intent) {
            // A score update re-fetches the totals; a user change matters only when it leaves the
            // user logged out, which closes the screen without the toast onPostResume shows. Any
            // other action is ignored.
            if (intent.getAction().equals(LocalBroadcastHelper.SCORE_UPDATE_ACTION)) {
                loadScoreData();
            } else if (intent.getAction().equals(LocalBroadcastHelper.SHOW_USER_ACTION)) {
                if (!ApiClient.getInstance().isLoggedIn()) {
                    finish();
                }
            }
        }
    };

    /**
     * The Disposable passed to onSubscribe is not kept, so this code never disposes the request;
     * onNext instead checks isFinishing before touching views.
     */
    private void loadScoreData() {
        ScoreUtils.getInstance().fetchScoreAll()
                .subscribe(new Observer<ResponseResult<ScoreAll>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseResult<ScoreAll> result) {
                        // Only code 0 counts as success; any other code leaves the screen
                        // unchanged with no message. The views are refreshed from ScoreUtils' held
                        // totals, not from result.
                        if (result.getCode() == 0 && !isFinishing()) {
                            updateScoreViews();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error shows only a short toast; the numbers already on screen stay.
                        Toast.makeText(IntegralActivity.this, R.string.request_network_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen each time it returns to the foreground, not once per creation.
        ScreenTracker.trackScreen(this);
    }

    private void initViews() {
        signInLayout = (ConstraintLayout) findViewById(R.id.sigin_in);
        signInNum = (TextView) findViewById(R.id.sign_in_num);
        signInAccomplished = (TextView) findViewById(R.id.accomplish_sign);
        signInStatus = (TextView) findViewById(R.id.tv_sign);
        transcribeAccomplished = (TextView) findViewById(R.id.accomplish_transcribe);
        transcribeNum = (TextView) findViewById(R.id.transcribe_num);
        transcribeStatus = (TextView) findViewById(R.id.tv_transcribe);
        adNum = (TextView) findViewById(R.id.advertis_num);
        adAccomplished = (TextView) findViewById(R.id.accomplish_advertis);
        adStatus = (TextView) findViewById(R.id.tv_advertis);

        transcribeLayout = (ConstraintLayout) findViewById(R.id.transcribe);
        watchAdLayout = (ConstraintLayout) findViewById(R.id.watchAd);
        myIntegral = (TextView) findViewById(R.id.my_integral);

        signInLayout.setOnClickListener(this);
        transcribeLayout.setOnClickListener(this);
        // The ad row calls watchAd directly instead of onClick, so onClick has no case for it and
        // watchAd receives this ConstraintLayout as its view.
        watchAdLayout.setOnClickListener(this::watchAd);
        // 注册Toolbar事件
        toolbar = (Toolbar) findViewById(R.id.toolbar_more);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        findViewById(R.id.integral_list).setOnClickListener(this);
        findViewById(R.id.unlock_sound).setOnClickListener(this);
        findViewById(R.id.unlock_sample).setOnClickListener(this);
        findViewById(R.id.remove_ad).setOnClickListener(this);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntegralActivity.this.finish();
            }
        });

        // Placeholders until totals arrive: the schedule string gets the used count wrapped in
        // white-font HTML and the limit as its second argument, both zero here.
        signInAccomplished.setText(Html.fromHtml(getResources().getString(
                R.string.schedule, "<font color=\"#FFFFFF\">" + 0 + "</font>", 0)));
        transcribeAccomplished.setText(Html.fromHtml(getResources().getString(
                R.string.schedule, "<font color=\"#FFFFFF\">" + 0 + "</font>", 0)));
        adAccomplished.setText(Html.fromHtml(getResources().getString(
                R.string.schedule, "<font color=\"#FFFFFF\">" + 0 + "</font>", 0)));

        // Default points per task, the same fallbacks updateScoreViews uses when a rule is
        // missing.
        signInNum.setText(String.valueOf(10));
        transcribeNum.setText(String.valueOf(20));
        adNum.setText(String.valueOf(20));
    }

    /**
     * Returns without changes when ScoreUtils holds no totals, so the placeholders from initViews
     * remain until a fetch succeeds.
     */
    private void updateScoreViews() {
        ScoreAll scoreAll = ScoreUtils.getInstance().getScoreAll();
        if (scoreAll == null) {
            return;
        }
        myIntegral.setText(scoreAll.getScore() + "");
        // Example: sign-in used 1 of limit 3 passes the 1 inside a white font tag plus 3 to the
        // schedule format, and Html.fromHtml renders the 1 in white.
        signInAccomplished.setText(Html.fromHtml(getResources().getString(
                R.string.schedule, "<font color=\"#FFFFFF\">" + scoreAll.getSign_in().getUsed() + "</font>", scoreAll.getSign_in().getNum())));
        transcribeAccomplished.setText(Html.fromHtml(getResources().getString(
                R.string.schedule, "<font color=\"#FFFFFF\">" + scoreAll.getSharing().getUsed() + "</font>", scoreAll.getSharing().getNum())));
        adAccomplished.setText(Html.fromHtml(getResources().getString(
                R.string.schedule, "<font color=\"#FFFFFF\">" + scoreAll.getIncentive_ad().getUsed() + "</font>", scoreAll.getIncentive_ad().getNum())));
        // Each row's reward comes from the rule found by its id, falling back to 10, 20 and 20
        // when findRule returns null.
        ScoreRule scoreRule = ScoreUtils.getInstance().findRule("RULE_SIGN_IN");
        signInNum.setText(String.valueOf(scoreRule == null ? 10 : scoreRule.getRule_score()));
        ScoreRule sharingRule = ScoreUtils.getInstance().findRule("RULE_SHARING");
        transcribeNum.setText(String.valueOf(sharingRule == null ? 20 : sharingRule.getRule_score()));
        ScoreRule adRule = ScoreUtils.getInstance().findRule("RULE_INCENTIVE_AD");
        adNum.setText(String.valueOf(adRule == null ? 20 : adRule.getRule_score()));

        // A row is finished when used reaches or passes its limit, e.g. 3 of 3 or 4 of 3; it turns
        // grey, reads complete and stops taking clicks. No branch undoes this, so a finished row
        // stays finished for this activity even if a later fetch lowers used.
        if (scoreAll.getSign_in().getUsed() >= scoreAll.getSign_in().getNum()) {
            signInStatus.setBackgroundResource(R.drawable.ellipse_bead_gray);
            signInStatus.setText(R.string.complete);
            signInLayout.setClickable(false);
            signInStatus.setTextColor(getResources().getColor(R.color.white));
        }
        if (scoreAll.getSharing().getUsed() >= scoreAll.getSharing().getNum()) {
            transcribeStatus.setBackgroundResource(R.drawable.ellipse_bead_gray);
            transcribeStatus.setText(R.string.complete);
            transcribeLayout.setClickable(false);
            transcribeStatus.setTextColor(getResources().getColor(R.color.white));
        }
        if (scoreAll.getIncentive_ad().getUsed() >= scoreAll.getIncentive_ad().getNum()) {
            adStatus.setBackgroundResource(R.drawable.ellipse_bead_gray);
            adStatus.setText(R.string.complete);
            watchAdLayout.setClickable(false);
            adStatus.setTextColor(getResources().getColor(R.color.white));
        }
        // Runs after the completion check, so coming-soon mode overrides the ad row whatever its
        // counts, hiding its progress and disabling clicks.
        if (MyApp.isComingSoon()) {
            adStatus.setBackgroundResource(R.drawable.ellipse_bead_gray);
            adStatus.setText(R.string.comming_soon);
            watchAdLayout.setClickable(false);
            adAccomplished.setVisibility(View.INVISIBLE);
            adStatus.setTextColor(getResources().getColor(R.color.white));
        }

        // Stays empty when there is no no-ad record, which sends the block below to its else
        // branch.
        String expiresIn = "";
        if (scoreAll.getNo_ad() != null) {
            expiresIn = scoreAll.getNo_ad().getExpires_in();
        }

        TextView deadline_tv = (TextView) findViewById(R.id.deadline);
        View deadline_tv_title = findViewById(R.id.deadline_text);
        View remove_ad_tip = findViewById(R.id.remove_ad_tip);
        // The expiry shows only when a no-ad record exists, its flag is true and the expiry text
        // is non-empty; otherwise the tip to remove ads shows. A 7-character expiry is kept whole,
        // since min(10, 7) is 7.
        if (scoreAll.getNo_ad() != null && scoreAll.getNo_ad().getNo_ad() && !TextUtils.isEmpty(expiresIn)) {
            // Keeps the date, the first ten characters.
            deadline_tv.setText(expiresIn.substring(0, Math.min(10, expiresIn.length())));
            deadline_tv_title.setVisibility(View.VISIBLE);
            deadline_tv.setVisibility(View.VISIBLE);
            remove_ad_tip.setVisibility(View.GONE);
        } else {
            deadline_tv_title.setVisibility(View.GONE);
            deadline_tv.setVisibility(View.GONE);
            remove_ad_tip.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Called in onCreate before loadScoreData starts its fetch.
     */
    private void initOptional() {
        ScoreUtils.getInstance().refreshScoreData();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sigin_in:
                // When showNoNetworkIfOffline returns true the click ends here; the unlock_sound
                // and unlock_sample cases skip this check and open their screens offline too.
                if (NetworkUtils.showNoNetworkIfOffline(this)) return;
                ScoreUtils.getInstance().trySignIn(this);
                break;

            case R.id.transcribe:
                if (NetworkUtils.showNoNetworkIfOffline(this)) return;
                RecordTipsDialog dialog = new RecordTipsDialog(this);
                dialog.setTitle(R.string.record_help);
                dialog.show();
                break;

            case R.id.integral_list:
                if (NetworkUtils.showNoNetworkIfOffline(this)) return;
                Intent intent = new Intent(this, IntegralListActivity.class);
                startActivity(intent);
                break;

            case R.id.unlock_sound:
                Intent musicPackageIntent =
                        new Intent(this, MusicPackageActivity.class).putExtra("isIntegral", true);
                startActivity(musicPackageIntent);
                break;

            case R.id.remove_ad:
                if (NetworkUtils.showNoNetworkIfOffline(this)) return;
                IntegralVipDialog vipDialog = new IntegralVipDialog(this);
                vipDialog.show();
                break;

            case R.id.unlock_sample:
                SampleDialog sampleDialog = new SampleDialog(this);
                sampleDialog.show();
                break;
        }
    }


    /**
     * Runs one rewarded-ad attempt per tap: shows a loading dialog, looks up the REWARD strategy,
     * loads through a loader from AdFactory and shows the ad when it arrives. Points are claimed
     * only in onRewarded, under the RULE_INCENTIVE_AD rule.
     */
    public void watchAd(final View view){
        // Built once and reused across taps, so its cancel listener is attached a single time.
        if(progressDialog == null) {
            progressDialog = new AdProgressTwoDialog(this);
            progressDialog.setMessage(R.string.loading);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the dialog (outside touches do not) marks this attempt abandoned;
                    // loading continues, but onLoaded will not show the ad.
                    adCancelled = true;
                }
            });
        }
        progressDialog.show();
        AdStrategy strategy = AdManager.getInstance().getStrategy(AdPlacement.REWARD);
        // With no strategy, or one that says not to show, the dialog is dismissed at once and
        // nothing loads.
        if (strategy != null && strategy.isShow()) {
            AdLoader adLoader = AdFactory.create(strategy);
            adLoader.load(new AdLoader.Callback() {
                @Override
                public void onLoaded(BaseAd ad) {
                    if (ad instanceof RewardAd) {
                        // Every failure, close or reward dismisses the loading dialog; load and
                        // show failures also show a toast, so the user can tap the row again.
                        ad.setListener(new RewardAd.Listener() {
                            @Override
                            public void onAdLoaded() {

                            }

                            @Override
                            public void onLoadFailed(String error) {
                                Toast.makeText(IntegralActivity.this, R.string.ad_load_faild, Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();
                            }

                            @Override
                            public void onAdShown() {

                            }

                            @Override
                            public void onShowFailed(String error) {
                                Toast.makeText(IntegralActivity.this, R.string.ad_load_faild, Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();
                            }

                            @Override
                            public void onAdClicked() {

                            }

                            @Override
                            public void onRewarded() {
                                progressDialog.dismiss();
                                ScoreUtils.getInstance().claimRuleReward(IntegralActivity.this,"RULE_INCENTIVE_AD");
                            }

                            @Override
                            public void onClosed() {
                                progressDialog.dismiss();
                            }
                        });
                        // Checked after the listener is attached, so a cancel during loading keeps
                        // the ad off screen and no reward is claimed for it.
                        if(adCancelled) return;
                        ((RewardAd) ad).show(IntegralActivity.this);
                    }
                }

                @Override
                public void onFailed() {
                    // Loader-level failure toasts and hides the dialog, leaving the row tappable
                    // for another try.
                    super.onFailed();
                    Toast.makeText(IntegralActivity.this, R.string.ad_load_faild, Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            });
            // The view passed in is the ConstraintLayout row wired in initViews, which makes the
            // ViewGroup cast hold.
            adLoader.showIn((ViewGroup) view);
            // Cleared after the request starts, so a cancel left over from an earlier attempt does
            // not block ads delivered after this point; a new cancel sets it again.
            adCancelled = false;
        } else {
            progressDialog.dismiss();
        }

    }

}
