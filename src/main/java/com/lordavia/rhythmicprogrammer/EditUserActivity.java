/*
 * Edits one text value of up to 25 characters and submits it as the user's name. The "value" extra
 * prefills the field and is the baseline: submit stays disabled while the text is empty or equal
 * to it. A text watcher keeps the "n/25" counter, the clear button and the submit state current.
 * Submitting calls UserAccount.updateUserInfo, shows the loading view, and the response code
 * decides whether to close or show an error and stay. A touch-down outside the focused EditText
 * hides the soft keyboard.
 */
package com.lordavia.rhythmicprogrammer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.Observer;

import com.lordavia.common.act.BaseActivity;
import com.lordavia.rhythmicprogrammer.account.UserAccount;
import com.lordavia.rhythmicprogrammer.model.User;
import com.lordavia.rhythmicprogrammer.model.http.ResponseResult;
import com.lordavia.rhythmicprogrammer.utils.AnalyticsUtils;
import com.lordavia.rhythmicprogrammer.utils.KeyboardUtils;
import com.lordavia.rhythmicprogrammer.utils.Logger;
import com.lordavia.rhythmicprogrammer.utils.NetworkUtils;
import com.lordavia.rhythmicprogrammer.utils.ToastUtils;
import com.lordavia.thirdparty.util.StringUtils;

public class EditUserActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleView;
	private TextView counterView;
	private TextView okButton;
	private EditText inputEdit;
	private LinearLayout loadingView;
	private ImageButton clearButton;
	/**
	 * Can be null when the extra is absent; equals then never matches, so only emptiness disables
	 * submit.
	 */
	private String originalValue;

	/**
	 * Needs the views bound by initViews first. The "type" extra 0 switches the title to
	 * the name prompt. "value" is the current value and becomes the baseline that disables submit.
	 */
	private void initData() {
		KeyboardUtils.bindEditTextFocus(inputEdit, this, null);
        Intent intent =getIntent();
        int type = intent.getIntExtra("type",-1);
        originalValue = intent.getStringExtra("value");

		// The prefill runs before the watcher is added, so it does not call updateSubmitState;
		// submit stays disabled from initViews, which fits because the text equals the baseline.
		if (!StringUtils.isNullOrEmpty(originalValue)) {
			inputEdit.setText(originalValue);
			// Puts the cursor after the prefilled text.
			inputEdit.setSelection(originalValue.length());
		}

        if(type == 0){
			titleView.setText(R.string.set_name);
		}
		// Set here by hand because the watcher is not attached yet; "Tom" shows "3/25".
		counterView.setText(String.valueOf(inputEdit.getText()).length()+"/25");
		inputEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The LengthFilter keeps this at 25/25 at most.
				counterView.setText(String.valueOf(inputEdit.getText()).length()+"/25");
				updateSubmitState();
			}
		});

	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.head);
		counterView = (TextView) findViewById(R.id.astrict);
		inputEdit = (EditText) findViewById(R.id.input);
		loadingView = (LinearLayout) findViewById(R.id.load);
		okButton = (TextView) findViewById(R.id.ok);
		clearButton = (ImageButton) findViewById(R.id.del_reg);

		titleView.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		inputEdit.setOnClickListener(this);
		// The 25-character cap matches the "/25" counter text.
		inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});

		findViewById(R.id.back).setOnClickListener(this);

		// Submit starts disabled, before initData fills in any text.
		setSubmitEnabled(false);
	}

	/**
	 * Emptiness sets both the button and the clear icon; the baseline check then can only disable.
	 * With the original "Tom", the text "Tom" is disabled and "Tomm" is enabled.
	 */
	private void updateSubmitState() {
	     String s = String.valueOf(inputEdit.getText());
		if(StringUtils.isNullOrEmpty(s)) {
			setSubmitEnabled(false);
			clearButton.setVisibility(View.GONE);
		}else{
			setSubmitEnabled(true);
			clearButton.setVisibility(View.VISIBLE);
		}
		if (s.equals(originalValue)) {
			setSubmitEnabled(false);
		}
	}

	/**
	 * On ACTION_DOWN it may hide the keyboard and then dispatches normally. Other actions go to
	 * the window first and fall back to onTouchEvent when nothing consumed them.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 点击输入框以外区域时收起软键盘
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			View view = getCurrentFocus();
			if(isTouchOutside(view,ev)){
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if(im != null){
					// view is non-null here because isTouchOutside returns false for null.
					im.hideSoftInputFromWindow(view.getWindowToken(), 0);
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
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back:
				finish();
				break;
			// setText("") also fires the watcher, which reaches the same disabled state.
			case R.id.del_reg:
				clearButton.setVisibility(View.GONE);
				inputEdit.setText("");
				setSubmitEnabled(false);
				break;
			case R.id.ok:
				// When offline, no request is sent and the loading view stays hidden.
				if (NetworkUtils.showNoNetworkIfOffline(this))
					return;
				// This is the raw text; no trimming is done.
				String value =String.valueOf(inputEdit.getText());
				// Only the user name is passed, with the user's sex unchanged. Email, password and
				// head URL are null.
				submitUser(null, value, null, UserAccount.getInstance().getUser().getE_sex(), null);
				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_user);
		initViews();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsUtils.onResume(this);
	}

	/**
	 * The enabled flag and the button's look always change together.
	 */
	private void setSubmitEnabled(boolean enabled) {
		if (enabled) {
			okButton.setEnabled(true);
			okButton.setBackgroundResource(R.drawable.edit_user_ok_yes_bg);
			okButton.setTextColor(getResources().getColor(R.color.white));
		} else {
			okButton.setEnabled(false);
			okButton.setBackgroundResource(R.drawable.sound_pack_detail_dialog_bg);
			okButton.setTextColor(getResources().getColor(R.color.age_color));
		}
	}

	private void submitUser(String image, String name, String email, int sex, String birthday){
		// The loading view is hidden again only on a non-zero code or an error; on code 0 the
		// screen closes.
		loadingView.setVisibility(View.VISIBLE);
		UserAccount.getInstance().updateUserInfo(image, name, email, sex, birthday).subscribe(new Observer<ResponseResult<User>>() {
			@Override
			public void onComplete() {
				Logger.debug("EditUserActivity onSubscribe.");
			}

			@Override
			public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
				Logger.debug("EditUserActivity onSubscribe.");

			}

			@Override
			public void onNext(ResponseResult<User> userResponseResult) {
				// Code 0 is success and closes the screen. Any other code keeps the screen open with
				// the loading view hidden.
				switch (userResponseResult.getCode()) {
					case 0: {
						ToastUtils.show(EditUserActivity.this, R.string.user_yes);
						finish();
					}break;
					case 1010: {
						loadingView.setVisibility(View.GONE);
						ToastUtils.show(EditUserActivity.this, R.string.email_registered);
					}break;
					// 1111 gets the same generic failure message as any unlisted code.
					case 1111:
					default: {
						loadingView.setVisibility(View.GONE);
						ToastUtils.show(EditUserActivity.this, R.string.user_no);
					}break;
				}
			}

			@Override
			public void onError(Throwable e) {
				loadingView.setVisibility(View.GONE);
				// With no loaded user, the screen shows user_error and closes; otherwise it shows
				// a network error and stays open for a retry.
				if(UserAccount.getInstance().getUser()== null){
					ToastUtils.show(EditUserActivity.this, R.string.user_error);
					finish();
				}else{
					ToastUtils.show(EditUserActivity.this, R.string.network_error);
				}

				Logger.error("EditUserActivity onError.", e);
			}

		});
	}

	/**
	 * Only a focused EditText can be left. For a null or non-EditText view this returns false, so
	 * the keyboard is left alone.
	 */
	public boolean isTouchOutside(View view, MotionEvent ev) {
		boolean isOutSide = false;
		if(view != null && (view instanceof EditText)){
			int[] location = {0, 0};
			view.getLocationInWindow(location);
			int left = location[0], top = location[1],
				bottom = top + view.getHeight(), right = left
				+ view.getWidth();
			// The bounds are strict, so a touch exactly on an edge counts as outside. An EditText
			// at (40,300) sized 600x120 contains (100,350) but not (700,350).
			isOutSide = !(ev.getX() > left && ev.getX() < right
				&& ev.getY() > top && ev.getY() < bottom);
		}
		return isOutSide;
	}

}
