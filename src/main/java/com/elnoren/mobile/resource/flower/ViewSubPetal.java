/*
 * Custom view that draws four oval petals at 90-degree steps around a center disk. setRatios
 * copies up to four ratios and stages into fixed arrays and invalidates. onDraw then scales each
 * petal's length by its ratio, colors it by whether the ratio is above 0, and sets its opacity by
 * its stage.
 */
package com.elnoren.mobile.resource.flower;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A sub flower of a folder: four petals (subscriptions, praises, topics, reads), each as long as
 * its ratio against the standard values; a petal that reached a higher stage is drawn darker.
 */
public class ViewSubPetal extends View {

    public static final int[] PETAL_COLORS = {0xFF2196F3, 0xFFE91E63, 0xFFFF9800, 0xFF4CAF50};

    public float[] ratios = new float[4];
    public int[] stages = new int[4];
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public RectF petal = new RectF();

    public ViewSubPetal(Context context) {
        this(context, null);
    }

    public ViewSubPetal(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRatios(float[] ratios, int[] stages) {
        for (int i = 0; i < this.ratios.length; i++) {
            // Copies values rather than keeping the caller's arrays. A null or short array fills
            // the remaining slots with 0, and entries beyond four are ignored. For example, ratios
            // {0.5} gives {0.5, 0, 0, 0}.
            this.ratios[i] = ratios != null && i < ratios.length ? ratios[i] : 0;
            this.stages[i] = stages != null && i < stages.length ? stages[i] : 0;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        // Nothing is drawn before the view has a size.
        if (radius <= 0) {
            return;
        }
        for (int i = 0; i < ratios.length; i++) {
            // Same scale as the user flower: 35% of the radius at ratio 0, growing to the full
            // radius at ratio 1 or more.
            float length = radius * (0.35f + 0.65f * Math.min(1f, ratios[i]));
            petal.set(cx - length * 0.25f, cy - length, cx + length * 0.25f, cy);
            paint.setColor(ratios[i] > 0 ? PETAL_COLORS[i] : Color.LTGRAY);
            // Must come after setColor, because setColor also sets alpha from the color. A stage
            // of 0 or below draws the petal at 170 of 255 opacity.
            paint.setAlpha(stages[i] > 0 ? 255 : 170);
            canvas.save();
            // The first petal points up, then right, down and left.
            canvas.rotate(90 * i, cx, cy);
            canvas.drawOval(petal, paint);
            canvas.restore();
        }
        paint.setColor(0xFFFFC107);
        paint.setAlpha(255);
        canvas.drawCircle(cx, cy, radius * 0.25f, paint);
    }
}
