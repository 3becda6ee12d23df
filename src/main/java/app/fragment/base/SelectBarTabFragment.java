/*
 * Adds a GeneralSelectBar indicator to TabbedFragment that follows the ViewPager. onViewCreated
 * binds R.id.selectBar. onActivityCreated moves the indicator to the selected tab after the base
 * class has set up the pager. The page scroll callbacks then move it by position plus fractional
 * offset.
 */
package app.fragment.base;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.widget.GeneralSelectBar;

public abstract class SelectBarTabFragment extends TabbedFragment {

	public int scrollState;
	public static final String TAG = SelectBarTabFragment.class.getSimpleName();
	public GeneralSelectBar selectBar;

	public void updateSelectBar(int position, float positionOffset) {
		selectBar.moveIndicator(position, positionOffset, 0);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		updateSelectBar(getSelectedItemPosition(), 0);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Remembers the last pager state so that onPageSelected can tell a drag from a direct
		// selection.
		super.onPageScrollStateChanged(state);
		scrollState = state;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		super.onPageScrolled(position, positionOffset, positionOffsetPixels);
		updateSelectBar(position, positionOffset);
	}

	@Override
	public void onPageSelected(int position) {
		// 滑动中不处理
		if (scrollState == ViewPager.SCROLL_STATE_IDLE
				&& getSelectedItemPosition() != position) {
			// While the pager is scrolling, onPageScrolled already moves the indicator, so this
			// jumps it only when the page changed while idle. It runs before super, so
			// getSelectedItemPosition still holds the old page.
			updateSelectBar(position, 0);
		}

		super.onPageSelected(position);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		selectBar = (GeneralSelectBar) view.findViewById(R.id.selectBar);
	}
}
