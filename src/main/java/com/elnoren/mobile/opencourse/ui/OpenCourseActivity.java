/*
 * Hosts the open-course screen: a title bar with a category selector, search and edit controls
 * above a four-page TabbedFragment (recommend, search, courses, records). The fragment reports
 * page changes through onPageModeChanged, which stores the page index in mode and rearranges the
 * bar. Mode 2 uses edit mode on the course page, and mode 3 uses selection mode on the record
 * page; both share the editMode flag and the edit bar with its delete count. CategoryLoadTask
 * fills the category grid through onPreExecute, then one onUpdateProgress per category, then
 * onPostExecute. Picking a category, or returning a keyword from search, sends a query to the
 * search page.
 */
package com.elnoren.mobile.opencourse.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.fanzhou.document.NamedInfo;

import app.async.TaskCallback;
import app.net.http2.AnimationEndListener;
import app.log.Logger;
import app.widget.ToastUtils2;
import app.base.BaseActivity2;
import opencourse.recommend.CategoryLoadTask;
import app.opencourse.recommend.CourseSearchFragment;
import app.opencourse.recommend.OpenCourseRecommendFragment;
import app.opencourse.recommend.OpenCourseRecordAdapter;
import app.opencourse.recommend.OpenCourseRecordFragment;
import app.core.main.opencourse.pages.PageModeListener;
import app.opencourse.recommend.VideoPageFragment;
import app.fragment.base.TabbedFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OpenCourseActivity extends BaseActivity2 implements View.OnClickListener, PageModeListener, AdapterView.OnItemClickListener, TaskCallback {

	public static final String TAG = OpenCourseActivity.class.getSimpleName();
	/**
	 * Request code for OpenCourseSearchActivity, matched in onActivityResult.
	 */
	public static final int REQUEST_SEARCH = 0;
	public Button btnBack;
	public ImageView transBlackView;
	public TextView titleView;
	public ImageView searchView;
	public Button editButton;
	public Button deleteButton;
	public Button doneButton;
	/**
	 * Holds the grid state the user asked for, not the state on screen; it flips before the
	 * animations finish, so repeated taps never start a second show or hide.
	 */
	public boolean gridShown = false;
	/**
	 * Stays false while a catalog load is running; taps on the category selector during that time
	 * only show a wait toast.
	 */
	public boolean dataLoaded = false;
	public CategoryLoadTask catalogTask;
	/**
	 * True only for the load started in onCreate, so that load never pops the grid open; reloads
	 * started by a tap clear it, so the grid opens when they finish.
	 */
	public boolean initialLoad;
	public OpenCourseFragment courseFragment;
	public CategoryAdapter categoryAdapter;
	public List<NamedInfo> categories = new ArrayList<NamedInfo>();
	public GridView gridView;
	public View allView;
	public TextView allTextView;
	public RelativeLayout editBar;
	/**
	 * Page index last reported by the fragment: 0 recommend, 1 search, 2 courses, 3 records,
	 * following OpenCoursePagerAdapter.getItem.
	 */
	public int mode;
	/**
	 * Set by both setEditMode and setSelectMode; onBackPressed reads it to decide whether back
	 * closes a mode or the screen.
	 */
	public boolean editMode = false;

	/**
	 * Most methods forward to a page held by pagerAdapter3, and those references exist only after
	 * getItem has built that page, so each call needs its page to have been created.
	 */
	public static class OpenCourseFragment extends TabbedFragment {
		public static final String TAG = OpenCourseFragment.class.getSimpleName();
		public PageModeListener activityListener;
		public OpenCoursePagerAdapter pagerAdapter3;

		public static String tagName(){
			return TAG;
		}
		
		/**
		 * Looks the fragment up by TAG first, so an instance the manager already holds is reused
		 * rather than a second one being added.
		 */
		public static OpenCourseFragment attachTo(FragmentManager fm, int containerId) {
			OpenCourseFragment fragment = (OpenCourseFragment) fm.findFragmentByTag(TAG);
			if (fragment == null) {
				fragment = new OpenCourseFragment();
				Logger.info(TAG, "onCreate new OpenCourseFragment");
				fm.beginTransaction().add(containerId, fragment, TAG).commit();
			} else {
				Logger.info(TAG, "onCreate replaces OpenCourseFragment");
				fm.beginTransaction().replace(containerId, fragment, TAG).commit();
			}
			return fragment;
		}

		public boolean isEditable() {
			return pagerAdapter3.getCoursePage().isEditable();
		}

		public void refreshCourseList() {
			pagerAdapter3.getDetailPage().confirmDeleteAll();
		}

		public void deleteCourses() {
			pagerAdapter3.getCoursePage().deleteSelectedCourses();
		}

		public void deleteSelectedItems() {
			pagerAdapter3.getDetailPage().confirmDeleteSelected();
		}

		public boolean hasSelection() {
			return pagerAdapter3.getDetailPage().isSelectionMode();
		}

		/**
		 * A null-tolerant form of hasSelection, used by onPageModeChanged before the record page
		 * may exist.
		 */
		public boolean canEditSelection() {
			return pagerAdapter3.getDetailPage() == null ? false : pagerAdapter3.getDetailPage().isSelectionMode();
		}

		@Override
		public int getLayoutId() {
			return R.layout.fragment_opencourse;
		}

		@Override
		public TabPagerAdapter<Object> createPagerAdapter(Fragment fragment) {
			pagerAdapter3 = new OpenCoursePagerAdapter(fragment.getChildFragmentManager());
			return pagerAdapter3;
		}

		@Override
		public int getUnselectedColorId() {
			return 0;
		}

		@Override
		public int getSelectedColorId() {
			return 0;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			viewPager.setForbidenScroll(true);
			viewPager.setExpenseOnTouch(true);
			Logger.info(TAG, "onActivityCreated");
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			// Page changes reach the activity only when the host implements PageModeListener.
			if (activity instanceof PageModeListener) {
				activityListener = (PageModeListener) activity;
			}
			Logger.info(TAG, "onAttach");
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			Logger.info(TAG, "onDestroy " + new Date().toLocaleString());
		}

		@Override
		public void onPageScrolled(int request, float posOffset, int count) {
			super.onPageScrolled(request, posOffset, count);
			onPageChanged(request);
		}

		@Override
		public void onPageSelected(int index) {
			// The selected index is passed on to the activity, which stores it as mode.
			super.onPageSelected(index);
			if (activityListener != null) {
				activityListener.onPageModeChanged(index);
			}
			onPageChanged(index);
		}

		private void onPageChanged(int index) {
		}

		@Override
		public void onPause() {
			super.onPause();
			Logger.info(TAG, "onPause " + new Date().toLocaleString());
		}

		@Override
		public void onResume() {
			super.onResume();
			Logger.info(TAG, "onResume " + new Date().toLocaleString());
		}

		public void setCourseEditable(boolean editable) {
			pagerAdapter3.getCoursePage().setEditMode(editable);
		}

		public void setItemEditable(boolean editable) {
			pagerAdapter3.getDetailPage().setSelectionMode(editable);
		}

		public void filterByCategory(int selectedCategoryId) {
			// -1 is the id of the "all" entry and searches with an empty string; other ids are
			// sent as text under type 0, so id 12 becomes search("12", 0).
			if (selectedCategoryId == -1) {
				pagerAdapter3.getSearchPage().search("", 0);
			} else {
				pagerAdapter3.getSearchPage().search(selectedCategoryId + "", 0);
			}
		}

		public void searchKeyword(String keyword) {
			// Type 1 searches names and speakers, as OpenCourseSearchActivity does; type 0 is a
			// category id.
			pagerAdapter3.getSearchPage().search(keyword, 1);
		}

		public void setRecordSelectionListener(OpenCourseRecordAdapter.SelectionListener listener) {
			pagerAdapter3.getDetailPage().setSelectionListener(listener);
		}

		public void setCourseSelectionListener(OpenCourseRecordAdapter.SelectionListener listener) {
			pagerAdapter3.getCoursePage().setSelectionListener(listener);
		}

		/**
		 * Builds pages by position and keeps references to the search, course and record pages for
		 * the fragment's forwarding methods. The record page is built once and then reused. The
		 * search and course pages are rebuilt on each getItem call, which replaces the stored
		 * reference.
		 */
		public class OpenCoursePagerAdapter extends TabPagerAdapter<Object> {

			public CourseSearchFragment searchPage;
			public VideoPageFragment coursePage;
			public OpenCourseRecordFragment detailPage;

			public OpenCoursePagerAdapter(FragmentManager fragmentManager) {
				super(fragmentManager);
			}
			
			public CourseSearchFragment getSearchPage() {
				return searchPage;
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				super.destroyItem(container, position, object);
			}

			public VideoPageFragment getCoursePage() {
				return coursePage;
			}

			public OpenCourseRecordFragment getDetailPage() {
				return detailPage;
			}

			@Override
			public Fragment getItem(int position) {
				Logger.info(OpenCourseFragment.tagName(), "getItem " + position + ", " + new Date().toLocaleString());
				if (position == 0) {
					return OpenCourseRecommendFragment.newInstance();
				}
				// Position 1, and any other position not handled here, falls through to the search
				// page.
				if (position == 2) {
					return (coursePage = (VideoPageFragment) VideoPageFragment.newInstance(1));
				} else if (position == 3) {
					return detailPage == null ? (detailPage = new OpenCourseRecordFragment()) : detailPage;
				} else {
					return (searchPage = (CourseSearchFragment) CourseSearchFragment.newInstance("", 0));
				}
			}
		}
	}
	
	private void showDeleteCount(int seletedCount) {
		// Fills the delete_num format string with the count, so 3 selected items puts 3 into the
		// label.
		deleteButton.setText(String.format(getResources().getString(R.string.delete_num), seletedCount));
	}

	/**
	 * Fades in the dark overlay and then slides the grid down; gridShown prevents a repeated
	 * start.
	 */
	private void showGrid() {
		if (!gridShown) {
			fadeTransBlack(true);
			gridShown = true;
			gridView.setVisibility(View.VISIBLE);
			gridView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_top));
		}
	}

	/**
	 * The grid is set to GONE only when the slide-out ends, so the animation stays visible.
	 */
	private void hideGrid() {
		if (gridShown) {
			gridShown = false;
			fadeTransBlack(false);
			Animation animation = AnimationUtils.loadAnimation(OpenCourseActivity.this, R.anim.slide_out_top);
			animation.setAnimationListener(new AnimationEndListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					gridView.setVisibility(View.GONE);
				}
			});
			gridView.startAnimation(animation);
		}
	}

	private void initViews() {
		gridView = (GridView) findViewById(R.id.gvAllClass);
		categoryAdapter = new CategoryAdapter();
		gridView.setAdapter(categoryAdapter);
		gridView.setOnItemClickListener(this);
		// Tapping the dark overlay closes the grid through onClick.
		findViewById(R.id.ivTransBlack).setOnClickListener(this);
		transBlackView = (ImageView) findViewById(R.id.ivTransBlack);
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText("公开课");
		searchView = (ImageView) findViewById(R.id.ivSearch);
		searchView.setOnClickListener(this);
		editButton = (Button) findViewById(R.id.btnEdit);
		editButton.setOnClickListener(this);
		allView = findViewById(R.id.llAll);
		allView.setOnClickListener(this);
		allTextView = (TextView) findViewById(R.id.tvAll);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setText("");
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		editBar = (RelativeLayout) findViewById(R.id.rlEdit);
		deleteButton = (Button) findViewById(R.id.btnDelete);
		showDeleteCount(0);
		doneButton = (Button) findViewById(R.id.btnDone);
		deleteButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);
		// Turns the "all" label white while it is pressed and back to black on release. The
		// listener returns false, so the click still reaches onClick.
		allView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (allView.getVisibility() == View.VISIBLE) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						allTextView.setTextColor(getResources().getColor(R.color.normal_black));
					} else {
						allTextView.setTextColor(getResources().getColor(R.color.white));
					}
				}
				return false;
			}
		});
	}

	/**
	 * Id -1 is the value filterByCategory treats as no category filter.
	 */
	private void addAllCategory() {
		NamedInfo all = new NamedInfo();
		all.setId(-1);
		all.setName("全部");
		categories.add(all);
	}

	/**
	 * Any earlier load is cancelled first, so only one task reports to this activity at a time.
	 */
	private void loadCatalog() {
		Logger.info(TAG, "loadCata " + new Date().toLocaleString());
		cancelCatalogTask();
		catalogTask = new CategoryLoadTask();
		catalogTask.setTaskListener(this);
		catalogTask.execute();
	}

	private void cancelCatalogTask() {
		if (catalogTask != null) {
			if (!catalogTask.isFinished()) {
				catalogTask.cancel(true);
			}
			// Detaching the listener stops a cancelled or finished task from calling back into the
			// activity.
			catalogTask.setTaskListener((TaskCallback) null);
			catalogTask = null;
		}
	}

	@Override
	public void onPageModeChanged(int selectedCount) {
		mode = selectedCount;
		boolean editing = selectedCount == 1;
		titleView.setVisibility(editing ? View.GONE : View.VISIBLE);
		allView.setVisibility(editing ? View.VISIBLE : View.GONE);
		searchView.setVisibility(editing ? View.VISIBLE : View.GONE);
		boolean editable = selectedCount == 2;
		editButton.setVisibility(editable ? View.VISIBLE : View.GONE);
		// Leaving the record page while its selection mode is on closes that mode;
		// setSelectMode(false) shows the title again, so on page 1 the title is hidden once more.
		if (selectedCount != 3 && courseFragment.canEditSelection()) {
			setSelectMode(false);
			if (selectedCount == 1) {
				titleView.setVisibility(View.GONE);
			}
		}
		// The record page reports selection counts that drive the delete button label; the page
		// itself switches selection mode on by reporting -1.
		if (selectedCount == 3) {
			courseFragment.setRecordSelectionListener(new OpenCourseRecordAdapter.SelectionListener() {
				@Override
				public void onSelectionCountChanged(int selectedCount) {
					// -1 switches on the selection bar before the count is shown
					if (selectedCount == -1) {
						OpenCourseActivity.this.setSelectMode(true);
						selectedCount = 0;
					}
					OpenCourseActivity.this.showDeleteCount(selectedCount);
				}
			});
		}
	}

	/**
	 * Puts the course page into or out of edit mode and swaps the edit button, back button and
	 * title for the edit bar.
	 */
	private void setEditMode(boolean editMode) {
		this.editMode = editMode;
		courseFragment.setCourseEditable(editMode);
		editButton.setVisibility(editMode ? View.GONE : View.VISIBLE);
		editBar.setVisibility(editMode ? View.VISIBLE : View.GONE);
		btnBack.setVisibility(editMode ? View.GONE : View.VISIBLE);
		titleView.setVisibility(editMode ? View.GONE : View.VISIBLE);
	}

	private void setSelectMode(boolean selectMode) {
		this.editMode = selectMode;
		// Only switching off is passed to the record page; switching on starts from the page's -1
		// count report.
		if (!selectMode) {
			courseFragment.setItemEditable(selectMode);
		}
		editBar.setVisibility(selectMode ? View.VISIBLE : View.GONE);
		btnBack.setVisibility(selectMode ? View.GONE : View.VISIBLE);
		titleView.setVisibility(selectMode ? View.GONE : View.VISIBLE);
	}

	/**
	 * Runs a 500 ms fade. When showing, the overlay becomes visible and comes to the front as the
	 * fade starts, so it covers the content behind the grid; when hiding, it becomes GONE once the
	 * fade ends.
	 */
	private void fadeTransBlack(boolean visible) {
		if (visible) {
			AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
			alpha.setDuration(500);
			alpha.setAnimationListener(new AnimationEndListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					transBlackView.setVisibility(View.VISIBLE);
					transBlackView.bringToFront();
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			transBlackView.startAnimation(alpha);
		} else {
			AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
			alpha.setDuration(500);
			alpha.setAnimationListener(new AnimationEndListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					transBlackView.setVisibility(View.GONE);
				}
			});
			transBlackView.startAnimation(alpha);
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Replaces the default exit transition; this must come after super.finish.
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful search that returns data sends its keyWord to the search page as a
        // type 1 search.
        if (requestCode == REQUEST_SEARCH) {
	        if (resultCode == RESULT_OK) {
	        	if (data != null) {
	        		String query = data.getStringExtra("keyWord");
	        		courseFragment.searchKeyword(query);
	        	}
	        }
        }
	}

	@Override
	public void onBackPressed() {
		// While a mode is open, back closes that mode instead of the screen. On pages other than 2
		// and 3, edit mode is reset and the page's normal bar state is reapplied.
		if (editMode) {
			if (mode == 2) {
				setEditMode(false);
			} else if (mode == 3) {
				setSelectMode(false);
			} else {
				setEditMode(false);
				onPageModeChanged(mode);
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnBack:
			hideGrid();
			finish();
			break;
		case R.id.ivTransBlack:
			hideGrid();
			break;
		case R.id.btnEdit:
			// Edit does nothing while the course page reports it cannot be edited.
			if (!courseFragment.isEditable()) {
				return;
			}
			setEditMode(true);
			// On the course page, the selection count reported by the page keeps the delete button
			// label up to date.
			if (mode == 2) {
				courseFragment.setCourseSelectionListener(new OpenCourseRecordAdapter.SelectionListener() {
					@Override
					public void onSelectionCountChanged(final int selectedCount) {
						showDeleteCount(selectedCount);
					}
				});
			}
			break;
		case R.id.ivSearch:
			hideGrid();
			Logger.debug(TAG, "btnSearch onclick");
			Intent intent = new Intent(this, OpenCourseSearchActivity.class);
			intent.putExtra("channel", 6);
			startActivityForResult(intent, REQUEST_SEARCH);
			break;
		case R.id.btnDone:
			if (mode == 2) {
				setEditMode(false);
			} else if (mode == 3) {
				setSelectMode(false);
			}
			break;
		case R.id.btnDelete:
			if (mode == 2) {
				courseFragment.deleteCourses();
			} else if (mode == 3) {
				courseFragment.deleteSelectedItems();
			}
			break;
		case R.id.llAll:
			// While a load is running, only a toast is shown. If the list holds just the "all"
			// entry, a reload is started with initialLoad cleared, so onPostExecute either opens
			// the grid or reports failure. Otherwise the tap toggles the grid.
			if (dataLoaded) {
				boolean hasCategories = categories.size() > 1;
				if (hasCategories) {
					if (!gridShown) {
						showGrid();
					} else {
						hideGrid();
					}
				} else {
					dataLoaded = false;
					initialLoad = false;
					loadCatalog();
				}
			} else {
				ToastUtils2.show(this, R.string.loading_data_please_wait);
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opencourse);
		initViews();
		// The views are looked up before the fragment is attached, because its page callbacks
		// reach onPageModeChanged, which uses them.
		courseFragment = OpenCourseFragment.attachTo(this.getSupportFragmentManager(), R.id.fragmentContainer);
		initialLoad = true;
		loadCatalog();
		Logger.info(TAG, "onCreate");
	}

	@Override
	public void onDestroy() {
		if (courseFragment != null) {
			// commitAllowingStateLoss is used because onDestroy can run after the state is saved,
			// and a plain commit throws in that case.
			getSupportFragmentManager().beginTransaction().remove(courseFragment).commitAllowingStateLoss();
		}
		super.onDestroy();
		Logger.info(TAG, "onDestroy");
		// Cancelling also detaches the listener, so a running load cannot call back into the
		// destroyed activity.
		cancelCatalogTask();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Shows the chosen name on the selector, highlights its row and filters the search page by
		// its id.
		NamedInfo info = (NamedInfo) categoryAdapter.getItem(position);
		allTextView.setText(info.getName());
		hideGrid();
		categoryAdapter.setSelectedIndex(position);
		courseFragment.filterByCategory(info.getId());
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.info(TAG, "onPause");
	}

	/**
	 * The initial load stays silent. A reload opens the grid when at least one category beyond
	 * "all" arrived, and otherwise shows a failure toast.
	 */
	@Override
	public void onPostExecute(Object obj) {
		dataLoaded = true;
		if (!initialLoad) {
			boolean hasCategories = categories.size() > 1;
			if (hasCategories) {
				showGrid();
			} else {
				ToastUtils2.showMessage(this, "获取讲堂分类信息失败");
			}
		}
	}

	@Override
	public void onPreExecute() {
		// Each load resets the list to just the "all" entry before any categories arrive.
		categories.clear();
		addAllCategory();
		categoryAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.info(TAG, "onResume");
	}

	@Override
	public void onUpdateProgress(Object progress) {
		// Each progress value is one category, appended and shown at once.
		NamedInfo info = (NamedInfo) progress;
		categories.add(info);
		categoryAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Reads the activity's categories list directly, so each change to that list must be followed
	 * by notifyDataSetChanged, as the task callbacks do.
	 */
	public class CategoryAdapter extends BaseAdapter {

		public int selectedIndex;

		public CategoryAdapter() {
			this.selectedIndex = 0; // 默认选中全部
		}

		public void setSelectedIndex(int index) {
			this.selectedIndex = index;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return categories.size();
		}

		@Override
		public Object getItem(int index) {
			return categories.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup container) {
			View view = convertView;
			// A recycled row may carry the state of another row, so the selected flag and text
			// colour are set on every call.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.opencourse_popup_item, container, false);
			}
			TextView textView = (TextView) view.findViewById(R.id.tvItem);
			textView.setText(categories.get(index).getName());
			if (index == selectedIndex) {
				textView.setSelected(true);
				textView.setTextColor(getResources().getColor(R.color.white));
			} else {
				textView.setSelected(false);
				textView.setTextColor(getResources().getColor(R.color.normal_gray));
			}
			return view;
		}
	}

	public interface KeywordListener {
		void onKeyword(String keyword);
	}

}
