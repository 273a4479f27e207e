/*
 * Lets the user edit one name value, up to 128 characters, and send it to the server through
 * ApiManager. onCreate finds the views and takes the cached user from ApiManager, then initData
 * prefills the field from the "value" extra and attaches a watcher. Each edit refreshes the length
 * counter and calls updateButtonState, which keeps OK disabled while the text is empty or equal to
 * the starting value. Pressing OK checks the length and hands the text to submitName, which on
 * code 0 writes the name into the cached user, saves it and closes the screen. A touch outside the
 * focused EditText hides the soft keyboard.
 */
package com.lordavia.commonui.account.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.lordavia.rhythmicprogrammer.model.http.ResponseResult;
import com.lordavia.commonapi.entiy.User2;
import com.lordavia.commonapi.ApiManager;
import com.lordavia.commonapi.util.LogUtil;
import com.lordavia.commonui.CommonBaseActivity;
import com.lordavia.commonui.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;

public class EditUserActivity extends CommonBaseActivity implements View.OnClickListener {

    /**
     * This screen, used as the Context for toasts shown from the request callbacks.
     */
    private Activity activity;
    private TextView okButton, counterText;
    /**
     * Text the screen opened with; initData never leaves it null, so updateButtonState can call
     * equals on it.
     */
    private String originalValue;
    private EditText nameInput;
    private LinearLayout loadingLayout;
    /**
     * User read from ApiManager in initViews; when it is null, pressing OK sends nothing.
     */
    private User2 currentUser;
    private ImageButton clearButton;

    private void initData() {
        Intent intent = getIntent();
        intent.getIntExtra("type", -1);
        // A missing extra becomes the empty string so later equals checks cannot throw.
        originalValue = intent.getStringExtra("value") == null ? "" : intent.getStringExtra("value");
        if (!TextUtils.isEmpty(originalValue)) {
            nameInput.setText(originalValue);
            // Puts the cursor after the prefilled text, for example at index 3 for "Tom".
            nameInput.setSelection(originalValue.length());
        }
        // Shows the current length over the limit of 128. For example, a prefilled "Tom" shows
        // "3/128".
        counterText.setText(String.valueOf(nameInput.getText()).length() + "/" + 128);
        // Attached after the prefill, so setting the starting text does not run updateButtonState;
        // only later edits do.
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                counterText.setText(String.valueOf(nameInput.getText()).length() + "/" + 128);
                updateButtonState();
            }
        });
    }

    /**
     * Must run before initData, which writes into nameInput and counterText found here.
     */
    private void initViews() {
        activity = this;
        currentUser = ApiManager.getInstance().getUser();
        counterText = (TextView) findViewById(R.id.astrict);
        nameInput = (EditText) findViewById(R.id.input);
        loadingLayout = (LinearLayout) findViewById(R.id.load);
        okButton = (TextView) findViewById(R.id.ok);

        clearButton = (ImageButton) findViewById(R.id.del_reg);
        clearButton.setOnClickListener(this);

        okButton.setOnClickListener(this);
        nameInput.setOnClickListener(this);

        findViewById(R.id.back).setOnClickListener(this);
    }

    /**
     * Shows the clear button whenever there is text, and enables OK only for text that is
     * non-empty and differs from originalValue. Opening with "Tom" and typing "Tomas" enables OK;
     * deleting back to "Tom" disables it again while the clear button stays visible.
     */
    private void updateButtonState() {
        String name = String.valueOf(nameInput.getText());
        if (TextUtils.isEmpty(name)) {
            okButton.setEnabled(false);
            clearButton.setVisibility(View.GONE);
        } else {
            okButton.setEnabled(true);
            clearButton.setVisibility(View.VISIBLE);
        }
        // Checked after the empty test so an unchanged name overrides the enable set just above.
        if (originalValue.equals(name)) {
            okButton.setEnabled(false);
        }
    }

    /**
     * Shows the loading overlay and sends the update through ApiManager.updateUser with null as
     * its second argument. onClick passes null for token, icon and email and the user's current
     * sex, so the name is the only value taken from the field.
     */
    private void submitName(String token, String name, String icon, int sex, String email) {
        loadingLayout.setVisibility(View.VISIBLE);
        ApiManager.getInstance().updateUser(token, null, name, icon, sex, email).subscribe(new Observer<ResponseResult<User2>>() {

            @Override
            public void onSubscribe(Disposable d) {
                LogUtil.debug("EditUserActivity onSubscribe.");
            }


            @Override
            public void onNext(ResponseResult<User2> userResponseResult) {
                // Only code 0 is treated as success: the name is copied into currentUser, stored
                // with saveUser, and the screen closes. Codes 1010, 1111 and 4444 show a message
                // and keep the screen open; any other code is not handled here.
                switch (userResponseResult.getCode()) {
                    case 0:
                        loadingLayout.setVisibility(View.GONE);
                        Toast.makeText(activity, R.string.user_yes, Toast.LENGTH_SHORT).show();
                        currentUser.setE_name(name);
                        ApiManager.getInstance().saveUser(currentUser);
                        finish();
                        break;
                    case 1010:
                        loadingLayout.setVisibility(View.GONE);
                        Toast.makeText(activity, R.string.email_registered, Toast.LENGTH_SHORT).show();
                        break;
                    case 1111:
                        loadingLayout.setVisibility(View.GONE);
                        Toast.makeText(activity, R.string.user_no, Toast.LENGTH_SHORT).show();
                        break;
                    case 4444:
                        Toast.makeText(activity, R.string.user_no, Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                loadingLayout.setVisibility(View.GONE);
                LogUtil.error("EditUserActivity onError.", e);
                // Only an IOException gets a toast; any other error is only logged after the
                // overlay is hidden.
                if (e instanceof IOException) {
                    Toast.makeText(EditUserActivity.this, R.string.request_network_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onComplete() {
                LogUtil.debug("EditUserActivity onSubscribe.");
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }


    /**
     * On ACTION_DOWN, hides the keyboard when the touch falls outside the focused EditText, then
     * dispatches normally. Other actions go to the window first and fall back to onTouchEvent when
     * no view consumes them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v!=null&&isTouchOutside(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if(getWindow().superDispatchTouchEvent(ev)){
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * 判断是否点击到输入框
     */
    public boolean isTouchOutside(View v, MotionEvent event) {
        boolean result = false;
        int w1 = 0;
        // Only a focused EditText can be touched outside; any other view gives false, so the
        // keyboard is left alone.
        if(v != null && v instanceof EditText){
            int[] editcoord = {w1, w1};
            v.getLocationInWindow(editcoord);
            int left = editcoord[0];
            int top = editcoord[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Compares the touch point with the field's rectangle in window coordinates, with
            // edges counting as outside. For a field at left 40 and width 600, x = 300 is inside,
            // while x = 40 or x = 640 is outside.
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
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.del_reg) {
            // setText("") also fires the watcher, which reaches this same hidden and disabled
            // state.
            clearButton.setVisibility(View.GONE);
            nameInput.setText("");
            okButton.setEnabled(false);
        } else if(v.getId()== R.id.ok){
            // The watcher only displays the length, so the 128 limit is checked here before
            // anything is sent.
            if(String.valueOf(nameInput.getText()).length() > 128){
                Toast.makeText(this, R.string.name_too_long, Toast.LENGTH_LONG).show();
                return;
            }
            // With no cached user the press does nothing, since submitName needs its sex value and
            // updates it on success.
            if (currentUser != null) {
                submitName(null, String.valueOf(nameInput.getText()), null, currentUser.getE_sex(), null);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user);

        // initViews comes first because initData writes into the views it looks up.
        initViews();
        initData();
    }
}
