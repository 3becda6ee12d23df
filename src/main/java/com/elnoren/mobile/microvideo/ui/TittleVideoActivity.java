/*
 * Builds a screen with a title bar and a three-page tabbed fragment, where an edit button applies
 * only to the third page. onCreate wires the back and edit buttons and attaches the fragment
 * through attachTo. The fragment's adapter creates pages by position and keeps a reference to the
 * page at position 2. On each page selection, the fragment reports the position to the activity
 * through the listener it captured in onAttach. An edit click flips editMode, relabels the button,
 * and passes the flag down to that tracked page.
 */
package com.elnoren.mobile.microvideo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.core.api.SubjectTableCallback;
import app.fragment.base.TabbedFragment;
import app.opencourse.recommend.SelectionListener;
import app.opencourse.recommend.VideoPageFragment;
import app.opencourse.recommend.OpenCourseRecommendFragment;
import app.base.BaseActivity2;
import app.log.Logger;

public class TittleVideoActivity extends BaseActivity2 implements View.OnClickListener, SelectionListener {

	public static final String TAG = TittleVideoActivity.class.getSimpleName();
	public TextView titleView;
	public TittleVideoFragment videoFragment;
	public Button editButton;
	/**
	 * Starts false and is flipped on each edit click; it is kept while the user switches pages.
	 */
	public boolean editMode;

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnEdit:
			// The label names the action the next tap performs: "done" while editing, "edit"
			// otherwise.
			editMode = !editMode;
			if (editMode) {
				editButton.setText(R.string.done);
			} else {
				editButton.setText(R.string.edit);
			}
			videoFragment.setEditMode(editMode);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tittlevideo_activity);
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText("微视频");
		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		editButton = (Button) findViewById(R.id.btnEdit);
		editButton.setOnClickListener(this);
		// The fragment is looked up by its tag first, so a fragment that already exists after
		// recreation is reused rather than duplicated.
		videoFragment = TittleVideoFragment.attachTo(getSupportFragmentManager(), R.id.fragmentContainer);
		Logger.log(TAG, "onCreate");
	}

	@Override
	public void onDestroy() {
		if (videoFragment != null) {
			getSupportFragmentManager().beginTransaction().remove(videoFragment);
		}
		super.onDestroy();
	}

	@Override
	public void onSelectedCountChanged(int selectedCount) {
		// The value is the page position from onPageSelected, so the button shows only on the
		// third page; for example, position 1 hides it.
		boolean enabled = selectedCount == 2 ? true : false;
		editButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public static class TittleVideoFragment extends TabbedFragment {

		public static final String TAG = TittleVideoFragment.class.getSimpleName();

		public TittleVideoPagerAdapter pagerAdapter2;

		/**
		 * Either adds a new instance or re-places the one found under TAG into the container. In
		 * both cases the transaction is committed and the instance is returned so the activity can
		 * keep a reference to it.
		 */
		public static TittleVideoFragment attachTo(FragmentManager manager, int containerViewId) {
			TittleVideoFragment instance = (TittleVideoFragment) manager.findFragmentByTag(TAG);
			if (instance == null) {
				instance = new TittleVideoFragment();
				Logger.log(TAG, "onCreate new TittleVideoFragment");
				manager.beginTransaction().add(containerViewId, instance, TAG).commit();
			} else {
				Logger.log(TAG, "onCreate replaces TittleVideoFragment");
				manager.beginTransaction().replace(containerViewId, instance, TAG).commit();
			}
			return instance;
		}

		@Override
		public int getLayoutId() {
			return R.layout.fragment_tittlevideo;
		}

		@Override
		public TabPagerAdapter<Object> createPagerAdapter(Fragment instance) {
			// The adapter is kept in a field so that setEditMode can reach the position 2 page
			// later.
			pagerAdapter2 = new TittleVideoPagerAdapter(instance.getChildFragmentManager());
			return pagerAdapter2;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			viewPager.setForbidenScroll(true);
			viewPager.setExpenseOnTouch(true);
			Logger.log(TAG, "onActivityCreated");
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			// If the host does not implement SelectionListener, listener stays null and page
			// selections are not reported.
			if (activity instanceof SelectionListener) {
				listener = (SelectionListener) activity;
			}
			Logger.log(TAG, "onAttach");
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			Logger.log(TAG, "onDestroy");
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			super.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}

		@Override
		public void onPageSelected(int position) {
			super.onPageSelected(position);
			if (listener != null) {
				// A page index is passed, not a count; selecting the third page sends 2.
				listener.onSelectedCountChanged(position);
			}
		}

		@Override
		public void onPause() {
			super.onPause();
			Logger.log(TAG, "onPause");
		}

		@Override
		public void onResume() {
			super.onResume();
			Logger.log(TAG, "onResume");
		}

		@Override
		public int getSelectedColorId() {
			return 0;
		}

		@Override
		public int getUnselectedColorId() {
			return 0;
		}

		public void setEditMode(boolean editMode) {
			// Does nothing if the position 2 page has not been created yet.
			VideoPageFragment page = pagerAdapter2 != null ? pagerAdapter2.getCurrentFragment2() : null;
			if (page != null) {
				page.setEditMode(editMode);
			}
		}

		public SelectionListener listener;

		public class TittleVideoPagerAdapter extends TabbedFragment.TabPagerAdapter<Object> {

			public TittleVideoPagerAdapter(FragmentManager fm) {
				super(fm);
			}

			/**
			 * Set both when getItem creates a page for position 2 or higher and when
			 * instantiateItem returns an existing one.
			 */
			public VideoPageFragment currentFragment2;

			public VideoPageFragment getCurrentFragment2() {
				return currentFragment2;
			}

			@Override
			public Fragment getItem(int position) {
				if (position == 0) {
					return OpenCourseRecommendFragment.newInstance();
				} else if (position == 1) {
					return VideoPageFragment.newInstance(SubjectTableCallback.PAGE_TYPE);
				} else {
					// Any position of 2 or more yields a type-2 page and overwrites the tracked
					// reference.
					currentFragment2 = (VideoPageFragment) VideoPageFragment.newInstance(2);
					return currentFragment2;
				}
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The superclass may return an already existing fragment without calling getItem.
				// The reference is refreshed here so that it points to the page actually shown.
				Object item = super.instantiateItem(container, position);
				if (position > 1 && item instanceof VideoPageFragment) {
					currentFragment2 = (VideoPageFragment) item;
				}
				return item;
			}

			/**
			 * The superclass is not called, so no page removal happens here when a page leaves the
			 * pager's range.
			 */
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
			}
		}

	}

}
