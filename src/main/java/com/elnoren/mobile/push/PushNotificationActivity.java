package com.elnoren.mobile.push;

import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.lifecycle.BaseActivity;

/**
 * Shows a push notification that was tapped: its title and message.
 */
public class PushNotificationActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_notification);
        ((TextView) findViewById(R.id.tv_push_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.tv_push_message)).setText(getIntent().getStringExtra("message"));
        findViewById(R.id.btn_push_close).setOnClickListener(v -> finish());
    }
}
