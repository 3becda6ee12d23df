/*
 * Draws two shapes in the same oval each frame: a half-transparent black fill, then a white
 * stroked arc from twelve o'clock, clockwise, whose sweep grows with progress.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Upload progress over a picture: a dimmed round with a white arc for the percent done (0-100).
 */
public class RoundProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public RoundProgressView(Context context) {
        this(context, null);
    }

    public RoundProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4 dp in pixels; at density 2 this is 8.
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public void setProgress(int progress) {
        // Out-of-range values clamp: 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = paint.getStrokeWidth();
        // Inset by the stroke width so the arc's outer edge stays inside the view.
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x80000000);
        canvas.drawOval(oval, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        // 25 percent gives a 90-degree sweep, a quarter circle ending at three o'clock.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
    }
}
