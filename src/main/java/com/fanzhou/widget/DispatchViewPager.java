/*
 * Lets a flag switch off the pager's own touch handling. When the flag is false, touches never
 * reach ViewPager's logic, so swipes go to children or to the parent.
 */
package com.fanzhou.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be switched off (pages then change only by code).
 */
public class DispatchViewPager extends ViewPager {

    private boolean canScroll = true;

    public DispatchViewPager(Context context) {
        super(context);
    }

    public DispatchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With false the pager never intercepts, so touches stay with child views.
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The flag is read on each event, so a change applies from the next touch.
        return canScroll && super.onTouchEvent(ev);
    }
}
