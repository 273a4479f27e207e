/*
 * Phone-number registration screen: the user enters an 11-character phone number, requests a
 * verification code, types the code and a password twice, then submits. Text watchers on the
 * phone, password and code fields keep the register button clickable only while all three are
 * filled and the phone length is 11. sendVerifyCode stores a verifyToken, and submitRegistration
 * later sends it with the form. setLoading brackets the registration request: it locks the inputs
 * and sets idle to false, so back presses are ignored until a response or error arrives. Leaving
 * the screen always returns to ThirdpartyLoginActivity with a slide animation.
 */
package com.lordavia.rhythmicprogrammer;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import io.reactivex.Observer;

import com.lordavia.common.act.BaseActivity;
import com.lordavia.rhythmicprogrammer.account.ApiRepository;
import com.lordavia.rhythmicprogrammer.account.UserAccount;
import com.lordavia.rhythmicprogrammer.model.UserAndVipTime;
import com.lordavia.rhythmicprogrammer.model.http.ResponseResult;
import com.lordavia.rhythmicprogrammer.utils.AnalyticsUtils;
import com.lordavia.rhythmicprogrammer.utils.KeyboardUtils;
import com.lordavia.rhythmicprogrammer.utils.Logger;
import com.lordavia.rhythmicprogrammer.utils.ToastUtils;
import com.lordavia.thirdparty.util.StringUtils;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    /**
     * Passed unchanged to requestCaptcha; nothing in this class changes it from 0.
     */
    private int codeType = 0;
    private EditText phoneInput,passwordInput,passwordConfirmInput,codeInput;
    private Button getCodeButton;
    private ImageButton clearPhoneButton;
    private TextView registerButton;
    private ImageView eyeIcon;
    private SendCodeTimer countDownTimer;
    private LinearLayout loadingLayout;
    /**
     * Set from the data of a captcha response with code 0 and sent with registerUser. It stays
     * null until such a response arrives, and each later successful request replaces it.
     */
    private String verifyToken;
    private boolean codeSent = false;
    /**
     * idle is false only between setLoading(false) and setLoading(true) around the registration
     * call, and onBackPressed reads it.
     */
    private boolean idle=true, ready=true;
    private boolean passwordVisible =false;

    /**
     * Drives the get-code button while the user waits to ask again. Each tick keeps the button
     * unclickable and shows the whole seconds left, and onFinish restores the highlight color, the
     * 重新获取 label and clickability. One instance is built in bindViews and restarted with start()
     * after each successful send.
     */
    class SendCodeTimer extends CountDownTimer {

        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeButton.setTextColor(Color.parseColor("#676970"));
            getCodeButton.setClickable(false);
            // Integer division truncates, e.g. 59400 ms left shows "(59) ".
            getCodeButton.setText("(" + millisUntilFinished/1000 + ") ");
        }

        @Override
        public void onFinish() {
            getCodeButton.setTextColor(Color.parseColor("#FFBE32"));
            getCodeButton.setText("重新获取");
            getCodeButton.setClickable(true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN triggers keyboard dismissal, and the event is then dispatched normally
        // so the touched view still receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (isTouchOutsideInput(view, ev))  //判断是否点击了输入框以外的其他地方
            {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //软键盘消失
                }
            }
            return super.dispatchTouchEvent(ev);
        }

        // Other actions go to the window first and fall back to onTouchEvent when nothing consumed
        // them.
        if (getWindow().superDispatchTouchEvent(ev))
        {
            return true;
        }
        return onTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // While a registration request is in flight (idle false), back presses are swallowed so
        // the loading state cannot be left half-way.
        if (!idle) return;
        super.onBackPressed();
        // After the default back handling, the third-party login screen is opened explicitly and
        // this activity finished, so back always lands there.
        Intent intent = new Intent(this, ThirdpartyLoginActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        bindViews();
        setupListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.onResume(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.del_reg:
                phoneInput.setText("");
                clearPhoneButton.setVisibility(View.GONE);
                break;
            case  R.id.get_code:
                // The button is disabled and relabeled before the request, so every failure path
                // in sendVerifyCode re-enables it; otherwise the user could never ask again.
                if (isPhoneValid(phoneInput.getText().toString())) {
                    getCodeButton.setTextColor(Color.parseColor("#676970"));
                    getCodeButton.setClickable(false);
                    getCodeButton.setText(R.string.send_in);
                    sendVerifyCode();
                } else {
                    ToastUtils.showToast(this, R.string.correct_phone);
                }
                break;
            case R.id.eye:
                if (!passwordVisible){
                    eyeIcon.setImageResource(R.drawable.icon_eye_yes);
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordVisible =true;
                }else{
                    eyeIcon.setImageResource(R.drawable.icon_eye_no);
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordVisible =false;
                }
                // Changing the input type can move the cursor, so it is put back at the end of the
                // text.
                passwordInput.setSelection(passwordInput.getText().length());
                break;
            case R.id.register_tv:
                // Same conditions as updateRegisterButton, checked again at click time. The
                // confirmation must then equal the password exactly, e.g. "abc1" against "abc1 "
                // fails on the trailing space.
                if (!isPhoneValid(phoneInput.getText().toString())||passwordInput.getText().toString().equals("")||codeInput.getText().toString().equals("")){
                    ToastUtils.showToast(this, R.string.correct_num);
                }else if (!passwordInput.getText().toString().equals(passwordConfirmInput.getText().toString())) {
                    ToastUtils.showToast(this, R.string.password_two_no);
                } else {
                    // Loading starts before the request, so the register button is unclickable and
                    // the inputs disabled until onNext or onError calls setLoading(true).
                    setLoading(false);
                    submitRegistration();
                }
                break;
            default:
                break;
        }
    }

    public void sendVerifyCode() {
        // The phone text is read at request time and sent with codeType.
        ApiRepository.getInstance().requestCaptcha(phoneInput.getText().toString(), codeType).subscribe(new Observer<ResponseResult<String>>() {
            @Override
            public void onComplete() {
                Logger.debug("RegisterActivity loadData onSubscribe.");
            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                Logger.debug("RegisterActivity loadData onSubscribe.");
            }

            @Override
            public void onNext(ResponseResult<String> response) {
                // Any code other than 1010 marks a code as sent. Only 0 also stores the token,
                // clears any earlier code and starts the 60-second countdown; other values restore
                // the button and show the correct_phone message.
                if (response.getCode() != 1010){
                    codeSent = true;
                    if (response.getCode() == 0){
                        codeInput.setText("");
                        verifyToken = response.getData();
                        countDownTimer.start();
                    }else {
                        getCodeButton.setTextColor(Color.parseColor("#FFBE32"));
                        getCodeButton.setClickable(true);
                        getCodeButton.setText(R.string.get_code);
                        ToastUtils.showToast(RegisterActivity.this, R.string.correct_phone);
                    }
                }
                else {
                    // Code 1010 restores the button and shows the phone_registered message without
                    // setting codeSent.
                    getCodeButton.setTextColor(Color.parseColor("#FFBE32"));
                    getCodeButton.setClickable(true);
                    getCodeButton.setText(R.string.get_code);
                    ToastUtils.showToast(RegisterActivity.this, R.string.phone_registered);
                }
            }

            @Override
            public void onError(Throwable e) {
                // On a stream failure the button returns to its get-code state so another request
                // can be made.
                getCodeButton.setTextColor(Color.parseColor("#FFBE32"));
                getCodeButton.setClickable(true);
                getCodeButton.setText(R.string.get_code);
                ToastUtils.showToast(RegisterActivity.this, R.string.code_no);
                Logger.warn("RegisterActivity loadData onError.", e);
            }
        });
    }

    /**
     * Register is clickable only when isPhoneValid holds and both password and code are non-empty.
     * E.g. an 11-character phone, password "x" and code "1234" enable it, and clearing the code
     * disables it again. The confirmation field is not part of this rule.
     */
    private void updateRegisterButton() {
        if (isPhoneValid(phoneInput.getText().toString())&&!passwordInput.getText().toString().equals("")&&!codeInput.getText().toString().equals("")){
            registerButton.setBackgroundResource(R.drawable.login_button);
            registerButton.setClickable(true);
        }else {
            registerButton.setBackgroundResource(R.drawable.sign_button);
            registerButton.setClickable(false);
        }

    }

    private void submitRegistration() {
        // Sends the phone, password and code with the token kept from the last code-0 captcha
        // response.
        ApiRepository.getInstance().registerUser(phoneInput.getText().toString(), passwordInput.getText().toString(),
                codeInput.getText().toString(), verifyToken).subscribe(new Observer<ResponseResult<UserAndVipTime>>() {
            @Override
            public void onComplete() {
                Logger.debug("RegisterActivity loadData onSubscribe.");
            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                Logger.debug("RegisterActivity loadData onSubscribe.");
            }

            @Override
            public void onNext(ResponseResult<UserAndVipTime> response) {
                // Loading ends before the code is examined, so every response, including codes not
                // listed below, unlocks the form.
                setLoading(true);
                switch (response.getCode()) {
                    // Codes 1111, 1010 and 1000 each show a message and keep the user here, and
                    // only 0 hands the returned user to UserAccount.openAfterLogin. Any other code
                    // shows nothing.
                    case 1111:
                        ToastUtils.showToast(RegisterActivity.this, R.string.reg_no);
                        break;
                    case 1010:
                        ToastUtils.showToast(RegisterActivity.this, R.string.phone_registered);
                        break;
                    case 1000:
                        ToastUtils.showToast(RegisterActivity.this, R.string.code_past);
                        break;
                    case 0:
                        UserAccount.getInstance().openAfterLogin(response.getData().getUser(), RegisterActivity.this);
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                // On failure the form is unlocked and the reg_no message shown, the same message
                // used for code 1111.
                setLoading(true);
                ToastUtils.showToast(RegisterActivity.this, R.string.reg_no);
                Logger.warn("RegisterActivity loadData onError.", e);
            }
        });
    }

    /**
     * Only the length is tested: any 11-character string, e.g. "abcdefghijk", passes, and a
     * 10-character one fails.
     */
    public boolean isPhoneValid(String phone) {
        if (phone.length() == 11) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * true restores the idle state, and the button's look and clickability are recomputed from the
     * fields rather than simply re-enabled. false locks the phone, password and clear button,
     * shows the loading overlay and sets idle to false for onBackPressed.
     */
    private void setLoading(boolean isComplete) {
        if (isComplete) {
            updateRegisterButton();
            idle = true;
            registerButton.setText(R.string.register);
            phoneInput.setEnabled(true);
            passwordInput.setEnabled(true);
            clearPhoneButton.setEnabled(true);
            loadingLayout.setVisibility(View.GONE);
        } else {
            idle = false;
            registerButton.setBackgroundResource(R.drawable.sign_button);
            registerButton.setClickable(false);
            registerButton.setText(R.string.register_send);
            phoneInput.setEnabled(false);
            passwordInput.setEnabled(false);
            clearPhoneButton.setEnabled(false);
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its
     * window-relative bounds; a touch exactly on an edge counts as outside. E.g. a field at left
     * 40 and top 300, 600 wide and 100 high, spans to right 640 and bottom 400, so a touch at x
     * 700, y 350 is outside and hides the keyboard.
     */
    public boolean isTouchOutsideInput(View view, MotionEvent ev) {
        if(view != null && (view instanceof EditText))
        {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            view.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            return (ev.getX() <= left || ev.getX() >= right || ev.getY() <= top || ev.getY() >= bottom);
        }
        return false;
    }

    private void setupListeners(){
        // Each field is paired with the next in the order phone, code, password, confirmation, and
        // the last gets null.
        KeyboardUtils.bindEditTextFocus(phoneInput, this, codeInput);
        KeyboardUtils.bindEditTextFocus(codeInput, this, passwordInput);
        KeyboardUtils.bindEditTextFocus(passwordInput, this, passwordConfirmInput);
        KeyboardUtils.bindEditTextFocus(passwordConfirmInput, this, null);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button is shown only while the phone field has text.
                if (!editable.toString().equals("")){
                    clearPhoneButton.setVisibility(View.VISIBLE);
                }else {clearPhoneButton.setVisibility(View.GONE);}
                updateRegisterButton();
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // The eye toggle is shown only while the password has text.
                if (!editable.toString().equals("")) {
                    eyeIcon.setVisibility(View.VISIBLE);
                } else {
                    eyeIcon.setVisibility(View.GONE);
                }
                updateRegisterButton();
            }
        });
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                updateRegisterButton();
            }
        });
        // The toolbar's back arrow goes to the third-party login screen like onBackPressed, but it
        // does not check idle.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegisterActivity.this, ThirdpartyLoginActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                finish();
            }
        });
    }

    private void bindViews(){
        toolbar = (Toolbar) findViewById(R.id.toolbar_more);
        loadingLayout = findViewById(R.id.load);
        clearPhoneButton = findViewById(R.id.del_reg);
        getCodeButton = findViewById(R.id.get_code);
        passwordInput = findViewById(R.id.password_input);
        passwordConfirmInput = findViewById(R.id.password_input_two);
        codeInput = findViewById(R.id.code_input);
        phoneInput = findViewById(R.id.phone_input);
        registerButton = findViewById(R.id.register_tv);
        // Starts unclickable, and the text watchers enable it once the fields qualify.
        registerButton.setClickable(false);
        eyeIcon = findViewById(R.id.eye);
        // Sixty seconds in total, ticking every second.
        countDownTimer = new SendCodeTimer(60000, 1000);
        // The clear button and eye icon stay hidden until their fields get text.
        clearPhoneButton.setVisibility(View.GONE);
        clearPhoneButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        eyeIcon.setOnClickListener(this);
        eyeIcon.setVisibility(View.GONE);
    }
}
