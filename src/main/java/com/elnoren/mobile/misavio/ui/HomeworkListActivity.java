/*
 * Shows one of two homework list fragments in the layout's R.id.fra_main container, chosen by the
 * "type" intent extra: HomeworkListFragment when it equals HomeworkListFragment.workType,
 * otherwise HomeworkListFragment2.
 */
package com.elnoren.mobile.misavio.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;

import app.lifecycle.BaseActivity;
import app.chat.course.viewer.HomeworkListFragment;
import app.chat.course.viewer.HomeworkListFragment2;
import app.base.BaseFragment;

/**
 * 作业列表（新）
 */
public class HomeworkListActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify_list);
		
		String workType = getIntent().getStringExtra("type");
		
		BaseFragment hwFragment = null;
		
		// 根据 type 选择要显示的作业列表
		if (HomeworkListFragment.workType.equals(workType)) {
			hwFragment = new HomeworkListFragment();
		} else {
			hwFragment = new HomeworkListFragment2();
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.fra_main, hwFragment).commit();
	}
}
