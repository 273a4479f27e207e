/*
 * Runs the email sign-in screen: an email field, a password field with a show/hide toggle, and a
 * login button that turns clickable while the email contains '@' and the password is non-empty.
 * Text watchers on both fields keep the clear button, the eye icon and the login button in step
 * with the input. A login tap switches the screen to loading through setLoading(false), then
 * login() calls ApiRepository; its observer either closes the screen on code 0 or returns to idle
 * with setLoading(true) and a toast. The register and forgot-password links start other screens
 * with request code 1, and onActivityResult copies a returned email extra into the email field.
 */
package com.lordavia.rhythmicprogrammer;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import com.lordavia.common.act.BaseActivity;
import com.lordavia.rhythmicprogrammer.account.ApiRepository;
import com.lordavia.rhythmicprogrammer.model.UserAndVipTime;
import com.lordavia.rhythmicprogrammer.model.http.ResponseResult;
import com.lordavia.rhythmicprogrammer.utils.AnalyticsUtils;
import com.lordavia.rhythmicprogrammer.utils.KeyboardUtils;
import com.lordavia.rhythmicprogrammer.utils.Logger;
import com.lordavia.rhythmicprogrammer.utils.ToastUtils;

/**
 * 邮箱登录界面。
 */
public class EmailLoginActivity extends BaseActivity implements View.OnClickListener {

    //控件
    private TextView loginButton;//登录按钮
    private Toolbar toolbar;//自定义标题栏
    private LinearLayout loadingLayout;//加载layout
    private EditText emailInput;//邮箱账号输入框
    private ImageButton clearButton;//清除按钮
    private ImageView eyeIcon;//隐藏密码按钮
    private EditText passwordInput;//密码输入框


    /**
     * Set by setLoading to the same value it receives, so it is true while no login request is in
     * flight and false after a login tap until a failure response or error arrives.
     */
    private boolean isIdle = true;//空闲状态
    /**
     * Records which input type the eye toggle last applied; false means the password field is
     * masked, which matches the field's starting state.
     */
    private boolean passwordVisible = false;//密码可见

    /**
     * One Intent is reused for both the register and forgot-password launches; each tap sets its
     * target class with setClass before starting it, so the previous target never carries over.
     */
    private Intent navIntent = new Intent();

    /**
     * 设置标题栏及输入框监听
     */
    private void initListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {//标题返回
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        emailInput.addTextChangedListener(new TextWatcher() {//账号输入
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while the email field has text, since there is
                // nothing to clear when it is empty; every edit also re-checks whether the login
                // button may be enabled.
                if (!s.toString().equals("")) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
                updateLoginButton();
            }
        });
        // Each field is bound with the field after it in the form, and the password field, being
        // the last, is bound with null.
        KeyboardUtils.bindEditTextFocus(emailInput, this, passwordInput);
        KeyboardUtils.bindEditTextFocus(passwordInput, this, null);
        passwordInput.addTextChangedListener(new TextWatcher() {//密码输入
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The eye toggle appears only once a password has been typed and hides again when
                // the field is emptied; the login button is re-checked on every edit.
                if (!s.toString().equals("")) {
                    eyeIcon.setVisibility(View.VISIBLE);
                } else {
                    eyeIcon.setVisibility(View.GONE);
                }
                updateLoginButton();
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar_more);
        loadingLayout = findViewById(R.id.load);
        clearButton = findViewById(R.id.del_reg);
        passwordInput = findViewById(R.id.password_input);
        emailInput = findViewById(R.id.email_input);
        loginButton = findViewById(R.id.login_tv);
        // It starts unclickable and becomes clickable only when updateLoginButton sees an '@'
        // in the email and a non-empty password.
        loginButton.setClickable(false);
        eyeIcon = findViewById(R.id.eye);

        // The clear button and eye icon start hidden because both fields start empty; the text
        // watchers show them once text is typed.
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        emailInput.setOnClickListener(this);
        passwordInput.setOnClickListener(this);
        findViewById(R.id.reg).setOnClickListener(this);
        findViewById(R.id.forget).setOnClickListener(this);
        eyeIcon.setOnClickListener(this);

        eyeIcon.setVisibility(View.GONE);
    }

    /**
     * 账号登录
     */
    private void login() {
        // Both fields are read when the request is built, so the values sent are the ones present
        // at the tap; onClick has already put the screen into loading state before this runs.
        ApiRepository.getInstance().login(emailInput.getText().toString(),
                passwordInput.getText().toString()).subscribe(new Observer<ResponseResult<UserAndVipTime>>() {
            @Override
            public void onComplete() {
                Logger.debug("EmailLoginActivity onSubscribe.");
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                Logger.debug("EmailLoginActivity onSubscribe.");
            }

            @Override
            public void onNext(ResponseResult<UserAndVipTime> response) {
                // Code 0 closes the screen without leaving loading state. Code 1010 shows
                // login_err; 1111 and every code not listed fall through to login_no. Both failure
                // paths call setLoading(true) first so the fields and button become usable again.
                switch (response.getCode()) {
                    case 0://登录成功
                        EmailLoginActivity.this.finish();
                        break;
                    case 1010:
                        setLoading(true);
                        ToastUtils.showToast(EmailLoginActivity.this, R.string.login_err);
                        break;
                    case 1111:
                    default://登录失败
                        setLoading(true);
                        ToastUtils.showToast(EmailLoginActivity.this, R.string.login_no);
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed request also returns the screen to idle, shows the reg_break message
                // and logs the throwable.
                setLoading(true);
                ToastUtils.showToast(EmailLoginActivity.this, R.string.reg_break);
                Logger.warn("EmailLoginActivity onError.", e);
            }
        });

    }

    /**
     * 登陆按钮状态更新
     */
    private void updateLoginButton() {
        // The email check is only that an '@' appears anywhere, e.g. 'a@' passes while 'ab' fails;
        // the password only has to be non-empty. Background and clickability change together so
        // the button's look matches whether it reacts.
        if (String.valueOf(emailInput.getText()).contains("@") && !passwordInput.getText().toString().equals("")) {
            loginButton.setBackgroundResource(R.drawable.login_button);
            loginButton.setClickable(true);
        } else {
            loginButton.setBackgroundResource(R.drawable.sign_button);
            loginButton.setClickable(false);
        }
    }

    /**
     * 接收返回的邮箱并填入输入框
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both launches in onClick use request code 1, so a result from either screen lands here;
        // the field is filled only when an 'email' extra came back, and setText fires the email
        // watcher, which updates the clear and login buttons.
        if (requestCode == 1 && data != null) {
            String email = data.getStringExtra("email");
            if (email != null) {
                emailInput.setText(email);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.del_reg://帐号输入框清除按钮
                emailInput.setText("");
                clearButton.setVisibility(View.GONE);
                break;
            case R.id.login_tv://登录按钮
                //账号是有效邮箱并且密码不能为空
                if (String.valueOf(emailInput.getText()).contains("@") && !passwordInput.getText().toString().equals("")) {
                    // The same two checks as updateLoginButton guard this branch;
                    // setLoading(false) runs before the request so the button is disabled and the
                    // loading layout shows while login() waits.
                    setLoading(false);
                    login();
                } else {
                    ToastUtils.showToast(this, R.string.correct_num);
                }
                break;
            case R.id.reg://注册按钮
                finish();
                navIntent.setClass(this, EmailRegisterActivity.class);
                startActivityForResult(navIntent, 1);
                break;
            case R.id.forget://忘记密码按钮
                navIntent.setClass(this, ForgetActivity.class);
                startActivityForResult(navIntent, 1);
                break;
            case R.id.eye://隐藏密码按钮
                // Each tap switches between a visible-password and a masked text input type, and
                // passwordVisible records which one now applies so the next tap picks the other;
                // the cursor is then put after the last character so typing continues at the end.
                if (!passwordVisible) {
                    eyeIcon.setImageResource(R.drawable.icon_eye_yes);
                    passwordInput.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordVisible = true;
                } else {
                    eyeIcon.setImageResource(R.drawable.icon_eye_no);
                    passwordInput.setInputType(EditorInfo.TYPE_CLASS_TEXT
                            | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordVisible = false;
                }
                //将光标移动至最后
                EditText tempEdittext = passwordInput;
                tempEdittext.setSelection(tempEdittext.getText().length());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_email);
        initViews();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.onResume(this);
    }

    /**
     * 切换加载状态
     *
     * @param isIdle true 恢复可操作状态，false 显示加载中
     */
    public void setLoading(boolean isIdle) {
        // On true, updateLoginButton recomputes the button from the current fields rather than
        // forcing it clickable, so an emptied field still leaves it disabled. On false, the button
        // is forced unclickable with the sign_button look and a sending label, the password field
        // and clear button are disabled, and the loading layout shows.
        if (isIdle) {
            updateLoginButton();
            loginButton.setText(R.string.login);
            passwordInput.setEnabled(true);
            clearButton.setEnabled(true);
            loadingLayout.setVisibility(View.GONE);
            this.isIdle = true;
        } else {
            loginButton.setBackgroundResource(R.drawable.sign_button);
            loginButton.setClickable(false);
            loginButton.setText(R.string.login_send);
            passwordInput.setEnabled(false);
            clearButton.setEnabled(false);
            loadingLayout.setVisibility(View.VISIBLE);
            this.isIdle = false;
        }
    }

}
