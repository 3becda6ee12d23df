/*
 * Shows a TopicSubListFragment built from the launching extras, and on back decides whether to
 * close, to ignore the press, or to return to MainTabActivity.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.elnoren.mobile.R;
import com.elnoren.mobile.main.ui.MainTabActivity;

import app.lifecycle.BaseActivity;
import contact.repository.CacheManager;

/**
 * 主题列表Activity
 */
public class TopicListActivity extends BaseActivity {
    private TopicSubListFragment subListFragment;

	@Override
	public void onBackPressed() {
		if (subListFragment == null) {
			finish();
		} else if (!subListFragment.canGoBack()) {
            // While the fragment reports that it cannot go back, the press is consumed and the
            // activity stays open.
            return;
        } else if (subListFragment.isAllLoaded()) {
			// The cache is cleared first. If MainTabActivity is already in the task, CLEAR_TOP
			// with SINGLE_TOP brings it forward and finishes the activities above it, this one
			// included.
			CacheManager.getInstance().clearAll();
				
			Intent intent = new Intent(this, MainTabActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		} else {
			finish();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_list);
		
		subListFragment = TopicSubListFragment.newInstance(getIntent().getExtras());
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.flContainer, subListFragment).commit();
	}
}
