/*
 * Shows a screen that closes when its root view is tapped, with StatusBarHelper's dark mode off,
 * and at once asks for permission to draw overlays; whichever answer the user gives, the activity
 * finishes.
 */
package com.elnoren.mobile.live;

import android.os.Bundle;

import com.elnoren.mobile.R;

import app.lifecycle.BaseActivity;
import app.web.toolbar.StatusBarHelper;
import app.util2.OverlayPermission;

public class OpenLiveActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_live);
        StatusBarHelper.with(this).setDarkMode(false);
        findViewById(R.id.root).setOnClickListener(view -> finish());
        OverlayPermission.requestOverlayPermission(this, new OverlayPermission.OverlayCallback() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
    }
}
