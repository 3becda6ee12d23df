package com.elnoren.mobile.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pager whose pages change only by code (tabs), not by swiping.
 */
public class ForbidenScrollViewPager extends ViewPager {

    public ForbidenScrollViewPager(Context context) {
        super(context);
    }

    public ForbidenScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean forbidenScroll = true;
    private boolean expenseOnTouch;

    /** false lets the user swipe between pages again. */
    public void setForbidenScroll(boolean forbidenScroll) {
        this.forbidenScroll = forbidenScroll;
    }

    /** While swiping is forbidden, true makes the pager consume touches instead of passing them on. */
    public void setExpenseOnTouch(boolean expenseOnTouch) {
        this.expenseOnTouch = expenseOnTouch;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return forbidenScroll ? false : super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return forbidenScroll ? expenseOnTouch : super.onTouchEvent(ev);
    }
}
