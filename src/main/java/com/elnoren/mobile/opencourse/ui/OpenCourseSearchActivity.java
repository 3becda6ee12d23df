package com.elnoren.mobile.opencourse.ui;

import android.support.v4.app.Fragment;

import com.elnoren.mobile.R;

import app.search.ui.SearchActivity;
import app.opencourse.recommend.CourseSearchFragment;

/**
 * Each query change reruns the search in the shown CourseSearchFragment, creating and showing one
 * on first use.
 */
public class OpenCourseSearchActivity extends SearchActivity {

	@Override
	public String getSearchHint() {
		return "输入检索词";
	}

	@Override
	public void onQueryChanged(String keyword) {
		super.onQueryChanged(keyword);
		if (fragment instanceof CourseSearchFragment) {
			((CourseSearchFragment) fragment).search(keyword, 1);
		} else {
			Fragment searchFragment = CourseSearchFragment.newInstance(keyword, 1);
			showFragment(searchFragment);
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Same closing transition as OpenCourseActivity.
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}
}
