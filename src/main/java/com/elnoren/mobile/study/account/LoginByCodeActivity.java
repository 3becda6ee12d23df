/*
 * Signs a user in with a phone number and a one-time verification code. initViews wires the views
 * to the shared clickListener and prefills the number from the first visible saved login record.
 * requestCode checks the number, allows one send per 60 seconds through the static lastSendTime,
 * starts a button countdown and asks AccountManager to send a code. login checks both fields and
 * the agreement checkbox before calling AccountManager.loginByCode. The dialing prefix in
 * nationalCode comes from NationalCodeActivity's result and is sent with both requests, and the
 * screen closes itself when AccountManager reports that login has finished.
 */
package com.elnoren.mobile.study.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.webkit.WebLink;

import app.account.login.AccountAdapter;
import app.account.login.LoginListener;
import app.account.login.ResultListener;
import app.core.util.KeyboardUtils;
import app.lifecycle.BaseActivity;
import app.main.core.lifecycle.helper.AddedChecker;
import app.web.toolbar.StatusBarHelper;
import app.login.account.AccountRecordStore;
import app.login.account.StudentIdBindDialog;
import app.net.http2.StringUtils3;
import app.util2.CommonUtils2;
import app.zendalin.hook.WebHookManager;
import app.widget.ToastUtils2;

import java.util.List;

/**
 * @Description 验证码登录Activity
 */
public class LoginByCodeActivity extends BaseActivity {

	/**
	 * Request code for the dialing-code picker; onActivityResult matches on it to read the chosen
	 * code.
	 */
	public static final int REQUEST_NATIONAL_CODE = 0x9999;

	public TextView backButton;
	public TextView titleView;
	public EditText accountInput;
	public ImageView clearAccountView;
	public EditText passwordInput;
	public TextView requestCodeButton;
	public Button loginButton;
	public View loadingView;
	public TextView nationalCodeView;
	public CheckBox agreementCheckBox;

	/**
	 * Runs the once-per-second countdown steps; onDestroy clears its queue so no step touches the
	 * views after the screen is destroyed.
	 */
	public Handler handler = new Handler();
	/**
	 * Dialing prefix without the plus sign, sent with both the code request and the login; stays
	 * "86" until the picker returns a non-empty code.
	 */
	public String nationalCode = "86";

	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Rapid repeated taps, as CommonUtils.isFastClick judges them, are ignored before any
			// branch runs.
			if (CommonUtils.isFastClick()) {
				return;
			}
			int id = v.getId();
			if (id == R.id.tv_left) {
				onBackPressed();
			} else if (id == R.id.iv_clear_account) {
				accountInput.setText("");
			} else if (id == R.id.tv_request_code) {
				requestCode();
			} else if (id == R.id.btn_login) {
				login();
			} else if (id == R.id.tv_national_code) {
				NationalCodeActivity.start(LoginByCodeActivity.this, REQUEST_NATIONAL_CODE);
			} else if (id == R.id.tv_privacy_policy) {
				WebHookManager.getInstance().getHookHandler().openUrl(LoginByCodeActivity.this, new WebLink().setUrl("https://portal.example/agree/privacyPolicy?appId=YOUR_APP_ID"));
			} else if (id == R.id.tv_user_agreement) {
				WebHookManager.getInstance().getHookHandler().openUrl(LoginByCodeActivity.this, new WebLink().setUrl("https://portal.example/html/agree/userAgreement.html"));
			}
		}
	};

	public TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			int id = v.getId();
			// IME_ACTION_DONE comes from the soft keyboard's done key and IME_NULL from an enter
			// key, so either one submits the login from the code field; other fields and actions
			// return false so default handling still runs.
			if (id == R.id.et_password && (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL)) {
				login();
				return true;
			}
			return false;
		}
	};

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_by_code);

		// Registers a check that returns whether AccountManager still requires login.
		StatusBarHelper.from(this).addChecker(loginStatusChecker);

		// 监听登录结束
		listenForLoginFinish();

		initViews();
	}


	/**
	 * Both outcomes of a send request only show AccountManager's message as a toast; the countdown
	 * started in requestCode keeps running either way.
	 */
	public ResultListener sendCodeCallback = new ResultListener() {
		@Override
		public void onSuccess(String result) {
			ToastUtils2.showToast(LoginByCodeActivity.this, result);
		}

		@Override
		public void onError(String errorMessage) {
			ToastUtils2.showToast(LoginByCodeActivity.this, errorMessage);
		}

		@Override
		public void onCancel() {
		}
	};

	/**
	 * onComplete, onError and onCancel all hide loadingView; onRedirect instead hands the returned
	 * uuid and datamap to the student-id binding dialog.
	 */
	public LoginListener loginCallback = new LoginListener() {
		@Override
		public void onNotice(String phoneNum) {
			// Saving the number here is what lets initViews prefill the account field the next
			// time this screen opens; blank numbers are not recorded.
			if (CommonUtils2.isNotBlank(phoneNum)) {
				AccountRecord loginRecord = new AccountRecord();
				loginRecord.setAccount(phoneNum);
				AccountRecordStore.saveLoginRecord(LoginByCodeActivity.this, loginRecord);
			}
		}

		@Override
		public void onComplete() {
			loadingView.setVisibility(View.GONE);
		}

		@Override
		public void onError(String errorMessage) {
			loadingView.setVisibility(View.GONE);
			ToastUtils2.showToast(LoginByCodeActivity.this, errorMessage);
		}

		@Override
		public void onRedirect(String uuid, String datamap) {
			StudentIdBindDialog.showStudentIdBindDialog(LoginByCodeActivity.this, uuid, datamap);
		}

		@Override
		public void onCancel() {
			loadingView.setVisibility(View.GONE);
		}
	};

	public AddedChecker loginStatusChecker = new AddedChecker() {
		@Override
		public boolean check() {
			// Same test onBackPressed uses to decide whether back may leave the screen.
			return AccountManager.getInstance().isLoginRequired();
		}
	};

	/**
	 * Static, so the 60-second send limit holds across instances of this screen within the
	 * process; zero lets the first request through.
	 */
	public static long lastSendTime = 0;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_NATIONAL_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				if (data == null) {
					return;
				}
				Bundle bundle = data.getExtras();
				if (bundle == null) {
					return;
				}
				NationalCode nationalCodeData = bundle.getParcelable("nationalCode");
				// An empty code keeps the previous prefix. The view shows the code with a leading
				// plus while the field keeps the bare digits, e.g. picking "852" shows "+852" and
				// sends "852".
				if (!StringUtils3.isEmpty(nationalCodeData.getCode())) {
					nationalCodeView.setText("+" + nationalCodeData.getCode());
					nationalCode = nationalCodeData.getCode();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// While login is required back does nothing, so the user cannot leave this screen without
		// signing in.
		if (!AccountManager.getInstance().isLoginRequired()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void listenForLoginFinish() {
		// The observer is tied to this activity; when AccountManager reports the login finished,
		// the screen closes itself.
		AccountManager.getInstance().observeLogin(this, new AccountAdapter() {
			@Override
			public void onFinish() {
				finish();
			}
		});
	}

	private void initViews() {
		backButton = findViewById(R.id.tv_left);
		backButton.setOnClickListener(clickListener);

		titleView = findViewById(R.id.tv_title);
		titleView.setText(R.string.login_phone_number);

		accountInput = findViewById(R.id.et_account);
		// Shows the clear icon only while the field has text. The watcher reads clearAccountView,
		// assigned further down; no text change happens before that assignment, so the prefill at
		// the end of initViews must stay after it.
		accountInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					clearAccountView.setVisibility(View.VISIBLE);
				} else {
					clearAccountView.setVisibility(View.GONE);
				}
			}
		});

		clearAccountView = findViewById(R.id.iv_clear_account);
		clearAccountView.setOnClickListener(clickListener);

		passwordInput = findViewById(R.id.et_password);
		passwordInput.setOnEditorActionListener(editorActionListener);

		requestCodeButton = findViewById(R.id.tv_request_code);
		requestCodeButton.setOnClickListener(clickListener);

		loginButton = findViewById(R.id.btn_login);
		loginButton.setText(R.string.login);
		loginButton.setOnClickListener(clickListener);

		loadingView = findViewById(R.id.loading_transparent);
		// Starts hidden; the login callbacks hide it again on completion, error or cancel.
		loadingView.setVisibility(View.GONE);

		nationalCodeView = findViewById(R.id.tv_national_code);
		nationalCodeView.setOnClickListener(clickListener);

		TextView privacyTextView = findViewById(R.id.tv_privacy_policy);
		privacyTextView.setOnClickListener(clickListener);
		TextView agreementTextView = findViewById(R.id.tv_user_agreement);
		agreementTextView.setOnClickListener(clickListener);
		agreementCheckBox = findViewById(R.id.cb_selected);

		// Prefills the first visible saved record, puts the cursor at its end and moves focus to
		// the code field, so only the code remains to type.
		List<AccountRecord> loginRecords = AccountRecordStore.getVisibleLoginRecords(this);
		if (CommonUtils2.isNoneCollectionEmpty(loginRecords)) {
			AccountRecord record = loginRecords.get(0);
			accountInput.setText(record.getAccount());
			accountInput.setSelection(accountInput.length());
			passwordInput.requestFocus();
		}
	}

	private void requestCode() {
		String account = accountInput.getText().toString().trim();

		boolean cancel = false;
		View focusView = null;
		if (TextUtils.isEmpty(account)) {
			ToastUtils2.showToast(LoginByCodeActivity.this, R.string.string_account_enter_phone_number);
			focusView = accountInput;
			cancel = true;
		}

		if (cancel) {
			if (focusView != null) {
				focusView.requestFocus();
			}
		} else {
			long time = System.currentTimeMillis();
			// Example: a code sent at t=0 ms blocks a request at t=45000 because 45000 < 60000,
			// while one at t=61000 goes through and resets lastSendTime.
			if (time - lastSendTime < 60 * 1000) {
				ToastUtils2.showToast(LoginByCodeActivity.this, getString(R.string.time_left_to_send, 60L));
			} else {
				lastSendTime = System.currentTimeMillis();
				// The countdown starts before the send, so the button is disabled at once while
				// the request is in flight.
				startCountdown(60);
				AccountManager.getInstance().sendVerificationCode(this, account, nationalCode, sendCodeCallback);
			}
		}

	}

	/**
	 * Counts down by re-posting itself every 1000 ms with one second less: 60 shows "60s…", then
	 * 59 down to 1, and at 0 the button is re-enabled and relabelled. It stops early if the
	 * activity is finishing.
	 */
	private void startCountdown(final int seconds) {
		if (isFinishing()) {
			return;
		}
		if (seconds > 0) {
			requestCodeButton.setEnabled(false);
			requestCodeButton.setText(seconds + "s" + "后重新获取");
			requestCodeButton.setTextColor(0xFF999999);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					handler.removeCallbacks(null);
					startCountdown(seconds - 1);
				}
			}, 1000);
		} else {
			requestCodeButton.setEnabled(true);
			requestCodeButton.setText("重新获取");
			requestCodeButton.setTextColor(0xFF0099FF);
			handler.removeCallbacks(null);
		}
	}

	private void login() {
		String account = accountInput.getText().toString().trim();
		String password = passwordInput.getText().toString();
		boolean cancel = false;
		View focusView = null;

		// Checks run in order, so an empty account is reported before an empty code and focus goes
		// to the first empty field.
		if (CommonUtils2.isBlank(account)) {
			ToastUtils2.showToast(this, R.string.string_account_enter_phone_number);
			focusView = accountInput;
			cancel = true;
		} else if (CommonUtils2.isBlank(password)) {
			ToastUtils2.showToast(this, R.string.string_account_enter_verification_code);
			focusView = passwordInput;
			cancel = true;
		}

		if (cancel) {
			if (focusView != null) {
				focusView.requestFocus();
			}
		} else {
			// 隐藏键盘
			KeyboardUtils.hideKeyboard(getCurrentFocus());
			// The agreement box is checked only after both fields pass and the keyboard is hidden;
			// if it is unchecked, nothing is sent and a toast asks for consent.
			if (agreementCheckBox.isChecked()) {
				AccountManager.getInstance().loginByCode(this, account, nationalCode, password, loginCallback);
			} else {
				ToastUtils2.showToast(this, getString(R.string.cx_fenronia_privacy_toast));
			}
		}
	}

}
