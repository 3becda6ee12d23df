/*
 * Completes a login that arrives as a login URI. The intent's data is parsed into parameters, a
 * listener is registered with AccountManager, and loginWithParams is started. The screen finishes
 * when parsing gives null, and when the login is canceled, fails or succeeds. A success seen by
 * the listener also opens MainTabActivity before finishing. Back presses are ignored, so the user
 * can't leave the screen while the flow is running.
 */
package com.elnoren.mobile.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnoren.mobile.R;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.study.account.AccountManager;

import app.account.login.AccountAdapter;
import app.account.login.LoginCallback;
import app.lifecycle.BaseActivity;
import app.web.toolbar.StatusBarHelper;
import app.login.account.CxstudyLoginUri;

import java.util.Map;

/**
 * 三方登录
 */
public class ThirdPartyLoginActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_party_login);
        StatusBarHelper.from(this).setEnabled(false);
        Uri uri = getIntent().getData();
        Map<String, String> params = CxstudyLoginUri.parseLoginParams(uri);
        // parseLoginParams gives null for a URI it does not accept, which leaves nothing to log in
        // with.
        if ( params == null ) {
            finish();
            return;
        }

        // Registered before the login call starts. On success it opens the main tabs, which the
        // LoginCallback below does not do.
        AccountManager.getInstance().addAccountListener(this, new AccountAdapter() {
            @Override
            public void onLoginCanceled() {
                finish();
            }

            @Override
            public void onLoginSucceeded() {
                Intent intent =  new Intent(ThirdPartyLoginActivity.this, MainTabActivity.class);
                startActivity(intent);
                finish();
            }
        });

        AccountManager.getInstance().loginWithParams(this, params, new LoginCallback() {

            @Override
            public void onError(String message) {
                finish();
            }

            @Override
            public void onSuccess() {
                finish();
            }
        });
    }

    /**
     * Left empty so the back key does nothing while the login runs.
     */
    @Override
    public void onBackPressed() {

    }
}
