/*
 * Extends the library's SwipeMenuLayout so an optional TouchListener sees each touch event
 * dispatched to it before normal handling. The listener only observes: its callback returns
 * nothing, and the superclass result is returned unchanged.
 */
package com.elnoren.mobile.login.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.yanzhenjie.recyclerview.SwipeMenuLayout;

/**
 * SwipeMenuLayout that reports every dispatched touch event to a listener.
 */

public class SwipeMenuLayoutFix extends SwipeMenuLayout {

    public SwipeMenuLayoutFix(Context context) {
        super(context);
    }

    public SwipeMenuLayoutFix(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuLayoutFix(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The listener is called before super, so it sees events even when the menu or its children go
     * on to consume them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(touchListener != null) {
            touchListener.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Null until setListener is called. Only one listener is held, so a later call replaces the
     * earlier one.
     */
    public TouchListener touchListener;

    public void setListener(TouchListener listener) {
        this.touchListener = listener;
    }

    public interface TouchListener {
        void onTouch(MotionEvent ev);
    }
}
