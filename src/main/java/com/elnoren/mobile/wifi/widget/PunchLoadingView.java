package com.elnoren.mobile.wifi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * The loading state of an attendance screen: a spinner shown while its data loads.
 */
public class PunchLoadingView extends FrameLayout {
    private final ProgressBar progressBar;

    public PunchLoadingView(Context context) {
        this(context, null);
    }

    public PunchLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setVisibility(GONE);
    }

    public void setLoadingVisibility(int visibility) {
        setVisibility(visibility);
        progressBar.setVisibility(visibility);
    }
}
