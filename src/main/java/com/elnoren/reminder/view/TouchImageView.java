/*
 * Pinch-zooms the shown picture. Each touch goes first to a ScaleGestureDetector, whose callback
 * multiplies a cumulative scale, clamps it and post-scales the current image matrix around the
 * fingers' focus point.
 */
package com.elnoren.reminder.view;

import android.content.Context;
import android.graphics.Matrix;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * A picture of the galleries that can be zoomed with two fingers (between 1x and 4x).
 */
public class TouchImageView extends AppCompatImageView {

    private final ScaleGestureDetector scaleDetector;
    /**
     * Cumulative zoom, always kept within 1 to 4. A value of 1 is the picture as first laid out.
     */
    private float scale = 1f;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float next = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor()));
                // The step actually applied after the clamp. For example, at scale 3.5 a gesture
                // factor of 1.5 gives 5.25, clamped to 4, so the factor is 4/3.5 ≈ 1.14.
                float factor = next / scale;
                scale = next;
                Matrix matrix = new Matrix(getImageMatrix());
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // The view follows the image matrix only in MATRIX scale type.
                setScaleType(ScaleType.MATRIX);
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Claiming the event while two or more fingers are down keeps the pinch's events coming
        // here.
        return super.onTouchEvent(event) || event.getPointerCount() > 1;
    }
}
