/*
 * Hosts two pages, the recent-record fragment and the bottom-manage fragment, in a ViewPager with
 * a tab strip above them. The pager listener forwards scroll events to the strip. Tapping a tab
 * title moves the pager to that index. Leaving through either the toolbar's left action or the
 * system back key is handed to the first fragment while its order has changed; otherwise the
 * screen closes.
 */
package com.elnoren.mobile.study.record.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.view.ScalePagerTitleView;

import app.lifecycle.BaseActivity;
import app.speech.ScreenUtils;
import home.recent.adapter.BottomManageFragment;
import home.recent.adapter.RecentRecordFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

public class HomeManageActivity extends BaseActivity {
    public CToolbar toolbar;
    public MagicIndicator indicator;
    public ViewPager viewPager;
    public RecentRecordFragment firstFragment;
    public BottomManageFragment secondFragment;
    public TabFragmentAdapter pagerAdapter;

    /**
     * Only the left action is handled; any other action click is ignored.
     */
    public CToolbar.ToolbarActionListener toolbarListener = new CToolbar.ToolbarActionListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == toolbar.getLeftAction()) {
                // The first page handles going back while its order has changed
                if (firstFragment.isOrderChanged()) {
                    firstFragment.observeStatus();
                } else {
                    finish();
                }

            }
        }
    };

    /**
     * Forwards every pager event to the indicator so its line follows swipes and page changes.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            indicator.onPageScrollStateChanged(state);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            indicator.onPageSelected(position);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_home_manage);
        initViews();
    }

    private void initViews() {
        toolbar = findViewById(R.id.top_bar);
        toolbar.setTitle(R.string.string_home_micro_search);
        toolbar.setOnActionClickListener(toolbarListener);

        indicator = findViewById(R.id.mi_tabs);
        viewPager = findViewById(R.id.vp_items);
        viewPager.addOnPageChangeListener(pageChangeListener);

        // List position is the page index: 0 is the record fragment and 1 is the manage fragment.
        // Tab titles map to pages by this same index.
        List<Fragment> fragments = new ArrayList<>();
        firstFragment = new RecentRecordFragment();
        fragments.add(firstFragment);
        secondFragment = new BottomManageFragment();
        fragments.add(secondFragment);
        pagerAdapter = new TabFragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        initIndicator();
    }

    private void initIndicator() {
        CommonNavigator navigator = new CommonNavigator(this);
        navigator.setAdapter(new TabTitleAdapter(this));
        navigator.setAdjustMode(true);
        navigator.setIndicatorOnTop(true);
        indicator.setNavigator(navigator);
        // The navigator is attached after setCurrentItem(0), so the first tab is marked as
        // selected here directly.
        indicator.onPageSelected(0);
    }

    @Override
    public void onBackPressed() {
        // Follows the same rule as the toolbar's left action, so both ways of leaving behave
        // alike.
        if (firstFragment.isOrderChanged()) {
            firstFragment.observeStatus();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class TabFragmentAdapter extends FragmentStatePagerAdapter {
        /**
         * The adapter holds its own list of the given fragments. The one-argument constructor or a
         * null list leaves the adapter with zero pages.
         */
        public List<Fragment> fragments = new ArrayList<>();

        public TabFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        public TabFragmentAdapter(FragmentManager fm, List<Fragment> data) {
            super(fm);
            if (data != null) {
                fragments.addAll(data);
            }
        }

        // Makes the pager recreate its pages whenever the data set changes
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // Hands back the same fragment instances it was given; no new pages are created here.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    public class TabTitleAdapter extends CommonNavigatorAdapter {

        public List<String> titles = new ArrayList<>();

        public TabTitleAdapter(Context context) {
            // Titles are read once from the string array resource; getCount is the array's length.
            String[] titleArray = context.getResources().getStringArray(R.array.home_manage_tab);
            titles.addAll(Arrays.asList(titleArray));
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            // A new title view is built for each index. Its click moves the pager to that index,
            // and the pager listener then updates the indicator.
            ScalePagerTitleView titleView = new ScalePagerTitleView(context);
            titleView.setText(titles.get(index));
            titleView.setTextSize(17);
            titleView.setNormalColor(Color.parseColor("#999999"));
            titleView.setSelectedColor(Color.parseColor("#333333"));
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            return titleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            // In MODE_EXACTLY the line has a fixed width of 16dp, a height of 3dp and a corner
            // radius of 2dp, each converted to pixels.
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            indicator.setColors(Color.parseColor("#0099ff"));
            indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
            indicator.setRoundRadius(ScreenUtils.dpToPx(context, 2.0f));
            indicator.setLineHeight(ScreenUtils.dpToPx(context, 3.0f));
            indicator.setLineWidth(ScreenUtils.dpToPx(context, 16.0f));
            return indicator;
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, HomeManageActivity.class);
        context.startActivity(intent);
    }
}
