/*
 * Checks the typed e-mail against a simple pattern, calls the forgot-password endpoint through
 * ApiRepository and reacts to its single response. The loading view is shown before the request
 * and hidden in both onNext and onError, so every outcome clears it. Only a response code of 0
 * closes the screen; any other code or an error leaves it open with the input in place for another
 * try.
 */
package com.lordavia.rhythmicprogrammer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.lordavia.common.act.BaseActivity;
import com.lordavia.rhythmicprogrammer.account.ApiRepository;
import com.lordavia.rhythmicprogrammer.model.http.ResponseResult;
import com.lordavia.rhythmicprogrammer.utils.Logger;
import com.lordavia.rhythmicprogrammer.utils.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Forgotten password: the server mails a new password to the account's e-mail. On success the
 * e-mail goes back to the login screen under "email".
 */
public class ForgetActivity extends BaseActivity implements View.OnClickListener {
    private EditText emailInput;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        emailInput = findViewById(R.id.email_input);
        loadingView = findViewById(R.id.load);
        findViewById(R.id.send).setOnClickListener(this);
        ((Toolbar) findViewById(R.id.toolbar_more)).setNavigationOnClickListener(v -> finish());
    }

    @Override
    public void onClick(View v) {
        final String email = emailInput.getText().toString().trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            ToastUtils.showToast(this, R.string.email_error);
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        ApiRepository.getInstance().forgetPassword(email).subscribe(new Observer<ResponseResult<String>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseResult<String> result) {
                loadingView.setVisibility(View.GONE);
                // A code of 0 is the only success; every other code shows the login error text
                // instead.
                if (result.getCode() == 0) {
                    ToastUtils.showToast(ForgetActivity.this, R.string.forget_sent);
                    setResult(RESULT_OK, new Intent().putExtra("email", email));
                    finish();
                } else {
                    ToastUtils.showToast(ForgetActivity.this, R.string.login_err);
                }
            }

            @Override
            public void onError(Throwable e) {
                // A network or parsing failure lands here rather than in onNext, so the view must
                // be hidden here as well.
                loadingView.setVisibility(View.GONE);
                ToastUtils.showToast(ForgetActivity.this, R.string.reg_break);
                Logger.warn("ForgetActivity onError.", e);
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
