package com.elnoren.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

/**
 * A row of tab titles (its children, equal widths) with an underline under the selected one; the
 * underline follows the pager as it scrolls (moveIndicator).
 */
public class GeneralSelectBar extends LinearLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float position;
    private final int lineHeight;

    public GeneralSelectBar(Context c) {
        this(c, null);
    }

    public GeneralSelectBar(Context c, AttributeSet a) {
        super(c, a);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        paint.setColor(0xFF0099FF);
        lineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
    }

    public void setIndicatorColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** Puts the underline at position plus the scrolled fraction of the next tab. */
    public void moveIndicator(int position, float positionOffset, int offsetPixels) {
        this.position = position + positionOffset;
        invalidate();
    }

    /** Where the underline stands, in tabs. */
    public float getIndicatorPosition() {
        return position;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        float tab = getWidth() / (float) count;
        float left = position * tab;
        canvas.drawRect(left, getHeight() - lineHeight, left + tab, getHeight(), paint);
    }
}
