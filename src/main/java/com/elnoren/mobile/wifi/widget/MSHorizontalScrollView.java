package com.elnoren.mobile.wifi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The scroller of the monthly histogram, without a scroll bar.
 */
public class MSHorizontalScrollView extends HorizontalScrollView {

    public MSHorizontalScrollView(Context context) {
        this(context, null);
    }

    public MSHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
    }
}
