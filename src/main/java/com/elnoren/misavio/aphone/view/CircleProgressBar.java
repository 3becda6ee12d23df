/*
 * Draws a ring-shaped progress indicator. Each setter stores a value and calls invalidate(), and
 * onDraw then repaints from the current fields. One Paint and one RectF are shared by both arcs,
 * and their colour and bounds are reset on every draw.
 */
package com.elnoren.misavio.aphone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A progress ring: a full circle in the background colour with an arc for progress / maxProgress
 * drawn clockwise from 12 o'clock in the progress colour.
 */
public class CircleProgressBar extends View {

    /**
     * Shared by the background and progress arcs; onDraw sets its colour before each arc, so the
     * order of those calls matters.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reset on each draw rather than allocated, so size or padding changes are picked up without
     * new objects.
     */
    private final RectF bounds = new RectF();
    private int maxProgress = 100;
    private int progress;
    private int bgColor = Color.LTGRAY;
    private int progressColor = Color.GREEN;
    private float strokeWidth;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The stroke is 4 dp converted to pixels; at a density of 2.0 it is 8 px.
        strokeWidth = 4 * context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Values below 1 are treated as 1. */
    public void setMaxProgress(int maxProgress) {
        // Keeping maxProgress at least 1 means the division in getSweepAngle never divides by
        // zero; for example, 0 or -5 becomes 1.
        this.maxProgress = Math.max(1, maxProgress);
        invalidate();
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    /** Clamped to 0..maxProgress. */
    public void setProgress(int progress) {
        // Clamps against the current maxProgress; with a maximum of 100, 150 becomes 100 and -3
        // becomes 0.
        this.progress = Math.max(0, Math.min(progress, maxProgress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        invalidate();
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }

    /** The sweep of the progress arc in degrees, 0..360. */
    public float getSweepAngle() {
        // The 360f literal makes this float division; for example, 25 of 100 gives 90 degrees
        // rather than an integer-truncated result.
        return 360f * progress / maxProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by half the stroke so the stroke, which is centred on the oval's edge,
        // stays inside the padded area; an 8 px stroke insets 4 px.
        float half = strokeWidth / 2;
        bounds.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(bgColor);
        canvas.drawArc(bounds, 0, 360, false, paint);
        // The progress arc is drawn only when progress is positive.
        if (progress > 0) {
            paint.setColor(progressColor);
            // On an Android canvas, 0 degrees points to 3 o'clock and positive sweeps run
            // clockwise, so -90 starts the arc at 12 o'clock.
            canvas.drawArc(bounds, -90, getSweepAngle(), false, paint);
        }
    }
}
