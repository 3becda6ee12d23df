/*
 * Cover for a live that has not started: a cropped full-size picture with the planned date drawn
 * over it. Each setter returns the cover so calls can chain, e.g.
 * setCover(url).setReserveDate(date).setDateMargins(24, 16).
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;


import app.util2.ImageLoader2;

/**
 * Cover of a live that has not started: the reservation picture with the planned start date over
 * it. The setters chain.
 */
public class LiveCover extends RelativeLayout {

    public ImageView coverView;
    public TextView dateView;

    public LiveCover(Context context) {
        super(context);
        init();
    }

    public LiveCover(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveCover(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        coverView = new ImageView(getContext());
        // CENTER_CROP fills the whole cover and trims the overflow, keeping the picture's
        // proportions.
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dateView = new TextView(getContext());
        // The date is added after the picture, so it draws on top of it; with no alignment rules
        // it sits at the top left.
        addView(dateView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public LiveCover setCover(String url) {
        ImageLoader2.load(getContext(), url, coverView);
        return this;
    }

    public LiveCover setReserveDate(String date) {
        dateView.setText(date);
        return this;
    }

    public LiveCover setDateVisibility(int visibility) {
        dateView.setVisibility(visibility);
        return this;
    }

    /**
     * Places the date left and top pixels from the cover's top left corner.
     */
    public LiveCover setDateMargins(int left, int top) {
        // The cast holds because init gave the date RelativeLayout params; right and bottom
        // margins are reset to 0. Example: (24, 16) puts the date 24 px right of and 16 px below
        // the top left corner.
        LayoutParams params = (LayoutParams) dateView.getLayoutParams();
        params.setMargins(left, top, 0, 0);
        dateView.setLayoutParams(params);
        return this;
    }
}
