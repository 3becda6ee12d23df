package com.elnoren.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** Shows download progress as a filled pie sector over a translucent disc. */
public class SectorProgressView extends View {

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float fraction;

    public SectorProgressView(Context c) {
        this(c, null);
    }

    public SectorProgressView(Context c, AttributeSet a) {
        super(c, a);
        bgPaint.setColor(0x66000000);
        fgPaint.setColor(Color.WHITE);
    }

    /** Progress as total and done (either order of size is clamped to 0..1). */
    public void setProgress(long total, long current) {
        fraction = total <= 0 ? 0f : Math.max(0f, Math.min(1f, current / (float) total));
        invalidate();
    }

    public float getProgress() {
        return fraction;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float l = (getWidth() - size) / 2f, t = (getHeight() - size) / 2f;
        oval.set(l, t, l + size, t + size);
        canvas.drawOval(oval, bgPaint);
        canvas.drawArc(oval, -90f, 360f * fraction, true, fgPaint);
    }
}
