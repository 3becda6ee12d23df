package com.elnoren.mobile.group.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;

import app.lifecycle.BaseActivity;
import topic.body.GroupEditFragment;

/**
 * 小组名称编辑
 * 
 * 类名称：GroupNameEditActivity
 */
public class GroupNameEditActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "args" bundle is passed to the fragment without any changes; this activity does not
		// read it.
		Bundle args = getIntent().getBundleExtra("args");
		setContentView(R.layout.activity_common_fragment);
        GroupEditFragment mGroupEditFragment = new GroupEditFragment();
        mGroupEditFragment.setArguments(args);

        // The fragment is added only when there is no saved state, and the commit is allowed to
        // run after the state has been saved.
        if (savedInstanceState == null) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.flContainer, mGroupEditFragment)
                .commitAllowingStateLoss();
        }
	}
}
