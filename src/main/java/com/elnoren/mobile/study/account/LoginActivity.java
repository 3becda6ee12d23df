package com.elnoren.mobile.study.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.elnoren.mobile.StudyBuildConfig;
import com.elnoren.mobile.fenronia.FenroniaManager;
import com.elnoren.mobile.settings.SettingPwdActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.webkit.WebLink;

import java.util.List;

import app.account.login.AccountAdapter;
import app.account.login.LoginListener;
import app.core.util.KeyboardUtils;
import app.lifecycle.BaseActivity;
import app.login.account.AccountRecordStore;
import app.login.account.StudentIdBindDialog;
import app.logincache.LoginCachePopup;
import app.logincache.LoginCacheStore;
import app.main.core.lifecycle.helper.AddedChecker;
import app.util2.CommonUtils2;
import app.web.toolbar.StatusBarHelper;
import app.widget.ToastUtils2;
import app.zendalin.hook.WebHookManager;

/**
 * 密码登录: the login screen that AccountManager's navigator opens. It signs in with an account
 * name and password, offers the saved logins, and leads to the SMS-code, one-key and other logins.
 */
public class LoginActivity extends BaseActivity {

    public EditText accountInput;
    public EditText passwordInput;
    public ImageView cacheButton;
    public Button loginButton;
    public View loadingView;
    public CheckBox agreementCheckBox;
    public LoginCachePopup cachePopup;
    /** The password of the login under way, saved with the account once it succeeds. */
    public String pendingPassword;

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (CommonUtils.isFastClick()) {
                return;
            }
            int id = v.getId();
            if (id == R.id.tv_left) {
                onBackPressed();
            } else if (id == R.id.btn_login) {
                login();
            } else if (id == R.id.iv_login_cache) {
                showLoginCache(v);
            } else if (id == R.id.tv_login_by_code) {
                QuickLoginSelector.createDefault().launch(LoginActivity.this);
            } else if (id == R.id.tv_quick_login) {
                quickLogin();
            } else if (id == R.id.tv_other_login) {
                startActivity(new Intent(LoginActivity.this, OtherLoginActivity.class));
            } else if (id == R.id.tv_forget_pwd) {
                openUrl(SettingPwdActivity.forgetPwdUrl);
            } else if (id == R.id.tv_privacy_policy) {
                openUrl("https://portal.example/agree/privacyPolicy?appId=YOUR_APP_ID");
            } else if (id == R.id.tv_user_agreement) {
                openUrl("https://portal.example/html/agree/userAgreement.html");
            }
        }
    };

    /** The end of a password login: errors hide the loading view; success closes through the account listener. */
    public LoginListener loginCallback = new LoginListener() {
        @Override
        public void onComplete() {
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public void onCancel() {
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public void onError(String info) {
            loadingView.setVisibility(View.GONE);
            ToastUtils2.showToast(LoginActivity.this, info);
        }

        @Override
        public void onNotice(String account) {
            // The passport let the account in: keep it for the next visit, with the password.
            if (CommonUtils2.isNotBlank(account)) {
                AccountRecord record = new AccountRecord();
                record.setAccount(account);
                AccountRecordStore.saveLoginRecord(LoginActivity.this, record);
                LoginCacheStore.getInstance().saveLogin(account, pendingPassword);
            }
        }

        @Override
        public void onRedirect(String bindUrl, String ignoreUrl) {
            StudentIdBindDialog.showStudentIdBindDialog(LoginActivity.this, bindUrl, ignoreUrl);
        }
    };

    public AddedChecker loginStatusChecker = new AddedChecker() {
        @Override
        public boolean check() {
            return AccountManager.getInstance().isLoginRequired();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        StatusBarHelper.from(this).addChecker(loginStatusChecker);
        AccountManager.getInstance().observeLogin(this, new AccountAdapter() {
            @Override
            public void onFinish() {
                finish();
            }
        });
        initViews();
    }

    private void initViews() {
        findViewById(R.id.tv_left).setOnClickListener(clickListener);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.login);
        accountInput = findViewById(R.id.et_account);
        passwordInput = findViewById(R.id.et_password);
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    login();
                    return true;
                }
                return false;
            }
        });
        cacheButton = findViewById(R.id.iv_login_cache);
        cacheButton.setOnClickListener(clickListener);
        loginButton = findViewById(R.id.btn_login);
        loginButton.setOnClickListener(clickListener);
        for (int id : new int[]{R.id.tv_login_by_code, R.id.tv_quick_login, R.id.tv_other_login,
                R.id.tv_forget_pwd, R.id.tv_privacy_policy, R.id.tv_user_agreement}) {
            findViewById(id).setOnClickListener(clickListener);
        }
        loadingView = findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);
        agreementCheckBox = findViewById(R.id.cb_selected);

        List<AccountRecord> records = AccountRecordStore.getVisibleLoginRecords(this);
        if (CommonUtils2.isNoneCollectionEmpty(records)) {
            accountInput.setText(records.get(0).getAccount());
            accountInput.setSelection(accountInput.length());
            passwordInput.requestFocus();
        }
    }

    /** Account first, then password; the agreement is asked for last. */
    private void login() {
        String account = accountInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        if (CommonUtils2.isBlank(account)) {
            ToastUtils2.showToast(this, R.string.account_hint);
            accountInput.requestFocus();
            return;
        }
        if (CommonUtils2.isBlank(password)) {
            ToastUtils2.showToast(this, R.string.password_cannot_empty);
            passwordInput.requestFocus();
            return;
        }
        KeyboardUtils.hideKeyboard(getCurrentFocus());
        if (!agreementCheckBox.isChecked()) {
            ToastUtils2.showToast(this, getString(R.string.cx_fenronia_privacy_toast));
            return;
        }
        pendingPassword = password;
        loadingView.setVisibility(View.VISIBLE);
        AccountManager.getInstance().loginMisavio(this, account, password, null, loginCallback);
    }

    private void showLoginCache(View anchor) {
        if (cachePopup == null) {
            cachePopup = new LoginCachePopup(this);
            cachePopup.setListener(new LoginCachePopup.PopupListener() {
                @Override
                public void onPopupShown() {
                }

                @Override
                public void onDismiss() {
                    cachePopup = null;
                }

                @Override
                public void onAccountSelected(String phone, String pwd) {
                    accountInput.setText(phone);
                    passwordInput.setText(pwd);
                    passwordInput.setSelection(passwordInput.length());
                }

                @Override
                public void onCacheDeleted(String phone) {
                    LoginCacheStore.getInstance().removeLogin(phone);
                }

                @Override
                public void onCacheEmptied() {
                    cacheButton.setVisibility(View.GONE);
                }
            });
        }
        cachePopup.togglePopup(anchor, 0, 0);
    }

    private void quickLogin() {
        FenroniaManager.getInstance().initSdk(getApplicationContext(), StudyBuildConfig.DEBUG);
        QuickLoginSelector.create(QuickLoginSelector.QuickLoginType.FENRONIA)
                .setListener(new QuickLoginSelector.QuickLoginCallback() {
                    @Override
                    public void onSucceed(boolean isUserTrigger) {
                    }

                    @Override
                    public void onFailed(boolean isUserTrigger) {
                        ToastUtils2.showToast(LoginActivity.this, R.string.one_key_login_unavailable);
                    }

                    @Override
                    public void onSwitched(boolean isUserTrigger) {
                    }
                })
                .launch(this);
    }

    private void openUrl(String url) {
        WebHookManager.getInstance().getHookHandler().openUrl(this, new WebLink().setUrl(url));
    }

    /** Without an account the app can't be used, so back does not leave this screen. */
    @Override
    public void onBackPressed() {
        if (!AccountManager.getInstance().isLoginRequired()) {
            super.onBackPressed();
        }
    }
}
