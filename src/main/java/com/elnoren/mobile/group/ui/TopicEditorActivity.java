/*
 * Hosts one TopicEditFragment, handing it the intent's args bundle and routing Back presses to it
 * so the fragment decides how the screen closes.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.elnoren.mobile.R;

import app.lifecycle.BaseActivity;
import app.web.toolbar.StatusBarHelper;
import topic.body.TopicEditFragment;

public class TopicEditorActivity extends BaseActivity {
	private TopicEditFragment editorFragment;
	
	@Override
	public void finish() {
		super.finish();
		// Removes the exit animation for every way the screen finishes.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onBackPressed() {
        //此处需要回调，将弹框交给fragment处理
        if (editorFragment != null) {
            editorFragment.finishWithResult(RESULT_CANCELED, null);
        } else {
            super.onBackPressed();
        }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The args extra is read without a null check. The soft input mode is set before
		// super.onCreate and the content view. inputType 1 starts with the keyboard hidden and any
		// other value shows it; both resize the window for the keyboard.
		Bundle args = getIntent().getBundleExtra("args");
		if (args.getInt("inputType") == 1) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		} else {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
					WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_editor);
		StatusBarHelper.of(this).setLightMode(false);
		FragmentManager fm = getSupportFragmentManager();
		// After recreation the fragment is found in the container and reused, so a second copy is
		// not added.
		editorFragment = (TopicEditFragment) fm.findFragmentById(R.id.flContainer);
		if (editorFragment == null) {
			editorFragment = TopicEditFragment.newInstance(args);
		
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.flContainer, editorFragment).commit();
		}
	}
}
