/*
 * Collects an email address, asks the server to send a binding mail to it, and switches to a
 * confirmation panel on success. initData prefills the field from the "email" extra and attaches a
 * watcher that keeps the send button enabled only while the field has text. Pressing send checks
 * for an "@", then setSendingState(false) locks the form and shows the overlay before
 * sendVerifyEmail starts the request; onNext and onError both unlock it again through
 * setSendingState(true). Leaving through back or the confirmation button goes through
 * onBackPressed, which also asks ApiManager to refresh the user, while skip only finishes.
 */
package com.lordavia.commonui.account.act;

import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.rhythmicprogrammer.model.http.ResponseResult;
import com.lordavia.commonapi.ApiManager;
import com.lordavia.commonapi.util.LogUtil;
import com.lordavia.commonui.CommonBaseActivity;
import com.lordavia.commonui.R;
import com.lordavia.rhythmicprogrammer.view.AutoComplete;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;

public class EmailActivity extends CommonBaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys read in initData.
     */
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_TYPE = "type";
    public static final short DEFAULT_VALUE = 0;
    public static final short INVALID_VALUE = -1;
    private Activity activity;
    private LinearLayout loadingLayout;
    private AutoComplete emailInput;
    private TextView emailButton, skipButton;
    private TextView sendEmailText;
    /**
     * emailInputLayout holds the form and emailSendLayout the confirmation; code 0 hides the first
     * and shows the second.
     */
    private View emailInputLayout, emailSendLayout;
    private View backButton;

    private void initData() {
        Intent intent = getIntent();
        intent.getIntExtra(EXTRA_TYPE, INVALID_VALUE);
        String email = intent.getStringExtra(EXTRA_EMAIL);
        if (!TextUtils.isEmpty(email)) {
            // Sets the static AutoComplete.enabled flag to false before the prefill; because the
            // field is static, the change applies to the class, not only to this input.
            AutoComplete.enabled = false;
            emailInput.setText(email);
        }
        // Runs with or without a prefill, putting the cursor at the end (index 0 for an empty
        // field).
        emailInput.setSelection(emailInput.getText().length());
        // Attached after the prefill, so a prefilled address does not run updateEmailButton; only
        // later edits do.
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                updateEmailButton();
            }
        });
    }

    private void initViews() {
        activity = this;
        emailInputLayout = this.findViewById(R.id.ll_email_input);
        emailSendLayout = this.findViewById(R.id.ll_email_send);
        loadingLayout = (LinearLayout) findViewById(R.id.load);
        emailInput = (AutoComplete) findViewById(R.id.email_input);
        backButton = findViewById(R.id.back);
        skipButton = (TextView) findViewById(R.id.skip);

        // 主题设置下拉列表选项背景色
        TypedArray a = obtainStyledAttributes(new int[] {R.attr.uikitColorPopBg});
        int colorPopBg = a.getResourceId(0, Color.BLACK);
        a.recycle();
        emailInput.setDropDownBackgroundResource(colorPopBg);

        emailButton = (TextView) findViewById(R.id.email_tv);
        emailButton.setClickable(false);
        emailButton.setOnClickListener(this);

        backButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);

        sendEmailText = (TextView) this.findViewById(R.id.send_email_tv);
        // The confirmation panel's button exits through onBackPressed, the same as the back
        // button.
        findViewById(R.id.email_ok_tv).setOnClickListener(this);
    }

    private void sendVerifyEmail() {
        // Captured once so the confirmation names the address that was actually sent.
        final String email = emailInput.getText().toString();
        ApiManager.getInstance().sendBindEmail(email)
                .subscribe(new Observer<ResponseResult<String>>() {
                    @Override
                    public void onError(Throwable e) {
                        setSendingState(true);
                        // A network failure (IOException) gets the network message; any other
                        // error shows the email_error message used for a missing "@".
                        if (e instanceof IOException) {
                            Toast.makeText(EmailActivity.this, R.string.request_network_error, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, R.string.email_error, Toast.LENGTH_LONG).show();
                        }
                        LogUtil.error("EmailActivity onError.", e);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        LogUtil.debug("EmailActivity onSubscribe.");
                    }

                    @Override
                    public void onNext(ResponseResult<String> stringResponseResult) {
                        setSendingState(true);
                        // Code 0 hides the form and shows the confirmation naming the address;
                        // 1302 and 1111 share the already-registered message; any other code shows
                        // the generic email_no message. setSendingState(true) has already hidden
                        // the overlay before this switch runs.
                        switch (stringResponseResult.getCode()) {
                            case 0:
                                emailInputLayout.setVisibility(View.GONE);
                                emailSendLayout.setVisibility(View.VISIBLE);
                                sendEmailText.setText(getString(R.string.bind_email_send, email));
                                break;
                            case 1302:
                            case 1111:
                                loadingLayout.setVisibility(View.GONE);
                                Toast.makeText(activity, R.string.email_registered, Toast.LENGTH_LONG).show();
                                break;
                            default:
                                loadingLayout.setVisibility(View.GONE);
                                Toast.makeText(activity, R.string.email_no, Toast.LENGTH_LONG).show();
                                break;
                        }
                    }

                    @Override
                    public void onComplete() {
                        LogUtil.debug("RegisterActivity loadData onSubscribe.");
                    }
                });
    }

    /**
     * The button follows only whether the field has any text; the "@" check happens when it is
     * pressed.
     */
    private void updateEmailButton() {
        boolean enable = !TextUtils.isEmpty(emailInput.getText().toString());
        emailButton.setEnabled(enable);
        emailButton.setClickable(enable);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN, a touch outside the focused EditText hides the keyboard before normal
        // dispatch; other actions go to the window and then to onTouchEvent.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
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
     * 设置 发送的加载状态
     *
     * @param enable true 为 enable
     */
    public void setSendingState(boolean enable) {
        // true restores the form but lets updateEmailButton decide the button, so a field that is
        // still empty stays disabled; false disables the button and input, changes the button text
        // and shows the overlay while a request runs.
        if (enable) {
            updateEmailButton();
            emailButton.setText(R.string.email_yes);
            emailInput.setEnabled(true);
            loadingLayout.setVisibility(View.GONE);
        } else {
            emailButton.setEnabled(false);
            emailButton.setClickable(false);
            emailButton.setText(R.string.email_send);
            emailInput.setEnabled(false);
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Every exit by back or the confirmation button refreshes the user through ApiManager;
        // skip finishes without this.
        ApiManager.getInstance().refreshUser();
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.skip) {
            finish();
        } else if (v.getId() == R.id.email_ok_tv) {
            onBackPressed();
        } else if (v.getId() == R.id.email_tv) {
            // Only an "@" anywhere is required: "a@" passes, while "ab.com" shows the error toast.
            if (String.valueOf(emailInput.getText()).contains("@")) {
                // Locks the form before the request starts, so the button cannot send again until
                // a callback unlocks it.
                setSendingState(false);
                sendVerifyEmail();
            } else {
                Toast.makeText(activity, R.string.email_error, Toast.LENGTH_LONG).show();
            }
        } else if (v.getId() == R.id.back) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email);
        initViews();
        initData();
    }

    /**
     * 判断是否在EditView外
     */
    public boolean isTouchOutside(View v, MotionEvent event) {
        boolean result = false;
        if (v != null && v instanceof EditText) {
            int[] editcoord = {0, 0};
            v.getLocationInWindow(editcoord);
            int left = editcoord[0];
            int top = editcoord[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The touch point and the field's window rectangle are compared directly, with edges
            // counting as outside; a focused view that is not an EditText always gives false.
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

    /**
     * Only forwards to the superclass; this screen handles no results.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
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
