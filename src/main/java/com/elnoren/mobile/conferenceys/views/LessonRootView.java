package com.elnoren.mobile.conferenceys.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holder of a meeting's video: the conference puts the remote renderer into it, taking the renderer
 * from wherever it was shown before (the lesson screen or the small floating window).
 */
public class LessonRootView extends FrameLayout {

    public LessonRootView(Context context) {
        super(context);
    }

    public LessonRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LessonRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addRenderer(View renderer, LayoutParams params) {
        if (renderer.getParent() instanceof ViewGroup) {
            ((ViewGroup) renderer.getParent()).removeView(renderer);
        }
        addView(renderer, params);
    }
}
