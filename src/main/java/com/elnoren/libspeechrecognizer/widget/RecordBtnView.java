/*
 * Draws an image button with a translucent circle behind it whose radius follows a progress value.
 * Up to progress 12 the circle stays at its minimum size, grows linearly to its maximum at 30, and
 * is hidden when progress is zero or negative.
 */
package com.elnoren.libspeechrecognizer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.speech.ScreenUtils;

public class RecordBtnView extends ImageView {

    public static final double GROWTH_START_PROGRESS = 12;
    public static final double MAX_PROGRESS = 30;
    public double progress = -1;
    public int minRadius;
    public int maxRadius;
    public double radiusStep;
    public Paint paint;

    public RecordBtnView(Context context) {
        this(context, null);
    }

    public RecordBtnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        minRadius = ScreenUtils.dpToPx(getContext(), 75 / 2f);
        maxRadius = ScreenUtils.dpToPx(getContext(), 120 / 2f);
        // Pixels of radius per progress unit above 12: the 22.5dp spread between 37.5dp and 60dp
        // is divided over 18 units.
        radiusStep = (maxRadius - minRadius) / (MAX_PROGRESS - GROWTH_START_PROGRESS);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0x4C0099FF);
    }


    @Override
    public void onDraw(Canvas canvas) {
        if (progress > 0) {
            int radius = minRadius;
            if (progress > GROWTH_START_PROGRESS) {
                // For example, progress 21 adds 9 steps, which is halfway between the minimum and
                // maximum radius.
                radius = (int) (minRadius + radiusStep * (progress - GROWTH_START_PROGRESS));
                if (radius > maxRadius) {
                    radius = maxRadius;
                }
            }
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
        }
        // The circle is drawn before the superclass draws the image, so the image sits on top of
        // it.
        super.onDraw(canvas);
    }

    public void setProgress(double progress) {
        this.progress = progress;
        // postInvalidate queues a redraw and may be called from any thread.
        postInvalidate();
    }
}
