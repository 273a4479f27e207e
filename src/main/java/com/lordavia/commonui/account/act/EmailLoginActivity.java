/*
 * Signs in with an email and password and returns RESULT_OK to the caller on success, or when the
 * registration screen it opened reports success. Watchers on both fields call updateLoginButton,
 * which allows login only with an "@" in the email and a non-empty password; the email watcher
 * also shows or hides the clear button. Pressing login repeats that check, locks the form with
 * setLoadingState(false) and sends the credentials through ApiManager.login; a non-zero code or an
 * error unlocks the form and shows a message. The shared intent field opens the register and reset
 * screens for results, and an email returned by the reset screen is put back into the field.
 */
package com.lordavia.commonui.account.act;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.commonapi.entiy.LoginingInfo;
import com.lordavia.rhythmicprogrammer.model.http.ResponseResult;
import com.lordavia.rhythmicprogrammer.model.UserAndVipTime;
import com.lordavia.commonapi.ApiManager;
import com.lordavia.commonapi.util.LogUtil;
import com.lordavia.commonui.CommonBaseActivity;
import com.lordavia.commonui.R;
import com.lordavia.rhythmicprogrammer.EmailRegisterActivity;
import com.lordavia.rhythmicprogrammer.ForgetActivity;
import com.lordavia.rhythmicprogrammer.view.AutoComplete;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class EmailLoginActivity extends CommonBaseActivity implements View.OnClickListener {

    /**
     * Request codes that onActivityResult uses to tell the register and reset screens apart.
     */
    private static final int REQUEST_REGISTER = 1;
    private static final int REQUEST_FORGET = 2;

    private LinearLayout loadingLayout;
    private ImageButton clearButton;
    private AutoComplete emailInput;
    private EditText passwordInput;
    private TextView loginButton;
    private boolean inputEnabled = true;
    /**
     * One Intent reused for both screens; each launch only changes its target class and adds no
     * extras.
     */
    private Intent intent = new Intent();

    private void addTextWatchers() {
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the email field has text.
                if (!s.toString().equals("")) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
                updateLoginButton();
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButton();
            }
        });
    }

    private void initViews() {
        loadingLayout = (LinearLayout) findViewById(R.id.load);
        clearButton = (ImageButton) findViewById(R.id.del_reg);
        passwordInput = (EditText) findViewById(R.id.password_input);
        emailInput = (AutoComplete) findViewById(R.id.email_input);

        // Looks up uikitColorPopBg in the theme as a resource id, falling back to Color.BLACK, for
        // the suggestion drop-down background.
        TypedArray a = obtainStyledAttributes(new int[] {R.attr.uikitColorPopBg});
        int colorPopBg = a.getResourceId(0, Color.BLACK);
        a.recycle();
        emailInput.setDropDownBackgroundResource(colorPopBg);

        loginButton = (TextView) findViewById(R.id.login_tv);
        loginButton.setClickable(false);

        // Starts hidden; the email watcher shows it once text is typed.
        clearButton.setVisibility(View.GONE);

        clearButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        emailInput.setOnClickListener(this);
        passwordInput.setOnClickListener(this);

        findViewById(R.id.quit).setOnClickListener(this);
        findViewById(R.id.reg).setOnClickListener(this);
        findViewById(R.id.forget).setOnClickListener(this);
    }

    private void login() {
        // Reads both fields once; they stay disabled while the request runs, so the values sent
        // match what was shown.
        final LoginingInfo loginingInfo = new LoginingInfo(emailInput.getText().toString(), passwordInput.getText().toString(), 3);
        ApiManager.getInstance().login(this, loginingInfo).subscribe(new Observer<ResponseResult<UserAndVipTime>>() {

            @Override
            public void onNext(ResponseResult<UserAndVipTime> userResponseResult) {
                int code = userResponseResult.getCode();
                // Only code 0 signs in: RESULT_OK goes back to the caller and the screen closes
                // without unlocking. Code 1111 shows login_no and any other code shows reg_break,
                // both after unlocking the form.
                switch (code) {
                    case 0:
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case 1111:
                        setLoadingState(true);
                        Toast.makeText(EmailLoginActivity.this, R.string.login_no, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        setLoadingState(true);
                        Toast.makeText(EmailLoginActivity.this, R.string.reg_break, Toast.LENGTH_LONG).show();
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                // Any failure, network or otherwise, unlocks the form and shows the same reg_break
                // message.
                setLoadingState(true);
                Toast.makeText(EmailLoginActivity.this, R.string.reg_break, Toast.LENGTH_LONG).show();
                LogUtil.error("LoginActivity onError.", e);
            }

            @Override
            public void onComplete() {
                LogUtil.debug("LoginActivity onSubscribe.");
            }

            @Override
            public void onSubscribe(Disposable d) {
                LogUtil.debug("LoginActivity onSubscribe.");
            }
        });
    }

    /**
     * "a@b" with password "x" enables login; "ab" with any password, or any email with an empty
     * password, disables it.
     */
    private void updateLoginButton() {
        boolean enabled = false;
        if(String.valueOf(emailInput.getText()).contains("@") && !passwordInput.getText().toString().equals("")){
            enabled = true;
        }
        loginButton.setEnabled(enabled);
        loginButton.setClickable(enabled);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // On ACTION_DOWN, a touch outside the focused EditText hides the keyboard before
            // normal dispatch; other actions go to the window and then to onTouchEvent.
            View v = getCurrentFocus();
            if (v != null && isTouchOutside(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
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
     * 设置加载的状态
     *
     * @param enable true 为 enable
     */
    public void setLoadingState(boolean enable) {
        // true unlocks the fields and clear button and lets updateLoginButton decide the button;
        // false disables all of them, changes the button text and shows the overlay.
        if (enable) {
            updateLoginButton();
            loginButton.setText(R.string.login);
            emailInput.setEnabled(true);
            passwordInput.setEnabled(true);
            clearButton.setEnabled(true);
            loadingLayout.setVisibility(View.GONE);
            inputEnabled = true;
        } else {
            loginButton.setEnabled(false);
            loginButton.setClickable(false);
            loginButton.setText(R.string.login_send);
            emailInput.setEnabled(false);
            passwordInput.setEnabled(false);
            clearButton.setEnabled(false);
            loadingLayout.setVisibility(View.VISIBLE);
            inputEnabled = false;
        }
    }

    /**
     * Returns true only when the focused view is an EditText and the touch point lies outside its
     * window rectangle; a touch exactly on an edge counts as outside.
     */
    public boolean isTouchOutside(View v, MotionEvent event) {
        boolean result = false;
        if(v != null && v instanceof EditText){
            int[] editcoord = {0, 0};
            v.getLocationInWindow(editcoord);
            int left = editcoord[0];
            int top = editcoord[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (((event.getX() > left) && (event.getX() < right) && (event.getY() > top) && (event.getY() < bottom))) {
                // 点击EditText的事件，忽略它。
                result = false;
            } else {
                // 点击其他地方，回收键盘
                result = true;
            }
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored. A successful registration is passed on as this
        // screen's own RESULT_OK. The reset screen may return an email to prefill; a null intent
        // or an empty extra leaves the field as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_REGISTER:
                    setResult(RESULT_OK);
                    finish();
                    break;
                case REQUEST_FORGET:
                    String email = data == null ? null : data.getStringExtra("email");
                    if (!TextUtils.isEmpty(email)) {
                        // Setting the text fires the email watcher, so the clear button and the
                        // login button update too.
                        emailInput.setText(email);
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.quit) {
            finish();
        } else if (v.getId() == R.id.del_reg) {
            // Clears only the email; the watcher then hides the clear button and disables login,
            // so the next line repeats its result.
            emailInput.setText("");
            clearButton.setVisibility(View.GONE);
        } else if (v.getId() == R.id.login_tv) {
            // Same rule as updateLoginButton; a press that fails it shows correct_num instead of
            // sending.
            if (String.valueOf(emailInput.getText()).contains("@") && !passwordInput.getText().toString().equals("")) {
                setLoadingState(false);
                login();
            } else {
                Toast.makeText(this, R.string.correct_num, Toast.LENGTH_LONG).show();
            }
        } else if (v.getId() == R.id.reg) {
            intent.setClass(this, EmailRegisterActivity.class);
            startActivityForResult(intent, REQUEST_REGISTER);
        } else if (v.getId() == R.id.forget) {
            intent.setClass(this, ForgetActivity.class);
            startActivityForResult(intent, REQUEST_FORGET);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_email);
        // The watchers are added after initViews because they use views it looks up.
        initViews();
        addTextWatchers();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
