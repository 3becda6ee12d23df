/*
 * Gives MagicIndicator's CommonNavigator one text tab per title, plus a filled WrapPagerIndicator.
 * Tapping a tab switches the attached ViewPager to that page. setPager must be called before any
 * tab is tapped, because the click handler dereferences pager.
 */
package app.punch.daily;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;

import com.elnoren.mobile.R;
import com.elnoren.mobile.wifi.widget.WrapPagerIndicator;
import com.google.common.collect.Lists;

import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * Tab bar adapter with indicator
 *
 */
public class TabNavigatorAdapter extends CommonNavigatorAdapter {

	/**
	 * This default is replaced by the constructor's argument, so a null passed in will make getCount()
	 * throw.
	 */
	public List<String> titles = Lists.newArrayList();

	/**
	 * Stays null until setPager is called.
	 */
	public ViewPager pager;

	public TabNavigatorAdapter(List<String> titles) {
		this.titles = titles;
	}

	public void setPager(ViewPager pager) {
		this.pager = pager;
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public IPagerTitleView getTitleView(Context context, final int index) {
		// Each tab shows gray text when idle and blue text when selected, over a shared background
		// drawable.
		SimplePagerTitleView title = new SimplePagerTitleView(context);
		title.setText(titles.get(index));
		title.setTextSize(15);
		title.setBackground(context.getResources().getDrawable(R.drawable.as_textview_bg_shape_color));
		title.setNormalColor(Color.parseColor("#999999"));
		title.setSelectedColor(Color.parseColor("#0099FF"));
		// The lambda captures index, so tapping the third tab calls setCurrentItem(2).
		title.setOnClickListener(v -> pager.setCurrentItem(index));

		return title;
	}

	@Override
	public IPagerIndicator getIndicator(Context context) {
		WrapPagerIndicator indicator = new WrapPagerIndicator(context);
		// The fill color is given in ARGB form, where the leading byte is the alpha.
		indicator.setFillColor(Color.parseColor("#31548ED6"));

		return indicator;
	}
}
