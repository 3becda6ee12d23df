/*
 * Supplies the certification screen's layout by overriding initLayout, then sets the loading text
 * that is shown while sign-in runs.
 */
package com.elnoren.mobile.account;

import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.SimpleCertificationActivity;

public class StudyCertificationActivity extends SimpleCertificationActivity {

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_study_certification);
        TextView tvLoading = findViewById(R.id.tvLoading);
        tvLoading.setText(R.string.string_account_sign_in_loading);
    }
}
