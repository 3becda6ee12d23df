/*
 * Caps the list's measured height with an AT_MOST spec, so it wraps short content and scrolls long
 * content.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A list that grows with its rows up to a maximum height (set in pixels), then scrolls.
 */
public class MaxHeightListView extends ListView {

    /**
     * Pixels; 0 or less leaves the parent's height spec as it is.
     */
    private int maxHeight;

    public MaxHeightListView(Context context) {
        super(context);
    }

    public MaxHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        // Remeasures so a new cap takes effect at once.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            // With a 440px cap, rows totalling 300px measure 300px, while rows totalling 900px
            // measure 440px and scroll.
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
