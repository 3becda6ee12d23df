/*
 * Sets the toolbar title and makes its left action behave as back. It then links a ViewPager with
 * a two-page adapter to a TabLayout, whose tabs take their labels from the adapter's page titles.
 * The pages are fragments handled by the support FragmentManager.
 */
package com.elnoren.mobile.wifi;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;

import app.lifecycle.BaseActivity;
import app.punch.daily.DailyStatisticsNewFragment;
import app.punch.daily.MonthlyStatisticsFragment;

/**
 * The attendance screen of the unit: the day's statistics and the month's statistics, one tab
 * each; it starts on the day.
 */
public class WelvaTixMainActivity extends BaseActivity {

    public ViewPager viewPager;
    public TabLayout tabLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welvatix_main);
        CToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.attendance_title));
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar bar, View view) {
                // Only the left action is handled; other toolbar actions do nothing here.
                if (view == bar.getLeftAction()) {
                    onBackPressed();
                }
            }
        });
        viewPager = findViewById(R.id.vp_attendance);
        tabLayout = findViewById(R.id.tab_attendance);
        viewPager.setAdapter(new StatisticsPagerAdapter(getSupportFragmentManager()));
        // Builds one tab per page from getPageTitle and keeps the selected tab and page in step.
        tabLayout.setupWithViewPager(viewPager);
    }

    public class StatisticsPagerAdapter extends FragmentPagerAdapter {

        StatisticsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when it has no fragment for the position yet.
            // Any position other than 0 yields the monthly page.
            return position == 0 ? DailyStatisticsNewFragment.newInstance() : MonthlyStatisticsFragment.newInstance();
        }

        @Override
        public int getCount() {
            // Must match the two branches of getItem and getPageTitle.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.attendance_tab_daily : R.string.attendance_tab_monthly);
        }
    }
}
