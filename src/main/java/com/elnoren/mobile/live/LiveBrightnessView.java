/*
 * Shows screen-brightness feedback as a horizontal progress bar stacked over a percent label, both
 * centred. Each constructor builds the two children through init, and setBrightness then updates
 * both from one 0..100 value.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Gesture feedback of the screen brightness while the player is swiped: a bar and the percent.
 */
public class LiveBrightnessView extends LinearLayout {

    public ProgressBar brightnessBar;
    public TextView percentView;

    public LiveBrightnessView(Context context) {
        super(context);
        init();
    }

    public LiveBrightnessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveBrightnessView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        brightnessBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        // A max of 100 lets the percent be used as progress directly, so 40 fills 40 of 100 steps.
        brightnessBar.setMax(100);
        percentView = new TextView(getContext());
        addView(brightnessBar);
        addView(percentView);
    }

    /**
     * percent is 0..100.
     */
    public void setBrightness(int percent) {
        // The bar clamps progress to 0..max while the label shows the raw number, so 120 fills the
        // bar yet reads "120%".
        brightnessBar.setProgress(percent);
        percentView.setText(percent + "%");
    }
}
