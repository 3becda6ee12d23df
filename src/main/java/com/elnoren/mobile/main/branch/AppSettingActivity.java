/*
 * Routes each row of the settings screen to another activity: password change, general style
 * settings, youth mode, feedback and the about page. The sign-out button is hidden for guest
 * accounts. It calls AccountManager.logout and then closes this screen. Only the about page
 * receives data from this screen's intent, namely its "args" bundle.
 */
package com.elnoren.mobile.main.branch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.feedback.FeedbackActivity;
import com.elnoren.mobile.main.branch.ui.YoungsterActivity;
import com.elnoren.mobile.settings.SettingPwdActivity;
import com.elnoren.mobile.settings.VersionUpgradActivity;
import com.elnoren.study.account.AccountManager;

import app.lifecycle.BaseActivity;
import app.settings.style.StyleSettingActivity;

/**
 * 设置: the settings of the Me page (password, general settings, youth mode, feedback, about),
 * and signing out. The "args" bundle it was started with (myInviteCode) goes on to the about page.
 */
public class AppSettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_setting);
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.setting);
        // All seven views share this activity as their listener, and onClick dispatches by view
        // id.
        for (int id : new int[]{R.id.btnLeft, R.id.tv_setting_password, R.id.tv_setting_general,
                R.id.tv_setting_youngster, R.id.tv_setting_feedback, R.id.tv_setting_about, R.id.btn_logout}) {
            findViewById(id).setOnClickListener(this);
        }
        // For guests the button is gone, so its listener can't fire even though it is set.
        findViewById(R.id.btn_logout).setVisibility(AccountManager.getInstance().isGuest() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back button closes the screen without setting a result.
        if (id == R.id.btnLeft) {
            finish();
        } else if (id == R.id.tv_setting_password) {
            // The password screen is started with the extra "modify" set to 1 and no other data.
            startActivity(new Intent(this, SettingPwdActivity.class).putExtra("modify", 1));
        } else if (id == R.id.tv_setting_general) {
            startActivity(new Intent(this, StyleSettingActivity.class));
        } else if (id == R.id.tv_setting_youngster) {
            startActivity(new Intent(this, YoungsterActivity.class));
        } else if (id == R.id.tv_setting_feedback) {
            startActivity(new Intent(this, FeedbackActivity.class));
        } else if (id == R.id.tv_setting_about) {
            Intent intent = new Intent(this, VersionUpgradActivity.class);
            // The "args" bundle is forwarded as is. If this screen was started without one, the
            // extra is null.
            intent.putExtra("args", getIntent().getBundleExtra("args"));
            startActivity(intent);
        } else if (id == R.id.btn_logout) {
            // Logout runs before finish, and the screen below this one is shown afterwards.
            AccountManager.getInstance().logout();
            finish();
        }
    }
}
