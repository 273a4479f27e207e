/*
 * Login choice screen: the WeChat, QQ and Alipay buttons run the matching login helper, while the
 * register and phone-login buttons close this screen and open RegisterActivity or LoginActivity.
 * Each third-party success callback shows the loading overlay and sends what the helper returned
 * to ApiRepository. onNext or onError then hides the overlay again, and a response goes to
 * handleLoginResult, which passes the user to UserAccount.openAfterLogin. The helpers are built in
 * onCreate before bindViews wires the clicks, and onActivityResult relies on qqLogin being set by
 * then.
 */
package com.lordavia.rhythmicprogrammer;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import io.reactivex.Observer;

import com.lordavia.common.MyApp;
import com.lordavia.common.act.BaseActivity;
import com.lordavia.rhythmicprogrammer.account.ApiRepository;
import com.lordavia.rhythmicprogrammer.account.UserAccount;
import com.lordavia.rhythmicprogrammer.model.UserAndVipTime;
import com.lordavia.rhythmicprogrammer.model.http.ResponseResult;
import com.lordavia.rhythmicprogrammer.utils.AnalyticsUtils;
import com.lordavia.rhythmicprogrammer.utils.Logger;
import com.lordavia.rhythmicprogrammer.utils.ToastUtils;
import com.lordavia.thirdparty.alipay.AlipayLogin;
import com.lordavia.thirdparty.alipay.AlipayLoginCallback;
import com.lordavia.thirdparty.entity.qq.QQUserMessage;
import com.lordavia.thirdparty.entity.wx.WeiXinInfo;
import com.lordavia.thirdparty.qq.QQLoginCallback;
import com.lordavia.thirdparty.qq.TencentSdk;
import com.lordavia.thirdparty.util.StringUtils;
import com.lordavia.thirdparty.wechat.WeChatApi;
import com.lordavia.thirdparty.wechat.WeChatLoginCallback;

public class ThirdpartyLoginActivity extends BaseActivity implements View.OnClickListener {

    private TencentSdk qqLogin;
    private WeChatApi wechatLogin;
    private AlipayLogin alipayLogin;
    private Toolbar toolbar;
    private LinearLayout loadingLayout;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed to the QQ helper, whatever its request code.
        qqLogin.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_party);
        // The helpers get the application context from MyApp, and the activity itself is passed
        // with each login call.
        qqLogin = new TencentSdk("YOUR_QQ_APP_ID", MyApp.getAppContext());
        wechatLogin = new WeChatApi(MyApp.getAppContext(), "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        alipayLogin = new AlipayLogin();
        bindViews();
        setupToolbar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.onResume(this);
    }

    @Override
    public void onClick(View view) {
        // Only the reg and phone_login cases use this Intent.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.wechat:
                wechatLogin.login(this, new WeChatLoginCallback() {
                    @Override
                    public void onSuccess(WeiXinInfo weiXinInfo) {
                        Logger.debug("wechatlogin--onComplete:" + weiXinInfo.toString());
                        // The overlay appears only after WeChat has returned user info.
                        setLoading(false);
                        // Sex is concatenated into a string for the same parameter that the QQ
                        // branch fills with getGender(). The final argument is 1 here and 0 in the
                        // QQ branch.
                        ApiRepository.getInstance().loginByThirdParty(weiXinInfo.getHeadimgurl(), weiXinInfo.getNickname(),
                                weiXinInfo.getSex() + "", weiXinInfo.getOpenid(), 1).subscribe(new Observer<ResponseResult<UserAndVipTime>>() {

                            @Override
                            public void onNext(ResponseResult<UserAndVipTime> result) {

                                 // The overlay is hidden before the null check, so a null result
                                 // still clears it.
                                 setLoading(true);
                                if (result != null) {
                                    handleLoginResult(result);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Failures hide the overlay and show reg_break, the message every
                                // login branch here uses on error.
                                setLoading(true);
                                ToastUtils.showToast(ThirdpartyLoginActivity.this, R.string.reg_break);
                                Logger.warn("ThirdpartyLoginActivity onError.", e);

                            }

                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onSubscribe(io.reactivex.disposables.Disposable d) {

                            }
                        });
                    }

                    // SDK errors are only logged; the overlay was never raised, so nothing needs
                    // resetting.
                    @Override
                    public void onError(String msg) {
                        Logger.debug("wechatlogin--onError:" + msg);
                    }

                    @Override
                    public void onNotInstalled() {
                        Logger.debug("wechatlogin---noWechat");
                        ToastUtils.showToast(ThirdpartyLoginActivity.this,R.string.no_wechat);
                    }
                });
                break;
            case R.id.qq:
                qqLogin.login(this, new QQLoginCallback() {
                    @Override
                    public void onSuccess(QQUserMessage qqUserMessage) {
                        Logger.debug("qqlogin---onComplete:" + qqUserMessage.toString());
                        setLoading(false);

                        // Sends the getFigureurl_qq_2 picture and passes getGender() as returned.
                        ApiRepository.getInstance().loginByThirdParty(qqUserMessage.getFigureurl_qq_2(),
                                qqUserMessage.getNickname(), qqUserMessage.getGender(), qqUserMessage.getOpenid(), 0)
                                .subscribe(new Observer<ResponseResult<UserAndVipTime>>() {
                                    @Override
                                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                                    }

                                    @Override
                                    public void onComplete() {

                                    }

                                    @Override
                                    public void onNext(ResponseResult<UserAndVipTime> result) {
                                        setLoading(true);
                                        if (result != null) {
                                            handleLoginResult(result);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        setLoading(true);
                                        ToastUtils.showToast(ThirdpartyLoginActivity.this, R.string.reg_break);
                                        Logger.warn("ThirdpartyLoginActivity onError.", e);

                                    }
                                });
                    }

                    @Override
                    public void onError(String msg) {
                        Logger.debug("qqlogin---onError:" + msg);
                    }

                    // A cancelled QQ login is only logged.
                    @Override
                    public void onCancel() {
                        Logger.debug("qqlogin---onCancel");
                    }
                });
                break;
            case R.id.alipay:
                // Checks that some installed app resolves the alipays scheme before starting the
                // login. If none does, the no_zfb message is shown and the helper is never called.
                Uri uri = Uri.parse("alipays://platformapi/startApp");
                Intent alipayIntent = new Intent(Intent.ACTION_VIEW, uri);
                ComponentName componentName = alipayIntent.resolveActivity(getPackageManager());
                if (componentName == null) {
                    ToastUtils.showToast(this,R.string.no_zfb);
                } else {
                    alipayLogin.login(this, "__rhythmicprogrammer__", "YOUR_ALIPAY_APP_ID", new AlipayLoginCallback() {
                        @Override
                        public void onSuccess(String authCode) {
                            Logger.debug("alipaylogin---onCancel:" + authCode);
                            // An empty, null or literal "null" auth code is rejected before the
                            // overlay appears, so no request is made.
                            if (StringUtils.isNullOrEmpty(authCode)||authCode.equals("null")) {
                                ToastUtils.showToast(ThirdpartyLoginActivity.this, R.string.reg_break);
                                return;
                            }
                            //发送authCode
                            setLoading(false);
                            ApiRepository.getInstance().loginByAlipay(authCode).subscribe(new Observer<ResponseResult<UserAndVipTime>>() {
                                @Override
                                public void onSubscribe(io.reactivex.disposables.Disposable d) {
                                    Logger.debug("ThirdpartyLoginActivity onSubscribe.");
                                }

                                @Override
                                public void onNext(ResponseResult<UserAndVipTime> result) {
                                    setLoading(true);
                                    handleLoginResult(result);
                                }

                                @Override
                                public void onComplete() {
                                    Logger.debug("ThirdpartyLoginActivity onSubscribe.");
                                }

                                @Override
                                public void onError(Throwable e) {
                                    setLoading(true);
                                    ToastUtils.showToast(ThirdpartyLoginActivity.this, R.string.reg_break);
                                    Logger.warn("ThirdpartyLoginActivity onError.", e);
                                }
                            });
                        }

                        // Alipay errors are only logged, and no message is shown.
                        @Override
                        public void onError(String msg) {
                            Logger.debug("alipaylogin---onError:" + msg);
                        }
                    });
                }
                break;
            case R.id.reg:
                // This screen finishes before the next one starts. A negative request code asks
                // for no result, so the call acts like startActivity.
                finish();
                intent.setClass(this, RegisterActivity.class);
                startActivityForResult(intent, -1);
                break;
            case R.id.phone_login:
                finish();
                intent.setClass(this, LoginActivity.class);
                startActivityForResult(intent, -1);
                break;
            default:
                break;
        }
    }

    private void setupToolbar() {
        // The back arrow only finishes this screen, whereas RegisterActivity reopens it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_more);
        loadingLayout = findViewById(R.id.load);
        findViewById(R.id.wechat).setOnClickListener(this);
        findViewById(R.id.qq).setOnClickListener(this);
        findViewById(R.id.alipay).setOnClickListener(this);
        findViewById(R.id.reg).setOnClickListener(this);
        findViewById(R.id.phone_login).setOnClickListener(this);
    }

    /**
     * Only toggles the overlay: true hides it and false shows it. No button is disabled here.
     */
    private void setLoading(boolean isComplete) {
        if (isComplete) {
            loadingLayout.setVisibility(View.GONE);
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the user from the response data and passes it, with this activity, to
     * UserAccount.openAfterLogin, the same call RegisterActivity makes for code 0.
     */
    private void handleLoginResult(ResponseResult<UserAndVipTime> response) {
        UserAccount.getInstance().openAfterLogin(response.getData().getUser(), this);
    }
}
