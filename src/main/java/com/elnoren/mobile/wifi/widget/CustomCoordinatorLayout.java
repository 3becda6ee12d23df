/*
 * A CoordinatorLayout that stops intercepting touches while the list in the current ViewPager page
 * is idle, so the list receives them rather than the coordinator. On each intercept check it
 * re-reads the current fragment from the pager's adapter and asks the two known list fragment
 * types for their scroll state. Any other fragment, or none, leaves interception to the
 * superclass.
 */
package com.elnoren.mobile.wifi.widget;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.punch.daily.DailyStatisticsPagerAdapter;
import app.punch.daily.PunchRecordListFragment;
import app.punch.daily.UnpunchedListFragment;
import app.welvatix.ObjectUtils;

public class CustomCoordinatorLayout extends CoordinatorLayout {
    public ViewPager viewPager;
    public Fragment currentFragment;


    public CustomCoordinatorLayout(Context context) {
        this(context, null);
    }

    public CustomCoordinatorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    // 返回 true 时不拦截触摸事件
    private boolean shouldInterceptTouch(MotionEvent ev) {
        // Refreshed on every touch, so a page swiped to since the last event is the one consulted.
        updateCurrentFragment(viewPager);
        if (ObjectUtils.isNull(currentFragment)) {
            // With no known fragment, the method falls back to the default interception.
            return false;
        }
        if (currentFragment instanceof PunchRecordListFragment) {
            return ((PunchRecordListFragment) currentFragment).isScrollIdle();
        } else if (currentFragment instanceof UnpunchedListFragment) {
            return ((UnpunchedListFragment) currentFragment).isScrollIdle();
        }
        return false;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The second child must be the ViewPager; any other view type there throws
        // ClassCastException.
        viewPager = (ViewPager) getChildAt(1);
        updateCurrentFragment(viewPager);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (shouldInterceptTouch(ev)) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private void updateCurrentFragment(ViewPager viewPager) {
        // The adapter must be a DailyStatisticsPagerAdapter; with no pager or no adapter the
        // previous currentFragment is kept.
        if (ObjectUtils.isNotNull(viewPager) && ObjectUtils.isNotNull(((DailyStatisticsPagerAdapter) viewPager.getAdapter()))) {
            currentFragment = ((DailyStatisticsPagerAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem());
        }
    }
}
