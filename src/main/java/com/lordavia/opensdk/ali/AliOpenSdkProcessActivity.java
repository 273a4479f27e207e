/*
 * Runs Alipay account authorization for login in a short-lived activity and reports the outcome to
 * the ZHIFUBAO login service registered with LoginManager. onCreate looks up that service and the
 * app id, and the first onResume starts an OpenAuthTask. The SDK callback turns a returned auth
 * code into a success result, and anything else into a failure. If the activity resumes after
 * authorization was launched, a delayed message checks whether the callback came and reports an
 * unknown failure if not. Every outcome ends in finish.
 */
package com.lordavia.opensdk.ali;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.OpenAuthTask;
import com.lordavia.opensdk.core.login.entiy.LoginMode;
import com.lordavia.opensdk.core.login.entiy.LoginResult;
import com.lordavia.opensdk.core.ui.BaseProcessActivity;

import util.AlipayInstallChecker;
import login.LoginManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AliOpenSdkProcessActivity extends BaseProcessActivity {
    private static final String LOG_TAG = "AliLoginActivity";
    public static final String EXTRA_APP_ID = "EXTRA_APPID";
    private static final int REQUEST_AUTH = 0x0001;
    private static final int MSG_LOGIN_TIMEOUT = 1;
    private AliLoginService loginService;
    private String appId;

    /**
     * Used only for the debug log: it writes one "key=>value" line per entry, or "null" for a
     * missing bundle.
     */
    private static String dumpBundle(Bundle bundle) {
        if (null == bundle) {
            return "null";
        }
        final StringBuilder sb = new StringBuilder();
        final Set<String> keys = bundle.keySet();
        for (String key : keys) {
            sb.append(key)
                    .append("=>")
                    .append(bundle.get(key))
                    .append("\n");
        }
        return sb.toString();
    }

    /**
     * Set by authCallback and read by timeoutHandler. authStarted decides whether onResume
     * launches authorization or only checks for its result.
     */
    private boolean authCallbackReceived = false; // 记号是否收到OpenAuthTask回调
    private boolean authStarted = false; // 标记是否已执行OpenAuthTask


    private OpenAuthTask.Callback authCallback = new OpenAuthTask.Callback() {
        @Override
        public void onResult(int requestCode, String resultCode, Bundle bundle) {
            authCallbackReceived = true;
            Log.d(LOG_TAG, String.format("结果码: %s\n结果信息: %s\n结果数据: %s", requestCode, resultCode, dumpBundle(bundle)));

            // 授权成功的code为9000
            if(requestCode==9000){
                // A success also needs a non-empty auth_code in the bundle; a null bundle or a
                // missing code becomes a failure that carries the memo.
                String authCode = bundle==null?null: (String) bundle.get("auth_code");
                if(TextUtils.isEmpty(authCode)){
                    onFail(LoginResult.CODE_ALI_ONRESULT_AUTH_CODE_NULL,"auth_code 为空 memo:"+ resultCode);
                }else {
                    LoginResult loginResult = new LoginResult(LoginResult.Result.SUCCESS,0,"登录成功");
                    // The result carries only the auth code, tagged with the ZHIFUBAO mode.
                    loginResult.setLoginInfo(new LoginResult.ThreeLoginInfo(LoginMode.Mode.ZHIFUBAO).setZfbAuthCode(authCode));
                    loginService.onResult(loginResult);
                    finish();
                }
            }else{
                onFail(LoginResult.CODE_ALI_ONRESULT_FAIL,"登录返回错误--resultCode:"+requestCode+",memo:"+resultCode);
            }
        }
    };

    public void startAuth() {
        // Without an app id or a registered service there is nothing to authorize against, so the
        // flow fails at once and finishes.
        if (TextUtils.isEmpty(appId) || null == loginService) {
            onFail(LoginResult.CODE_ALI_ERROR_NOT_INIT, "未配置AliLoinService 或者 appid  schem 为空");
            return;
        }
        if (!AlipayInstallChecker.isInstalled(this)) {
            // This failure goes straight to the service and also shows a toast, rather than going
            // through onFail.
            loginService.onFail(LoginResult.CODE_ALI_ERROR_NOT_INSTALL, "未安装支付宝客户端");
            Toast.makeText(this,com.lordavia.opensdk.core.R.string.alipay_no,Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        try {
            Map<String, String> bizParams = new HashMap<>();
            // The auth page parameters carry appId and a fixed state value; appId is inserted
            // without URL encoding.
            bizParams.put("url", "https://authweb.alipay.com/auth?auth_type=PURE_OAUTH_SDK&app_id=" + appId + "&scope=auth_user&state=" + "init");
            new OpenAuthTask(this).execute(getString(R.string.alipay_scheme), OpenAuthTask.BizType.AccountAuth, bizParams, authCallback, false);
            // Set only after execute returns normally; if execute throws, onFail finishes the
            // activity instead.
            authStarted = true;
        } catch (Exception e) {
            onFail(LoginResult.CODE_ALI_AUTHTASK_EXCEPTION,"OpenAuthTask 执行出错");
        }
    }

    /**
     * The single failure path: it logs, reports a FAIL result with the given code when a service
     * exists, and always finishes.
     */
    void onFail(int error,String msg){
        Log.w(LOG_TAG, " onFail code:"+error+",errorMsg:"+msg);
        LoginResult result = new LoginResult(LoginResult.Result.FAIL,error,msg);
        if (null != loginService) {
            loginService.onResult(result);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginService = (AliLoginService) LoginManager.getInstance().getLoginService(LoginMode.Mode.ZHIFUBAO);
        appId = getIntent().getStringExtra(EXTRA_APP_ID);
        // Created here so it exists before onResume can post to it.
        timeoutHandler = new LoginResultHandler(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (authStarted) {
            // 授权已发起后回到此页：延时200ms检查是否已收到回调
            timeoutHandler.sendEmptyMessageDelayed(MSG_LOGIN_TIMEOUT, 200);
        } else {
            // 首次进入，启动登录
            startAuth();
        }
    }

    private LoginResultHandler timeoutHandler;

    /**
     * Static with a weak reference, so a queued message does not hold the activity; messages for a
     * collected or destroyed activity are ignored.
     */
    private static class LoginResultHandler extends Handler {
        private final WeakReference<AliOpenSdkProcessActivity> activityRef;

        private LoginResultHandler(AliOpenSdkProcessActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AliOpenSdkProcessActivity activity = activityRef.get();
            if (null != activity && !activity.isDestroyed()) {
                switch (msg.what) {
                    case MSG_LOGIN_TIMEOUT:
                        if (!activity.authCallbackReceived) {
                            activity.onFail(LoginResult.CODE_ALI_ERROR_UNKNOWN,"未获取到登录结果");
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
