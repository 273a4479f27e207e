/*
 * Collects an email address and binds it to the current account via UserAccount.bindEmail together
 * with the device language. The "email" extra can prefill the field, and any "type" other than 0
 * shows a skip button that just closes. Sending requires an "@" in the text and locks the UI
 * through setLoading(false) until a response or error unlocks it with setLoading(true). Code 0
 * closes with a success toast, and other codes keep the screen open with a message. A touch-down
 * outside the focused EditText hides the soft keyboard.
 */
package com.lordavia.rhythmicprogrammer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import io.reactivex.Observer;

import com.lordavia.common.act.BaseActivity;
import com.lordavia.rhythmicprogrammer.account.UserAccount;
import com.lordavia.rhythmicprogrammer.model.http.ResponseResult;
import com.lordavia.rhythmicprogrammer.utils.AnalyticsUtils;
import com.lordavia.rhythmicprogrammer.utils.DeviceInfo;
import com.lordavia.rhythmicprogrammer.utils.KeyboardUtils;
import com.lordavia.rhythmicprogrammer.utils.Logger;
import com.lordavia.rhythmicprogrammer.utils.ToastUtils;
import com.lordavia.rhythmicprogrammer.view.AutoComplete;
import com.lordavia.thirdparty.util.StringUtils;

public class EmailActivity extends BaseActivity implements View.OnClickListener {
	private EditText emailInput;
	private TextView sendButton;
	private LinearLayout loadingView;
	private Toolbar toolbar;
	private TextView skipButton;

	/**
	 * Needs the views bound by initViews first. A "type" extra other than 0 (including the
	 * missing default -1) shows the skip button.
	 */
	private void initData() {
		KeyboardUtils.bindEditTextFocus(emailInput,this,null);
		Intent intent =getIntent();
		int type = intent.getIntExtra("type",-1);
		String mail = intent.getStringExtra("email");

		if(!StringUtils.isNullOrEmpty(mail)){
			// The static AutoComplete flag is cleared only when an email is prefilled, and before
			// the text is set.
			AutoComplete.enabled = false;
			emailInput.setText(mail);

		}
		// This puts the cursor at the end, which is 0 when nothing was prefilled.
		emailInput.setSelection(emailInput.getText().length());

		if(type != 0){
			skipButton.setVisibility(View.VISIBLE);
		}else{
			skipButton.setVisibility(View.GONE);
		}

		// The watcher is attached after the prefill, so only later edits update the send button.
		emailInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				updateSendButton();
			}
		});

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	private void initViews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar_more);
		loadingView = (LinearLayout) findViewById(R.id.load);
		emailInput = (EditText) findViewById(R.id.email_input);
		skipButton = (TextView) findViewById(R.id.skip);
		sendButton = (TextView) findViewById(R.id.email_tv);
		sendButton.setClickable(false);
		sendButton.setOnClickListener(this);
		skipButton.setOnClickListener(this);
	}

	/**
	 * Sends the raw field text; the "@" check in onClick is the only validation before this.
	 */
	private void bindEmail(){
		UserAccount.getInstance().bindEmail(emailInput.getText().toString(), DeviceInfo.getLanguage()).subscribe(new Observer<ResponseResult<String>>() {

			@Override
			public void onComplete() {
				Logger.debug("RegisterActivity loadData onSubscribe.");
			}

			@Override
			public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
				Logger.debug("EmailActivity onSubscribe.");
			}

			@Override
			public void onNext(ResponseResult<String> stringResponseResult) {
				// setLoading(true) runs for every code, so the field and the button state come
				// back before the code is checked.
				setLoading(true);
				switch (stringResponseResult.getCode()){
					case 0:{
						ToastUtils.show(EmailActivity.this, R.string.email_yse);
						finish();
					}break;
					// 1111 means the address is already registered; the screen stays open.
					case 1111:{
						loadingView.setVisibility(View.GONE);
						ToastUtils.show(EmailActivity.this, R.string.email_registered);
					}break;
					// Any other non-zero code shows the generic email error and keeps the screen
					// open.
					default:{
						ToastUtils.show(EmailActivity.this, R.string.email_error);
					}
				}
			}

			@Override
			public void onError(Throwable e) {
				// An error unlocks the UI the same way a response does, so the user can retry.
				setLoading(true);
				ToastUtils.show(EmailActivity.this, R.string.email_error);
				Logger.error("EmailActivity onError.", e);
			}
		});
	}

	/**
	 * Only emptiness is checked here: non-empty text gets the active background and is clickable,
	 * empty text is not.
	 */
	private void updateSendButton(){
		if(!StringUtils.isNullOrEmpty(emailInput.getText().toString())){
			sendButton.setBackgroundResource(R.drawable.login_button);
			sendButton.setClickable(true);
		}else{
			sendButton.setBackgroundResource(R.drawable.sign_button);
			sendButton.setClickable(false);
		}

	}

	/**
	 * This is the same keyboard-hiding dispatch as in EditUserActivity: on ACTION_DOWN it hides
	 * the keyboard when the touch is outside the focused EditText.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 点击输入框以外区域时收起软键盘
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			View view = getCurrentFocus();
			if(isTouchOutside(view,ev)){
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if(im != null){
					im.hideSoftInputFromWindow(view.getWindowToken(),0);
				}
			}

			return super.dispatchTouchEvent(ev);
		}

		if(getWindow().superDispatchTouchEvent(ev)){
			return true;
		}
		return onTouchEvent(ev);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.skip: {
				finish();
			}break;
			case R.id.email_tv: {
				String mail = String.valueOf(emailInput.getText());
				// "a@" passes this check, while "abc" gets an error toast and no request.
				if(mail.contains("@")){
					// This locks the UI before the request starts; bindEmail's callbacks unlock
					// it.
					setLoading(false);
					bindEmail();
				}else{
					ToastUtils.show(EmailActivity.this, R.string.email_error);
				}

			}break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email);
		initViews();
		initData();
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
	 * true restores the idle state: it recomputes the button from the text, re-enables input and
	 * hides the loading view. false shows the sending label, disables input and the button, and
	 * shows the loading view.
	 */
	public void setLoading(boolean flag){

		if (flag) {
			updateSendButton();
			sendButton.setText(R.string.email_yes);
			emailInput.setEnabled(true);
			loadingView.setVisibility(View.GONE);
		} else {
			// The button's look and clickability are set directly here, not through
			// updateSendButton, so it stays locked whatever the text is.
			sendButton.setBackgroundResource(R.drawable.sign_button);
			sendButton.setClickable(false);
			sendButton.setText(R.string.email_send);
			emailInput.setEnabled(false);
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns true only when a focused EditText exists and the touch lies strictly outside its
	 * window bounds; null or another view gives false.
	 */
	public boolean isTouchOutside(View view, MotionEvent ev) {
		boolean isOutSide = false;
		if(view != null && (view instanceof EditText)){
			int[] location = {0, 0};
			view.getLocationInWindow(location);
			int left = location[0], top = location[1],
				bottom = top + view.getHeight(), right = left
				+ view.getWidth();
			isOutSide = !(ev.getX() > left && ev.getX() < right
				&& ev.getY() > top && ev.getY() < bottom);
		}
		return isOutSide;
	}
}
