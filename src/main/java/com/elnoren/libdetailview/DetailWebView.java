package com.elnoren.libdetailview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import app.scroll.fling.ScrollSpeedHelper;

/**
 * The web view of a detail page: its touches and its over-scrolling go to the ScrollSpeedHelper that its
 * DetailScrollView sets, which passes a move on to the list under it when the page can't scroll further.
 */
public class DetailWebView extends WebView {

    public ScrollSpeedHelper speedHelper;

    public DetailWebView(Context context) {
        super(context);
    }

    public DetailWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        if (speedHelper != null) {
            speedHelper.onOverScrollBy(deltaY, scrollY, scrollRangeY, isTouchEvent);
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
                maxOverScrollY, isTouchEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // false: the list took this move (or the fling after it)
        if (speedHelper != null && !speedHelper.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
