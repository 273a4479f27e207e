/*
 * Runs the email registration screen. The user enters an email and taps the code button, which
 * calls requestVerifyCode; on success it keeps the returned token and starts a 60-second
 * CodeCountDownTimer that holds the button locked. The register button turns clickable once the
 * email has '@' and the password and code are non-empty; a tap also checks that the confirmation
 * matches, shows loading with setLoading(false) and calls register(), which sends the three fields
 * plus the stored token. Leaving by back or the toolbar opens the login screen, and a touch
 * outside the focused field hides the soft keyboard.
 */
package com.lordavia.rhythmicprogrammer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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
import com.lordavia.rhythmicprogrammer.account.UserAccount;
import com.lordavia.rhythmicprogrammer.model.UserAndVipTime;
import com.lordavia.rhythmicprogrammer.model.http.ResponseResult;
import com.lordavia.rhythmicprogrammer.utils.AnalyticsUtils;
import com.lordavia.rhythmicprogrammer.utils.DeviceInfo;
import com.lordavia.rhythmicprogrammer.utils.KeyboardUtils;
import com.lordavia.rhythmicprogrammer.utils.Logger;
import com.lordavia.rhythmicprogrammer.utils.ToastUtils;

/**
 * 邮箱注册界面。
 */
public class EmailRegisterActivity extends BaseActivity implements View.OnClickListener {

    //控件
    private EditText emailInput;//邮箱输入框
    private ImageButton clearButton;//清除按钮
    private Button codeButton;//获取验证码
    private EditText passwordInput;//密码输入框
    private EditText confirmPasswordInput;//确认密码输入框
    private EditText codeInput;//验证码输入框
    private TextView registerButton;//注册按钮
    private Toolbar toolbar;//自定义标题栏
    private LinearLayout loadingLayout;//加载layout
    private ImageView eyeIcon;//隐藏密码按钮

    //参数
    private boolean codeSent = false;//验证码发送
    /**
     * Created once in initViews with 60000 ms total and 1000 ms ticks, so each start gives roughly
     * sixty relabels of the code button before onFinish re-enables it.
     */
    private CodeCountDownTimer countDownTimer;//重发验证码倒计时
    private int sendCount = 0;//发送次数
    /**
     * setLoading(true) sets this true and setLoading(false) sets it false. It starts true, and
     * onBackPressed leaves for the login screen only while it is true.
     */
    private boolean isIdle = true;//返回时是否回到登录页
    /**
     * Records which input type the eye toggle last applied; false means the password field is
     * masked, matching its starting state.
     */
    private boolean passwordVisible = false;//密码可见
    /**
     * Holds response.getData() from the last code request that did not return 4444 and is sent
     * with register(); it is null until such a request completes, and each later one replaces it.
     */
    private String verifyToken;//获取验证码返回token

    /**
     * 设置标题栏及输入框监听
     */
    private void initListeners() {
        // Each field is bound with the one after it in form order, email, code, password,
        // confirmation; the confirmation, being last, is bound with null.
        KeyboardUtils.bindEditTextFocus(emailInput, this, codeInput);
        KeyboardUtils.bindEditTextFocus(codeInput, this, passwordInput);
        KeyboardUtils.bindEditTextFocus(passwordInput, this, confirmPasswordInput);
        KeyboardUtils.bindEditTextFocus(confirmPasswordInput, this, null);
        // The navigation arrow opens the login screen with a slide-in-from-left animation and then
        // finishes this one; it does not look at isIdle, unlike onBackPressed.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {//标题返回
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EmailRegisterActivity.this, EmailLoginActivity.class);
                startActivity(intent);
                EmailRegisterActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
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
                // The clear button shows only while the email field has text, and every edit
                // re-checks the register button.
                if (!s.toString().equals("")) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
                updateRegisterButton();
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {//密码输入
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every password edit re-checks the register button, and the eye icon shows only
                // while the field has text.
                updateRegisterButton();
                if (!s.toString().equals("")) {
                    eyeIcon.setVisibility(View.VISIBLE);
                } else {
                    eyeIcon.setVisibility(View.GONE);
                }
            }
        });
        codeInput.addTextChangedListener(new TextWatcher() {//验证码输入
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The code is one of the three inputs the register button depends on, so each edit
                // re-checks it.
                updateRegisterButton();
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
        codeButton = findViewById(R.id.get_code);
        passwordInput = findViewById(R.id.password_input);
        confirmPasswordInput = findViewById(R.id.password_input_two);
        codeInput = findViewById(R.id.code_input);
        emailInput = findViewById(R.id.email_input);
        registerButton = findViewById(R.id.register_tv);
        eyeIcon = findViewById(R.id.eye);

        registerButton.setClickable(false);

        countDownTimer = new CodeCountDownTimer(60000, 1000);
        // The clear button and eye icon start hidden because the fields start empty; the text
        // watchers show them once text is typed.
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        emailInput.setOnClickListener(this);
        codeInput.setOnClickListener(this);
        passwordInput.setOnClickListener(this);
        findViewById(R.id.login).setOnClickListener(this);
        eyeIcon.setOnClickListener(this);

        eyeIcon.setVisibility(View.GONE);
    }

    /**
     * 执行注册
     */
    private void register() {
        // The stored token goes along with email, password and code as read at this moment;
        // onClick has already confirmed the passwords match and switched to loading.
        ApiRepository.getInstance().registerByEmail(emailInput.getText().toString(),
                passwordInput.getText().toString(), codeInput.getText().toString(), verifyToken)
                .subscribe(new Observer<ResponseResult<UserAndVipTime>>() {
                    @Override
                    public void onComplete() {
                        Logger.debug("RegisterActivity loadData onSubscribe.");
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        Logger.debug("RegisterActivity loadData onSubscribe.");
                    }

                    @Override
                    public void onNext(ResponseResult<UserAndVipTime> response) {
                        // Loading ends before the code is examined, so every response leaves the
                        // screen usable. Code 0 hands the returned user to
                        // UserAccount.openAfterLogin; 1000 and 1111 show code_past; 4444 shows the
                        // server's message; any other code only ends loading, with no message.
                        setLoading(true);
                        switch (response.getCode()) {
                            case 0:
                                UserAccount.getInstance().openAfterLogin(response.getData().getUser(), EmailRegisterActivity.this);
                                break;
                            case 1000:
                            case 1111:
                                ToastUtils.showToast(EmailRegisterActivity.this, R.string.code_past);
                                break;
                            case 4444:
                                ToastUtils.showToast(EmailRegisterActivity.this, response.getMsg());
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request returns the screen to idle, shows reg_no and logs the
                        // throwable.
                        setLoading(true);
                        ToastUtils.showToast(EmailRegisterActivity.this, R.string.reg_no);
                        Logger.warn("RegisterActivity loadData onError.", e);
                    }
                });
    }

    /**
     * 注册按钮状态更新
     */
    private void updateRegisterButton() {
        // The confirmation field is not part of this check, so the button can be clickable while
        // the two passwords differ; onClick catches that case. E.g. 'a@b', password 'x' and code
        // '123' give the login_button look and a clickable button, and clearing the code switches
        // it back to sign_button.
        if (String.valueOf(emailInput.getText()).contains("@") && !passwordInput.getText().toString().equals("")
                && !codeInput.getText().toString().equals("")) {
            registerButton.setBackgroundResource(R.drawable.login_button);
            registerButton.setClickable(true);
        } else {
            registerButton.setBackgroundResource(R.drawable.sign_button);
            registerButton.setClickable(false);
        }
    }

    /**
     * 点击输入框以外的位置时隐藏软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is inspected: if the focused view is an EditText and the touch lies
        // outside its bounds, the keyboard is hidden, and the event is then dispatched normally so
        // the touched view still receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // A null focus or a non-EditText focus makes isOutsideEditText return false, so
            // getWindowToken is only called on a focused EditText.
            if (isOutsideEditText(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Other actions go to the window's views first, and onTouchEvent runs only when none of
        // them consumes the event.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // While a request runs the screen stays; otherwise it closes and the login screen opens.
        if (!isIdle) {
            return;
        }
        super.onBackPressed();
        Intent intent = new Intent(this, EmailLoginActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.del_reg://帐号输入框清除按钮
                emailInput.setText("");
                clearButton.setVisibility(View.GONE);
                break;
            case R.id.register_tv://注册按钮
                if (!canSubmit()) {
                    return;
                }
                // These three checks repeat updateRegisterButton; passing them still requires the
                // confirmation to equal the password exactly before loading starts, otherwise
                // password_two_no is shown and nothing is sent.
                if (String.valueOf(emailInput.getText()).contains("@") && !passwordInput.getText().toString().equals("")
                        && !codeInput.getText().toString().equals("")) {
                    if (passwordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
                        setLoading(false);
                        register();
                    } else {
                        ToastUtils.showToast(this, R.string.password_two_no);
                    }
                } else {
                    ToastUtils.showToast(this, R.string.correct_num);
                }
                break;
            case R.id.get_code:
                if (!canSubmit()) {
                    return;
                }
                //检查邮箱是否有效
                if (String.valueOf(emailInput.getText()).contains("@")) {
                    // The button is greyed, made unclickable and relabelled before the request so
                    // another tap cannot send a second one while it runs; the 4444 and error paths
                    // in requestVerifyCode restore it, and on success the countdown takes it over.
                    codeButton.setTextColor(Color.parseColor("#676970"));
                    codeButton.setClickable(false);
                    codeButton.setText(R.string.send_in);
                    //发送验证码
                    requestVerifyCode();
                } else {
                    ToastUtils.showToast(this, R.string.email_error);
                }
                break;
            case R.id.login://登录按钮
                // The login link only finishes this screen, whereas back and the toolbar also
                // start the login screen.
                finish();
                break;
            case R.id.eye://隐藏密码按钮
                // Each tap switches between a visible-password and a masked text input type, with
                // passwordVisible recording which one now applies; the cursor then goes after the
                // last character so typing continues at the end.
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
        setContentView(R.layout.activity_register_email);

        initViews();
        initListeners();
        // Tapping the email view opens EmailActivity on top of this screen without finishing it.
        findViewById(R.id.email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EmailRegisterActivity.this, EmailActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.onResume(this);
    }

    /**
     * 发送验证码
     */
    public void requestVerifyCode() {
        // The email is sent as typed, having passed only the '@' check in onClick.
        ApiRepository.getInstance().requestVerifyCode(emailInput.getText().toString(),
                "0").subscribe(new Observer<ResponseResult<String>>() {
            @Override
            public void onComplete() {
                Logger.debug("EmailRegisterActivity loadData onSubscribe.");
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                Logger.debug("EmailRegisterActivity loadData onSubscribe.");
            }

            @Override
            public void onNext(ResponseResult<String> response) {
                // 4444 restores the code button and shows the server's message. Any other code
                // counts as sent: the token from getData() is kept for register() and the
                // countdown starts, which takes over the button's label and clickability.
                if (response.getCode() == 4444) {
                    codeButton.setTextColor(Color.parseColor("#FFBE32"));
                    codeButton.setClickable(true);
                    codeButton.setText(R.string.get_code);
                    ToastUtils.showToast(EmailRegisterActivity.this, response.getMsg());
                } else {
                    codeSent = true;
                    verifyToken = response.getData();
                    countDownTimer.start();
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed request restores the code button so it can be tapped again, shows
                // code_no_email and logs the throwable.
                codeButton.setTextColor(Color.parseColor("#FFBE32"));
                codeButton.setClickable(true);
                codeButton.setText(R.string.get_code);
                ToastUtils.showToast(EmailRegisterActivity.this, R.string.code_no_email);
                Logger.warn("EmailRegisterActivity loadData onError.", e);
            }
        });
    }

    /**
     * 切换加载状态
     *
     * @param isIdle true 恢复可操作状态，false 显示加载中
     */
    private void setLoading(boolean isIdle) {
        // True recomputes the register button from the fields and re-enables the email and
        // password fields and the clear button; false forces the button unclickable with the
        // sign_button look and a sending label, disables those three views and shows the loading
        // layout. isIdle is what onBackPressed reads.
        if (isIdle) {
            updateRegisterButton();
            this.isIdle = true;
            registerButton.setText(R.string.register);
            emailInput.setEnabled(true);
            passwordInput.setEnabled(true);
            clearButton.setEnabled(true);
            loadingLayout.setVisibility(View.GONE);
        } else {
            this.isIdle = false;
            registerButton.setBackgroundResource(R.drawable.sign_button);
            registerButton.setClickable(false);
            registerButton.setText(R.string.register_send);
            emailInput.setEnabled(false);
            passwordInput.setEnabled(false);
            clearButton.setEnabled(false);
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 输入框判断是否点击空白处
     *
     * @return 点击位置在输入框之外时为 true
     */
    public boolean isOutsideEditText(View view, MotionEvent ev) {
        // Only a focused EditText can count as outside; a null or any other view gives false, so
        // the keyboard stays. Its window position plus size give its bounds: at (100, 200) with
        // size 300x50, x runs 100 to 400 and y 200 to 250, so a touch at (250, 220) is inside and
        // returns false, while x 400 sits on the edge and, since the comparisons are strict,
        // counts as outside.
        if (view != null && (view instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            view.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            //判断是否在输入框范围内
            return !(ev.getX() > left) || !(ev.getX() < right)
                    || !(ev.getY() > top) || !(ev.getY() < bottom);
        }
        return false;
    }

    /**
     * 始终返回 true
     */
    private boolean canSubmit() {
        return true;
    }


    /**
     * 验证码倒计时
     */
    class CodeCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    倒数的总数，比如50s
         * @param countDownInterval 表示间隔，比如1s
         */
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * 定时完成后调用
         */
        @Override
        public void onFinish() {
            // After the full minute the button goes back to the highlight colour, becomes
            // clickable and shows a retry label, so another code can be requested.
            codeButton.setTextColor(Color.parseColor("#FFBE32"));
            codeButton.setText("重新获取");
            codeButton.setClickable(true);
        }

        /**
         * 剩余时间会回调至此，用于刷新按钮上的倒计时
         *
         * @param millisUntilFinished 剩余毫秒数
         */
        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick shows whole seconds left, truncated by integer division, e.g. 45300 ms
            // gives '(45) '; the grey colour and unclickable state are reapplied on every tick.
            codeButton.setTextColor(Color.parseColor("#676970"));
            codeButton.setClickable(false);
            codeButton.setText("(" + millisUntilFinished / 1000 + ") ");
        }
    }


}
