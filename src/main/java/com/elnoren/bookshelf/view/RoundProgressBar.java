/*
 * Draws a full ring as a track and, over it, an arc that starts at the top and sweeps progress /
 * max of 360 degrees clockwise. The setters are synchronized and redraw with postInvalidate, so
 * progress may be set from a background thread.
 */
package com.elnoren.bookshelf.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with the progress (0..max), e.g. a chapter video's download.
 */
public class RoundProgressBar extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both strokes are 2 dp, converted to pixels with the display density.
        float stroke = 2 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.parseColor("#E0E0E0"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(Color.parseColor("#3F9CFA"));
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized void setMax(int max) {
        // A max of zero or less becomes 100, which keeps the sweep division in onDraw from
        // dividing by zero.
        this.max = max <= 0 ? 100 : max;
        postInvalidate();
    }

    public synchronized int getProgress() {
        return progress;
    }

    /** Clamped to 0..max. */
    public synchronized void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default size is 24 dp; resolveSize uses it when the parent leaves the size open and
        // honours exact or at-most limits.
        int def = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(def, widthMeasureSpec), resolveSize(def, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = ringPaint.getStrokeWidth();
        // The oval is inset by the stroke width, so the stroke, which is centred on the oval's
        // edge, is not clipped at the view's bounds.
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(oval, ringPaint);
        // -90 starts the arc at the top; progress 25 of max 100 sweeps 360 * 25 / 100 = 90
        // degrees, a quarter of the ring.
        canvas.drawArc(oval, -90, 360f * progress / max, false, progressPaint);
    }
}
