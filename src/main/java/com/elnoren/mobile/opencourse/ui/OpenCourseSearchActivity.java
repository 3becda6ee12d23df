/*
 * Search screen whose result page is one CourseSearchFragment, created on first request and reused
 * after that. Each keyword is forwarded to it with flag 1, and finishing plays the same exit
 * animation as the course screen.
 */
package com.elnoren.mobile.opencourse.ui;

import android.support.v4.app.Fragment;

import com.elnoren.mobile.R;

import app.search.ui.SearchActivity;
import app.opencourse.recommend.CourseSearchFragment;

public class OpenCourseSearchActivity extends SearchActivity {

	private CourseSearchFragment fragment;

	@Override
	public Fragment createResultFragment() {
		if (fragment == null) {
			fragment = (CourseSearchFragment) CourseSearchFragment.newInstance("", 1);
		}
		return fragment;
	}

	@Override
	public void filterResults(String keyword) {
		// Keywords that arrive before the fragment is added are not passed on.
		if (fragment != null && fragment.isAdded()) {
			fragment.search(keyword, 1);
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}
}
