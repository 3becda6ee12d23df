/*
 * Intercepts touches from its children when the gesture belongs to the layout itself: any
 * multi-finger touch while zoom is on, or, with move-exit on, one finger that has moved more than
 * 30 pixels below where it went down. Intercepting sets the shared dragging flag, with downY
 * recorded on the down event. onTouchEvent then uses these to follow the finger and, on release,
 * either closes the activity or animates back. The pinch scale is kept in scale and applied to the
 * whole layout.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

/**
 * The finger layer of the image viewer: with move-exit on, dragging the content down moves it
 * and, released past a quarter of the height, closes the screen (else it springs back); with
 * zoom on, a pinch scales the content.
 */
public class SmartTouchLayout extends FrameLayout {

    private boolean moveExitEnable;
    private boolean zoomEnable = true;
    private float downY;
    private boolean dragging;
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;

    public SmartTouchLayout(Context context) {
        this(context, null);
    }

    public SmartTouchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamped to 1x to 4x: at 3.5, a pinch factor of 1.5 gives 5.25, which is stored
                // as 4.
                scale = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    public void setMoveExitEnable(boolean moveExitEnable) {
        this.moveExitEnable = moveExitEnable;
    }

    public void setZoomEnable(boolean zoomEnable) {
        this.zoomEnable = zoomEnable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Claiming multi-finger touches routes them to onTouchEvent, where the scale detector sees
        // them.
        if (zoomEnable && ev.getPointerCount() > 1) {
            return true;
        }
        if (!moveExitEnable || ev.getPointerCount() > 1) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getRawY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getRawY() - downY > 30) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (zoomEnable) {
            scaleDetector.onTouchEvent(ev);
        }
        if (!dragging) {
            // Returning true while zoom is on keeps the rest of the gesture coming, so a pinch can
            // still start; otherwise the touch is left to others.
            return zoomEnable;
        }
        // Clamped at zero, so dragging above the start point never moves the content upward.
        float dy = Math.max(0, ev.getRawY() - downY);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setTranslationY(dy);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // On a 1000-pixel-tall layout, the finger must end more than 250 pixels below
                // where it went down; a context that is not an activity always springs back.
                if (dy > getHeight() / 4f && getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                } else {
                    animate().translationY(0).setDuration(200).start();
                }
                break;
            default:
                break;
        }
        return true;
    }
}
