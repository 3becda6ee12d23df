/*
 * Shows the signed-in account's message categories as a row of tab indicators above a ViewPager
 * holding one MessageCategoryFragment per category. onCreate first binds categories cached in
 * MessageDao for the account's unit, then fetches the list on a background thread and posts the
 * outcome to MessageHandler, which runs on the main thread. Binding rebuilds the indicators, waits
 * for a layout pass to measure them, and then picks either a scrolling strip or a fixed row of
 * equal-width tabs before creating the fragments. The categories list, the parallel indicatorViews
 * and indicatorTexts lists and the pager all use the same index per category, so they must be
 * rebuilt together.
 */
package com.elnoren.mobile.messagecenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;

import app.base.BaseActivity2;
import app.base.popup.PopupManager;
import app.net.util.HttpHelper;
import app.api.ApiUrls2;
import app.core.mobile.message.MessageCategoryFragment;
import message.store.MessageDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息中心页面
 *
 */
public class MessageCenterActivity extends BaseActivity2 implements View.OnClickListener {

	public static final String TAG = MessageCenterActivity.class
			.getSimpleName();

	/**
	 * Created in onCreate on the main thread, so the worker thread in loadCategories can post
	 * results here and all view changes stay on the UI thread.
	 */
	public Handler handler;
	/**
	 * Currently shown categories, in server order; cached rows fill it first, and it is replaced
	 * only when a network result differs.
	 */
	public List<MessageCategory> categories;
	public LayoutInflater inflater;
	public View refreshView;
	public View loadingView;
	public ViewPager viewPager;
	public HorizontalScrollView indicatorScroll;
	public LinearLayout indicationLayout;
	public LinearLayout fixedIndicatorLayout;
	/**
	 * One inflated indicator per category, at the same index as indicatorTexts, categories and
	 * fragments.
	 */
	public List<View> indicatorViews;
	public List<TextView> indicatorTexts;
	public ImageView doneButton;
	public MessageDao categoryStore;
	public List<Fragment> fragments;
	/**
	 * Measured pixel width of each indicator, filled by layoutIndicator or lazily on the first
	 * page change.
	 */
	public List<Integer> indicatorWidths;
	public String unitId;
	/**
	 * Visible width of the indicator scroll view, used as the viewport size when scrolling the
	 * selected tab into view.
	 */
	public int scrollWidth = 0;
	/**
	 * Last selected page; comparing the new page with it decides which direction the strip
	 * scrolls.
	 */
	public int currentPosition = 0;
	public PopupWindow loadingPopup;

	private void initViews() {
		TextView titleText = (TextView) findViewById(R.id.tvTitle);
		titleText.setText(R.string.setting_message_center);

		doneButton = (ImageView) findViewById(R.id.btnDone);
		// The done button stays hidden; if it is shown, a tap behaves like the back key.
		doneButton.setVisibility(View.GONE);
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		indicatorScroll = (HorizontalScrollView) findViewById(R.id.hsvIndicator);

		indicationLayout = (LinearLayout) findViewById(R.id.llIndication);
		fixedIndicatorLayout = (LinearLayout) findViewById(R.id.llIndication2);

		loadingView = findViewById(R.id.pbLoading);

		refreshView = findViewById(R.id.refresh);
		// The refresh view only appears after a failed or empty load with nothing cached, and a
		// tap retries the network fetch.
		refreshView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				loadCategories();
			}

		});

		viewPager = (ViewPager) findViewById(R.id.vpMessage);

		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
	}

	/**
	 * Hides the retry view, shows the spinner only when nothing is displayed yet, then fetches and
	 * parses the category list off the main thread. A reply counts as success only when its
	 * "result" field equals 1; otherwise "errorMsg" (or a generic text) is sent as a failure.
	 * Entries whose id is 0 or whose name is missing are dropped, so a reply with only such
	 * entries yields an empty success list.
	 */
	private void loadCategories() {
		refreshView.setVisibility(View.GONE);
		if (categories == null || categories.isEmpty()) {
			loadingView.setVisibility(View.VISIBLE);
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String url = ApiUrls2.menusUrl(MessageCenterActivity.this);
					String result = HttpHelper.fetchString(url);
					if (result == null || result.trim().equals("")) {
						handler.obtainMessage(MessageHandler.WHAT_LOAD_FAILED,
								getString(R.string.loading_failed))
								.sendToTarget();
					} else {
						JSONObject jresult = new JSONObject(result);
						int error = jresult.optInt("result", 0);
						if (error != 1) {
							String errorMsg = jresult.optString("errorMsg",
									getString(R.string.loading_failed));
							handler.obtainMessage(
									MessageHandler.WHAT_LOAD_FAILED, errorMsg)
									.sendToTarget();
						} else {
							JSONObject msg = jresult.optJSONObject("msg");
							int page = msg.optInt("page", 0);
							int pageSize = msg.optInt("pageSize", 0);
							int totalCount = msg.optInt("totalCount", 0);
							JSONArray array = msg.optJSONArray("results");
							List<MessageCategory> allCategories = new ArrayList<MessageCategory>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject json = array.optJSONObject(i);
								if (json != null) {
									MessageCategory category = new MessageCategory();
									// Paging values come from the enclosing "msg" object, so every
									// category in one reply gets the same page, pageSize and
									// totalCount.
									category.setPage(page);
									category.setPageSize(pageSize);
									category.setTotalCount(totalCount);
									category.setId(json.optInt("id", 0));
									category.setName(json.optString("name",
											null));
									category.setNeedLogin(json.optInt(
											"needLogin", 0));
									category.setUnitId(unitId);
									if (category.getId() != 0
											&& category.getName() != null) {
										allCategories.add(category);
									}
								}
							}
							handler.obtainMessage(
									MessageHandler.WHAT_LOAD_SUCCESS,
									allCategories).sendToTarget();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// An empty failure message carries no text, so the handler shows the retry
					// view without a toast.
					handler.sendEmptyMessage(MessageHandler.WHAT_LOAD_FAILED);
				}
			}
		}).start();
	}

	/**
	 * Shows cached categories straight away so the screen is not blank while the network request
	 * runs; an empty cache leaves the lists untouched.
	 */
	private void loadLocalCategories() {
		List<MessageCategory> cateList = categoryStore.listCategories(unitId);
		if (cateList != null && !cateList.isEmpty()) {
			categories.clear();
			categories.addAll(cateList);
			bindCategories();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			finish();
			overridePendingTransition(R.anim.scale_in_left,
					R.anim.slide_out_right);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center);
		handler = new MessageHandler();
		// Categories are loaded and stored per unit, taken from the current account's fid.
		unitId = AccountManager.getInstance().getCurrentAccount().getFid();
		categoryStore = new MessageDao(this);
		inflater = LayoutInflater.from(this);
		categories = new ArrayList<MessageCategory>();
		indicatorViews = new ArrayList<View>();
		indicatorTexts = new ArrayList<TextView>();
		indicatorWidths = new ArrayList<Integer>();
		fragments = new ArrayList<Fragment>();
		initViews();
		// Local data must be bound before the network load so the handler can compare the fresh
		// list with what is already shown.
		loadLocalCategories();
		loadCategories();
	}

	/**
	 * Clears all indicator and pager state, then puts indicators into the scrolling strip so they
	 * can be measured. Their widths are only known after layout, so layoutIndicator runs from a
	 * one-shot global layout listener that removes itself on its first call.
	 */
	private void bindCategories() {
		resetViews();
		if (categories != null && !categories.isEmpty()) {
			indicatorScroll.setVisibility(View.VISIBLE);
			fillIndicator(indicationLayout);
			// measure the indicators once they have been laid out
			indicationLayout.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					indicationLayout.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
					layoutIndicator();
				}

			});
		}
	}

	/**
	 * Inflates one indicator per category into the given layout and marks index 0 as selected,
	 * since the pager starts at page 0. Both indicator containers and the parallel lists are
	 * emptied first, so calling it again for the fixed row replaces the scrolling indicators
	 * rather than adding to them.
	 */
	private void fillIndicator(LinearLayout layout) {
		indicationLayout.removeAllViews();
		fixedIndicatorLayout.removeAllViews();
		indicatorViews.clear();
		indicatorTexts.clear();
		for (int i = 0; i < categories.size(); i++) {
			MessageCategory category = categories.get(i);
			View indicatorView = inflater.inflate(
					R.layout.message_center_indicator, null);
			TextView indicatorText = (TextView) indicatorView
					.findViewById(R.id.tvIndicator);
			if (i == 0) {
				indicatorView
						.setBackgroundResource(R.drawable.bg_message_center_category_selector);
				indicatorText.setTextAppearance(this,
						R.style.message_center_indicator_selected);
			}
			indicatorText.setText(category.getName());
			indicatorViews.add(indicatorView);
			indicatorTexts.add(indicatorText);
			indicatorView.setOnClickListener(new CategoryClickListener(i));
			layout.addView(indicatorView);
		}
		layout.postInvalidate();
	}

	/**
	 * Each null check lets this run before the lists or views exist. Setting an adapter over the
	 * emptied fragment list removes the old pages from the pager before new ones are built.
	 */
	private void resetViews() {
		if (indicationLayout != null) {
			indicationLayout.removeAllViews();
		}
		if (fixedIndicatorLayout != null) {
			fixedIndicatorLayout.removeAllViews();
		}
		if (indicatorViews != null) {
			indicatorViews.clear();
		}
		if (indicatorTexts != null) {
			indicatorTexts.clear();
		}
		if (indicatorWidths != null) {
			indicatorWidths.clear();
		}
		if (fragments != null) {
			fragments.clear();
			if (viewPager != null) {
				viewPager.setAdapter(new FragmentListAdapter(
						getSupportFragmentManager(), fragments));
			}
		}
		currentPosition = 0;
	}

	/**
	 * Two categories match only when id, name and needLogin all agree; a change in the order is
	 * caught by the caller, which compares by index.
	 */
	private boolean isSameCategory(MessageCategory category1,
			MessageCategory category2) {
		if (category1.getId() != category2.getId()) {
			return false;
		}
		if (!category1.getName().equals(category2.getName())) {
			return false;
		}
		if (category1.getNeedLogin() != category2.getNeedLogin()) {
			return false;
		}
		return true;
	}

	/**
	 * Tapping an indicator scrolls the pager to its page, which in turn fires
	 * IndicatorPageChangeListener to restyle the tabs.
	 */
	public class CategoryClickListener implements View.OnClickListener {

		public int position;

		public CategoryClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View arg0) {
			viewPager.setCurrentItem(position, true);
		}

	}

	public class FragmentListAdapter extends FragmentPagerAdapter {

		public List<Fragment> fragments;

		public FragmentListAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public long getItemId(int position) {
			// Pages are keyed by category id, so a changed list gets new pages while a
			// recreated screen still finds its restored ones.
			return categories.get(position).getId();
		}

	}

	/**
	 * Handles load results on the main thread and keeps the local cache in step with the server.
	 */
	@SuppressLint("HandlerLeak")
	public class MessageHandler extends Handler {

		public static final int WHAT_LOAD_SUCCESS = 1;
		public static final int WHAT_LOAD_FAILED = 2;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_LOAD_SUCCESS:
				synchronized (MessageCenterActivity.this) {
					loadingView.setVisibility(View.GONE);
					List<MessageCategory> results = (List<MessageCategory>) msg.obj;
					if (results != null && !results.isEmpty()) {
						// With nothing shown yet, the server list is displayed and cached as is.
						if (categories.isEmpty()) {
							categories.addAll(results);
							bindCategories();
							for (MessageCategory category : categories) {
								categoryStore.insertCategory(category);
							}
						} else {
							// The shown list is kept unless the server list differs in length or
							// in any category at the same index; only then is the unit's cache
							// rewritten and the screen rebound, which resets to the first page.
							boolean unchanged = true;
							if (categories.size() == results.size()) {
								for (int i = 0; i < categories.size(); i++) {
									MessageCategory category1 = categories
											.get(i);
									MessageCategory category2 = results.get(i);
									if (!isSameCategory(category1, category2)) {
										unchanged = false;
										break;
									}
								}
							} else {
								unchanged = false;
							}
							if (!unchanged) {
								categoryStore
										.deleteCategoriesByUnit(unitId);
								for (MessageCategory category : results) {
									categoryStore
											.insertCategory(category);
								}
								for (int i = 0; i < categories.size(); i++) {
									MessageCategory category1 = categories
											.get(i);
									for (int j = 0; j < results.size(); j++) {
										MessageCategory category2 = results
												.get(j);
										if (category1.getId() == category2
												.getId()) {
											break;
										}
									}
								}
								categories.clear();
								categories.addAll(results);
								bindCategories();
							}
						}
					} else if (categories.isEmpty()) {
						refreshView.setVisibility(View.VISIBLE);
					}
				}
				break;
			case WHAT_LOAD_FAILED:
				loadingView.setVisibility(View.GONE);
				// Failures are only surfaced when nothing is on screen, so a failed refresh over
				// cached data is silent.
				if (categories == null || categories.isEmpty()) {
					Object errorMessage = msg.obj;
					if (errorMessage != null) {
						Toast.makeText(MessageCenterActivity.this,
								(String) errorMessage, Toast.LENGTH_SHORT).show();
					}
					refreshView.setVisibility(View.VISIBLE);
				}
				break;
			}
		}

	}

	public class IndicatorPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Keeps the selected tab visible and restyles all tabs. Moving right, it adds the widths
		 * up to and including the selected tab plus half of the next one, and scrolls only if that
		 * passes the viewport; e.g. widths 200 each, scrollWidth 500, position 2: 600 + 100 = 700,
		 * so it scrolls to 200. Moving left, it adds the widths before the tab minus half of the
		 * previous one, e.g. position 1 gives 200 - 100 = 100, then scrolls to 100.
		 */
		@Override
		public void onPageSelected(int position) {
			if (position < 0 || position >= indicatorViews.size()) {
				return;
			}
			// Widths are read here only if layoutIndicator has not filled them, using the views'
			// current sizes.
			if (indicatorWidths == null || indicatorWidths.isEmpty()) {
				scrollWidth = indicatorScroll.getWidth();
				indicatorWidths = new ArrayList<Integer>();
				for (int i = 0; i < indicatorViews.size(); i++) {
					indicatorWidths.add(indicatorViews.get(i).getWidth());
				}
			}
			if (position > currentPosition) {
				int scrollLength = 0;
				for (int i = 0; i <= position; i++) {
					scrollLength += indicatorWidths.get(i);
				}
				if (position < indicatorViews.size() - 1) {
					scrollLength += indicatorWidths.get(position + 1) / 2;
				}
				if (scrollLength > scrollWidth) {
					indicatorScroll.smoothScrollTo(scrollLength - scrollWidth,
							0);
				}
			} else {
				int scrollLength = 0;
				for (int i = 0; i < position; i++) {
					scrollLength += indicatorWidths.get(i);
				}
				if (position > 0) {
					scrollLength -= indicatorWidths.get(position - 1) / 2;
				}
				if (scrollLength < scrollWidth) {
					indicatorScroll.smoothScrollTo(scrollLength, 0);
				}
			}
			for (int i = 0; i < indicatorViews.size(); i++) {
				indicatorViews.get(i).setBackgroundResource(
						R.drawable.bg_message_center_category_normal);
				indicatorTexts.get(i).setTextAppearance(
						MessageCenterActivity.this,
						R.style.message_center_indicator_default);
			}
			indicatorViews.get(position).setBackgroundResource(
					R.drawable.bg_message_center_category_selector);
			indicatorTexts.get(position).setTextAppearance(
					MessageCenterActivity.this,
					R.style.message_center_indicator_selected);
			currentPosition = position;
		}

	}

	/**
	 * Chooses the tab style from measured widths: average is the viewport split evenly, rounded
	 * up. With scrollWidth 720 and 4 tabs, average is 180; a widest tab of 150 gives 600 total, so
	 * the fixed row with equal weights is used, while a widest tab of 200 keeps the scrolling
	 * strip. The fixed row is rebuilt through fillIndicator, so indicatorViews then refers to the
	 * new views, while indicatorWidths keeps the widths measured in the strip.
	 */
	private void layoutIndicator() {
		indicatorWidths.clear();
		scrollWidth = indicatorScroll.getWidth();
		int maxWidth = 0;
		int average = (int) Math.ceil((double) scrollWidth
				/ indicatorViews.size());
		for (View view : indicatorViews) {
			maxWidth = Math.max(maxWidth, view.getWidth());
			indicatorWidths.add(view.getWidth());
		}
		int totalWidth = maxWidth * indicatorViews.size();
		if (maxWidth > average || totalWidth > indicatorScroll.getWidth()) {
			fixedIndicatorLayout.setVisibility(View.GONE);
			indicatorScroll.setVisibility(View.VISIBLE);
			indicatorScroll.invalidate();
		} else {
			indicatorScroll.setVisibility(View.GONE);
			fixedIndicatorLayout.setWeightSum(indicatorViews.size());
			fillIndicator(fixedIndicatorLayout);
			for (View view : indicatorViews) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view
						.getLayoutParams();
				// Zero width with weight 1 in a row whose weightSum is the tab count gives every
				// tab an equal share.
				params.width = 0;
				params.weight = 1;
				view.setLayoutParams(params);
			}
			fixedIndicatorLayout.setVisibility(View.VISIBLE);
			fixedIndicatorLayout.invalidate();
		}
		// Fragments are created only after the indicators are final, one per indicator, so page
		// and tab indexes line up.
		setupFragments();
	}

	/**
	 * Each fragment receives its category as the serializable "category" argument. A new adapter
	 * and page listener are set on every rebuild, and currentPosition restarts at 0 to match the
	 * pager's first page.
	 */
	private void setupFragments() {
		currentPosition = 0;
		fragments.clear();
		for (int i = 0; i < indicatorViews.size(); i++) {
			Fragment f = new MessageCategoryFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("category", categories.get(i));
			f.setArguments(bundle);
			fragments.add(f);
		}
		viewPager.setAdapter(new FragmentListAdapter(getSupportFragmentManager(),
				fragments));
		viewPager.setOnPageChangeListener(new IndicatorPageChangeListener());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shows a focusable popup with a loading text centred over the parent view; the transparent
	 * background together with outside-touchable lets a touch outside close it. The popup is also
	 * registered with PopupManager.
	 */
	public void showLoading() {
		View view = inflater.inflate(R.layout.wait_circle_bar_with_text, null);
		((TextView) view.findViewById(R.id.tvLoading))
				.setText(R.string.loading);
		loadingPopup = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		loadingPopup.setBackgroundDrawable(new ColorDrawable(getResources()
				.getColor(R.color.transparent)));
		loadingPopup.setOutsideTouchable(true);
		loadingPopup.showAtLocation((View) findViewById(R.id.parent), Gravity.CENTER,
				0, 0);
		PopupManager.getInstance().register(loadingPopup);
	}

	public void dismissLoading() {
		if (loadingPopup != null && loadingPopup.isShowing()) {
			loadingPopup.dismiss();
		}
	}

	/**
	 * Returns true both when no popup was ever created and when the last one is no longer showing.
	 */
	public boolean isLoadingDismissed() {
		if (loadingPopup != null && loadingPopup.isShowing()) {
			return false;
		}
		return true;
	}

}
