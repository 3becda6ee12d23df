/*
 * Binds a RadioGroup of tab buttons to a ViewPager so that each button selects the page at its own
 * index. onCreateView binds both views. onActivityCreated creates the subclass adapter and
 * restores the selected position from the saved state, or from the arguments when they are
 * present. Checking a button moves the pager and recolors every button, and swiping the pager
 * calls selectTab, which checks the matching button. The selected index is saved across
 * recreation.
 */
package app.fragment.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.widget.ForbidenScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 可以显示与Fragment绑定的多个标签的Fragment。应用程序使用的时候应该从它继承
 */
public abstract class TabbedFragment extends Fragment implements ViewPager.OnPageChangeListener,
		RadioGroup.OnCheckedChangeListener {

	public static final String KEY_SELECTED_POSITION = "selectedItemPosition";

	/**
	 * Holds a RadioButton view id, whereas selectedPosition holds a page index.
	 */
	public int selectedTab;

	/**
	 * Subclasses implement getItem; items holds data for building pages, but the page count
	 * follows the number of tab buttons rather than items.
	 */
	public abstract class TabPagerAdapter<T> extends FragmentPagerAdapter {
		public Fragment currentFragment;
		public List<T> items = new ArrayList<T>();

		/**
		 * Both changes are posted to the fragment's view, so they run later on the UI thread and
		 * need getView to be non-null when called.
		 */
		public void addItem(final T data) {
			TabbedFragment.this.getView().post(new Runnable() {
				@Override
				public void run() {
					items.add(data);
					notifyDataSetChanged();
				}
			});
		}

		public void clearItems() {
			TabbedFragment.this.getView().post(new Runnable() {
				@Override
				public void run() {
					items.clear();
					notifyDataSetChanged();
				}
			});
		}

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// One page for each child of tabGroup, so the buttons in the layout fix the page
			// count.
			return tabGroup.getChildCount();
		}

		// 获得当前页面的Fragment
		public Fragment getCurrentFragment() {
			return currentFragment;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			// Tracks the page that the pager reports as primary, which getCurrentFragment returns.
			currentFragment = (Fragment) object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// 切换时不销毁移出的Fragment
		}
	}

	public RadioGroup tabGroup;
	public TabPagerAdapter<?> pagerAdapter;

	public ForbidenScrollViewPager viewPager;
	public int selectedPosition;

	public TabPagerAdapter<?> getPagerAdapter() {
		return pagerAdapter;
	}

	public int getSelectedItemPosition() {
		return selectedPosition;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		pagerAdapter = createPagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);

		if (savedInstanceState != null) {
			selectedPosition = savedInstanceState.getInt(TabbedFragment.KEY_SELECTED_POSITION);
		} else {
			selectedPosition = 0;
		}

		// Arguments take precedence over saved state whenever they are present; if the arguments
		// lack the key, getInt gives 0.
		if (getArguments() != null) {
			selectedPosition = getArguments().getInt(TabbedFragment.KEY_SELECTED_POSITION);
		}

		selectTab(selectedPosition);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A vetoed tab re-checks the previous id, which calls this listener again with
		// selectedTab.
		if (!canSelectTab(checkedId)) {
			group.check(selectedTab);
			return;
		}
		selectedTab = checkedId;
		for (int i = 0; i < group.getChildCount(); i++) {
			RadioButton rb = (RadioButton) group.getChildAt(i);
			if (rb.getId() == checkedId) {
				rb.setChecked(true);
				rb.setTextColor(getTabColor(getSelectedColorId(), true));
				// The index of the checked button among the group's children becomes the page
				// index, so the buttons must be direct children in page order.
				viewPager.setCurrentItem(i);
			} else {
				rb.setChecked(false);
				rb.setTextColor(getTabColor(getUnselectedColorId(), false));
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(getLayoutId(), container, false);
		tabGroup = (RadioGroup) contentView.findViewById(R.id.rgContainer);
		tabGroup.setOnCheckedChangeListener(this);
		viewPager = (ForbidenScrollViewPager) contentView.findViewById(R.id.myContentContainer);
		return contentView;
	}

	/**
	 * 获得选中的标签的颜色id
	 * 
	 * @return ，0表示使用默认颜色
	 */
	public abstract int getSelectedColorId();

	/**
	 * 获得Fragment Layout
	 */
	public abstract int getLayoutId();

	/**
	 * 获得未选中的标签的颜色id
	 */
	public abstract int getUnselectedColorId();

	public abstract TabPagerAdapter createPagerAdapter(Fragment fragment);

	/**
	 * 获取颜色
	 * 
	 * @param colorId
	 *            0表示使用默认颜色
	 * @param selected
	 */
	public int getTabColor(int colorId, boolean selected) {
		// Example: if getSelectedColorId returns 0, the checked tab gets R.color.normal_blue and
		// the others get R.color.open_course_gray.
		if (colorId == 0) {
			return selected ? getResources().getColor(R.color.normal_blue) : getResources().getColor(R.color.open_course_gray);
		} else {
			return getResources().getColor(colorId);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		selectedPosition = position;
		selectTab(position);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(TabbedFragment.KEY_SELECTED_POSITION, selectedPosition);
	}

	public boolean canSelectTab(int id) {
		return true;
	}

	public void selectTab(final int position) {
		// Out-of-range positions are ignored. Checking a button runs onCheckedChanged, which moves
		// the pager; when called from onPageSelected, the pager is already on that page.
		if (tabGroup.getChildCount() > position) {
			tabGroup.check(tabGroup.getChildAt(position).getId());
		}
	}

	/**
	 * Changes only the stored index; neither the tab nor the page moves until selectTab is called.
	 */
	public void setSelectedPosition(int positon) {
		selectedPosition = positon;
	}
}
