/*
 * Draws ten bars that grow in height from left to right. The lit count comes from the last level
 * passed to setLevel, clamped to 0 to 90 and scaled to 0 to 10. The preferred size is 80 dp by 24
 * dp unless the parent constrains it.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The level meter of voice input: a row of bars, as many lit as the recorded level (in dB, 0 to about 90) reaches.
 */
public class VoiceLevelView extends View {

    private static final int BARS = 10;
    /**
     * Levels at or above this light every bar.
     */
    private static final double MAX_LEVEL = 90.0;
    private final Paint lit = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dim = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double level;

    public VoiceLevelView(Context context) {
        this(context, null);
    }

    public VoiceLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        lit.setColor(0xFF0099FF);
        dim.setColor(0xFFDDDDDD);
    }

    public void setLevel(double level) {
        this.level = level;
        // invalidate queues onDraw, so a new level shows on the next frame.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The preferred width is 8 dp per bar, 80 dp in all. resolveSize lets an exact or at-most
        // spec from the parent override it.
        setMeasuredDimension(resolveSize((int) (BARS * 8 * density), widthMeasureSpec),
                resolveSize((int) (24 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For example, a level of 45 gives 45/90*10 = 5 lit bars, 63 gives 7, 120 is clamped to 90
        // and gives 10, and -5 is clamped to 0 and gives 0.
        int litBars = (int) Math.round(Math.max(0, Math.min(level, MAX_LEVEL)) / MAX_LEVEL * BARS);
        float slot = getWidth() / (float) BARS;
        for (int i = 0; i < BARS; i++) {
            // Bar i is (i+1)/10 of the view's height, so the first bar is a tenth high and the
            // last fills the height.
            float barHeight = getHeight() * (i + 1) / (float) BARS;
            // Each bar fills the middle half of its slot and leaves a quarter slot free on each
            // side. Bars below the lit count use the lit paint.
            canvas.drawRect(i * slot + slot / 4, getHeight() - barHeight, (i + 1) * slot - slot / 4, getHeight(),
                    i < litBars ? lit : dim);
        }
    }
}
