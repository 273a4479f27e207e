/*
 * Phone-and-password login screen. Text watchers on both fields keep the clear and eye buttons and
 * the login button's look in step with the input. A login tap checks for an 11-character phone and
 * a non-empty password, locks the inputs with setInputEnabled(false), and sends loginByPhone
 * through ApiRepository. Code 0 hands the user to UserAccount.openAfterLogin, while other codes or
 * an error unlock the inputs with a toast. The back key and the toolbar navigation both open
 * ThirdpartyLoginActivity and finish this screen. Touching outside the focused field hides the
 * keyboard.
 */
package com.lordavia.rhythmicprogrammer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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

public class LoginActivity extends BaseActivity implements View.OnClickListener{

    private Toolbar toolbar;
    private EditText phoneInput;
    private EditText passwordInput;
    private ImageButton clearButton;
    private ImageView eyeButton;
    private TextView loginButton;
    private LinearLayout loadingView;
    /**
     * Set only by setInputEnabled. It is false from the login tap until a failure response or
     * error, and onBackPressed reads it.
     */
    private boolean inputEnabled = true;//输入框是否可以输入
    private boolean passwordVisible = false;
    /**
     * Shared by several paths: the back and toolbar paths replace it with a new Intent, while the
     * forgotten-password tap retargets whatever instance is here with setClass.
     */
    private Intent intent = new Intent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        addEventListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.onResume(LoginActivity.this);
    }

    private void addEventListeners(){
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charsequence, int i, int i1, int i2) {}
            @Override public void onTextChanged(CharSequence charsequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable edi) {
                // A non-empty phone shows both the clear and the eye button. Emptying the phone
                // hides the eye button as well, even while the password has text.
                if (!edi.toString().equals("")) {
                    clearButton.setVisibility(View.VISIBLE);
                    eyeButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                    eyeButton.setVisibility(View.GONE);
                }
                // Runs on every edit, so the login button's background always follows the current
                // validity of both fields.
                updateLoginButton();
            }
        });

        phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Catches send, done, or an Enter key-down and hides the keyboard. Returning false
                // leaves the editor action to its default handling as well.
                if ((actionId == EditorInfo.IME_ACTION_SEND)
                        || (actionId == EditorInfo.IME_ACTION_DONE)
                        || (event != null
                        && KeyEvent.KEYCODE_ENTER == event.getKeyCode()//有些手机没有这些事件，所以另外判断一下
                        && KeyEvent.ACTION_DOWN == event.getAction())) {
                    KeyboardUtils.hideKeyboard(LoginActivity.this);
                }
                return false;
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charsequence, int i, int i1, int i2) {}
            @Override public void onTextChanged(CharSequence charsequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable edi) {
                if (!edi.toString().equals("")) {
                    eyeButton.setVisibility(View.VISIBLE);
                } else {
                    eyeButton.setVisibility(View.GONE);
                }
                updateLoginButton();
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same route as the back key: open the third-party login screen with a
                // left-to-right slide, then finish this one.
                intent = new Intent(LoginActivity.this, ThirdpartyLoginActivity.class);
                startActivity(intent);
                LoginActivity.this.overridePendingTransition(R.anim.in_from_left,
                        R.anim.out_to_right);
                LoginActivity.this.finish();
            }
        });

        KeyboardUtils.bindEditTextFocus(phoneInput, this, passwordInput);
        KeyboardUtils.bindEditTextFocus(passwordInput, this, null);

    }

    /**
     * Checks length only, so any 11 characters pass, digits or not. Callers pass
     * getText().toString(), which is never null.
     */
    public static boolean isPhoneValid(String phone) {
        return phone.length() == 11;
    }

    @Override
    public void onBackPressed() {
        // Keeps the screen, and opens no third-party login screen, while a login request is in
        // flight.
        if (!inputEnabled) {
            return;
        }
        super.onBackPressed();

        // After the default back handling, the third-party screen is opened with the slide
        // animation and this screen is finished.
        intent = new Intent(LoginActivity.this, ThirdpartyLoginActivity.class);
        startActivity(intent);
        LoginActivity.this.overridePendingTransition(R.anim.in_from_left,
                R.anim.out_to_right);
        LoginActivity.this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one the forgotten-password tap uses. Setting the returned phone
        // fires the phone watcher, which refreshes the buttons.
        if(requestCode == 1){
            if (data != null) {
                String phone = data.getStringExtra("phone");
                if(phone != null) {
                    phoneInput.setText(phone);
                }
            }
        }
    }

    private void initViews(){
        toolbar = (Toolbar) findViewById(R.id.toolbar_more);
        loadingView = (LinearLayout) findViewById(R.id.load);
        phoneInput = (EditText) findViewById(R.id.phone_input);
        passwordInput = (EditText) findViewById(R.id.password_input);
        clearButton = (ImageButton) findViewById(R.id.del_reg);
        eyeButton = (ImageView) findViewById(R.id.eye);
        loginButton = (TextView) findViewById(R.id.login_tv);

        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(LoginActivity.this);
        loginButton.setOnClickListener(LoginActivity.this);
        phoneInput.setOnClickListener(LoginActivity.this);
        passwordInput.setOnClickListener(LoginActivity.this);
        findViewById(R.id.forget).setOnClickListener(LoginActivity.this);
        eyeButton.setOnClickListener(LoginActivity.this);

        eyeButton.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Filled only in the login case, and left empty for every other view.
        String phoneString = "";
        String passwordString = "";

        switch (view.getId()) {
            case R.id.del_reg:
                phoneInput.setText("");
                clearButton.setVisibility(View.GONE);
                break;

            case R.id.eye:
                // passwordVisible records which input type is active. The icon and type are
                // swapped together, and the cursor is then put back at the end.
                if (!passwordVisible) {
                    eyeButton.setImageResource(R.drawable.icon_eye_yes);
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordVisible = true;
                } else {
                    eyeButton.setImageResource(R.drawable.icon_eye_no);
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordVisible = false;
                }
                passwordInput.setSelection(passwordInput.getText().length());//将光标移动到最后
                break;

            case R.id.forget:
                // Started with request code 1 so onActivityResult can pick up a phone number sent
                // back from that screen.
                intent.setClass(LoginActivity.this, ForgetActivity.class);
                startActivityForResult(intent, 1);
                break;

            case R.id.login_tv:
                phoneString = phoneInput.getText().toString();
                passwordString = passwordInput.getText().toString();

                // Uses the same rule as updateLoginButton. Failing input gets the correct_num
                // toast, and no request is sent.
                if(!isPhoneValid(phoneString) || passwordString.equals("")) {
                    ToastUtils.showToast(LoginActivity.this, R.string.correct_num);
                } else {
                    // Inputs are locked before the request starts. login locks them
                    // again itself.
                    setInputEnabled(false);
                    login();
                }
                break;
        }
    }

    /**
     * 发起登录请求并处理返回结果
     */
    private void login(){
        setInputEnabled(false);
        // Phone and password are read from the fields now disabled, so they match what was
        // checked. The observer's callbacks drive all UI changes from here on.
        ApiRepository.getInstance().loginByPhone(phoneInput.getText().toString(), passwordInput.getText().toString()).subscribe(new Observer<ResponseResult<UserAndVipTime>>() {
            @Override
            public void onComplete() {
                Logger.debug("LoginActivity onSubscribe.");
            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable c) {
                Logger.debug("LoginActivity onSubscribe.");

            }

            @Override
            public void onNext(ResponseResult<UserAndVipTime> result) {
                // 0 hands the user to UserAccount; 1111 and any other code unlock the inputs with
                // a failure toast.
                switch (result.getCode()){
                    case 1111:
                    default:
                        setInputEnabled(true);
                        ToastUtils.showToast(LoginActivity.this, R.string.login_no);
                        break;
                    case 0:
                        // On success, first_login is cleared on the returned data before the user
                        // is handed on. The inputs are not unlocked on this path.
                        result.getData().setFirst_login(false);
                        UserAccount.getInstance().openAfterLogin(result.getData().getUser(), LoginActivity.this);
                        break;
                }

            }

            @Override
            public void onError(Throwable throwable) {
                // Failure unlocks every input and restores the button through
                // setInputEnabled(true), then shows reg_break and logs the throwable.
                setInputEnabled(true);
                ToastUtils.showToast(LoginActivity.this, R.string.reg_break);
                Logger.warn("LoginActivity onError.", throwable);
            }
        });
    }

    /**
     * 根据手机号和密码是否填写完整切换登录按钮的状态
     */
    private void updateLoginButton() {
        // Invalid input only changes the background, leaving clickability as it was. Valid input
        // sets login_button and makes the button clickable.
        if(!isPhoneValid(phoneInput.getText().toString()) || passwordInput.getText().toString().equals("")) {
            loginButton.setBackgroundResource(R.drawable.sign_button);
        } else {
            loginButton.setBackgroundResource(R.drawable.login_button);

            loginButton.setClickable(true);
        }
    }

    public void setInputEnabled(boolean enabled) {
        // Unlocking goes through updateLoginButton, so the button's background and clickability
        // follow the current input rather than a fixed state. Locking makes the button unclickable
        // with the login_send text and shows loadingView.
        if (enabled) {
            updateLoginButton();
            loginButton.setText(R.string.login);
            phoneInput.setEnabled(true);
            passwordInput.setEnabled(true);
            clearButton.setEnabled(true);
            loadingView.setVisibility(View.GONE);
            inputEnabled = true;
        } else {
            loginButton.setBackgroundResource(R.drawable.sign_button);
            loginButton.setClickable(false);
            loginButton.setText(R.string.login_send);
            phoneInput.setEnabled(false);
            passwordInput.setEnabled(false);
            clearButton.setEnabled(false);
            loadingView.setVisibility(View.VISIBLE);
            inputEnabled = false;
        }
    }

    /**
     * 触摸到输入框以外的地方时关闭键盘
     *
     * @param ev Touch事件
     * @return 是否处理Touch事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a down event, the keyboard is hidden when the touch falls outside the focused
        // EditText, then the event is dispatched as usual. Other actions go to the window first
        // and then to onTouchEvent.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutside(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // v cannot be null here, because isTouchOutside returns false for a null view.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * 触摸是否在输入框外
     *
     * @param v     当前输入焦点所在的View
     * @param event Touch事件
     * @return 触摸是否在输入框外
     */
    public boolean isTouchOutside(View v, MotionEvent event) {
        boolean isOutside = false;
        // Only an EditText with focus counts. A null view or any other view gives false, so the
        // keyboard is left open.
        if ((v != null) && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            // Bounds are strict and in window coordinates. For example, a field at left 40 and top
            // 200 that is 600 by 100 contains a touch only when 40<x<640 and 200<y<300, so x=640
            // counts as outside.
            isOutside = !((event.getX() > left) && (event.getX() < right)
                    && (event.getY() > top) && (event.getY() < bottom));
        }
        return isOutside;
    }

}
