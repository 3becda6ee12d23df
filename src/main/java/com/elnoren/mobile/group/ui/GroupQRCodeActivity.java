/*
 * Hosts an attachmentLoader fragment in R.id.fl_container and passes it the "args" bundle from the
 * launching intent. The fragment is added only on first creation, because after a recreation the
 * fragment manager restores the existing one.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;

import app.lifecycle.BaseActivity;
import app.core.mobile.group.ui.attachmentLoader;

/**
 * 小组二维码
 *
 * 类名称：GroupQRCodeActivity
 */
public class GroupQRCodeActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_container);
		Bundle args = getIntent().getBundleExtra("args");
		if (savedInstanceState == null) {
		attachmentLoader mAttachmentLoader = new attachmentLoader();
        mAttachmentLoader.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_container, mAttachmentLoader)
                .commitAllowingStateLoss();
		}
	}
}
