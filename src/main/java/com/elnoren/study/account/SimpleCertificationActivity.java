package com.elnoren.study.account;

import android.os.Bundle;

import app.account.login.AccountAdapter;
import app.lifecycle.BaseActivity;

/**
 * Certifies the saved sign-in: shows the layout of initLayout (a "signing in" notice) while the
 * account is loaded again from the server, and closes once that ended (loaded, or signed out).
 */
public abstract class SimpleCertificationActivity extends BaseActivity {

    public abstract void initLayout();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
        if (!AccountManager.getInstance().hasSavedAccount()) {
            finish();
            return;
        }
        AccountManager.getInstance().addAccountListener(this, new AccountAdapter() {
            @Override
            public void onAccountUpdated() {
                finish();
            }

            @Override
            public void onLogout() {
                finish();
            }
        });
        AccountManager.getInstance().refreshAccount();
    }
}
