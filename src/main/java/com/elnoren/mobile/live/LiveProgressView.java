/*
 * Builds a horizontal strip of an icon, a current-time text and a total-time text in code, with no
 * layout file. Callers fill it through the three setters. The views are public, so callers can
 * also style them directly.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Gesture feedback while the replay is seeked by a swipe: a forward/backward icon, the target time
 * and the total time.
 */
public class LiveProgressView extends LinearLayout {

    public ImageView progressImage;
    public TextView currentTimeView;
    public TextView totalTimeView;

    public LiveProgressView(Context context) {
        super(context);
        init();
    }

    public LiveProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The order of addView sets the order left to right: icon, then current time, then total time.
     * Every constructor runs this, so the three views exist before any setter can be called.
     */
    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        progressImage = new ImageView(getContext());
        currentTimeView = new TextView(getContext());
        totalTimeView = new TextView(getContext());
        addView(progressImage);
        addView(currentTimeView);
        addView(totalTimeView);
    }

    /**
     * The caller passes text that is already formatted; no time formatting happens here.
     */
    public void setCurrentTime(String time) {
        currentTimeView.setText(time);
    }

    public void setTotalTime(String time) {
        totalTimeView.setText(time);
    }

    public void setProgressImage(int resId) {
        progressImage.setImageResource(resId);
    }
}
