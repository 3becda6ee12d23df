/*
 * Shows a fixed instructions screen. It sets the title text from a string resource and makes the
 * left button act like the system back action, closing the screen the usual way.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fanzhou.R;

import app.lifecycle.BaseActivity;

/**
 * 群聊扫一扫使用说明页面
 */
public class GroupScanInstructionsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_scan_instructions);
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.something_xuexitong_users));
        View btnLeft = findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
