package com.elnoren.mobile.conferenceys.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Gravity;
import android.widget.RelativeLayout;

/**
 * Holder of a meeting's video: the conference puts the remote renderer into it, taking the renderer
 * from wherever it was shown before (the lesson screen or the small floating window). A RelativeLayout, as the
 * lesson layout's rl_surface is one for ConferenceActivity too; a renderer without rules sits in the middle.
 */
public class LessonRootView extends RelativeLayout {

    public LessonRootView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public LessonRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public LessonRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
    }

    public void addRenderer(View renderer, ViewGroup.LayoutParams params) {
        if (renderer.getParent() instanceof ViewGroup) {
            ((ViewGroup) renderer.getParent()).removeView(renderer);
        }
        addView(renderer, params);
    }
}
