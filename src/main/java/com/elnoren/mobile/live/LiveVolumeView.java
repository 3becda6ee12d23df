/*
 * Builds a vertical, centered pair in code: an icon above a horizontal progress bar. The caller
 * picks the icon with setVolumeImage and the level with setVolume; the view reads no volume
 * itself.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Gesture feedback of the media volume while the player is swiped: an icon (mute or not) and a bar.
 */
public class LiveVolumeView extends LinearLayout {

    public ImageView volumeImage;
    public ProgressBar volumeBar;

    public LiveVolumeView(Context context) {
        super(context);
        init();
    }

    public LiveVolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveVolumeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        volumeImage = new ImageView(getContext());
        // Without progressBarStyleHorizontal, ProgressBar would draw a spinner and the progress
        // value would not show.
        volumeBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        // A max of 100 lets setVolume take a percentage directly.
        volumeBar.setMax(100);
        addView(volumeImage);
        addView(volumeBar);
    }

    /**
     * percent is 0..100.
     */
    public void setVolume(int percent) {
        // Values outside 0..100 are clamped by ProgressBar. For example, 150 shows as full and -5
        // as empty.
        volumeBar.setProgress(percent);
    }

    public void setVolumeImage(int resId) {
        volumeImage.setImageResource(resId);
    }
}
