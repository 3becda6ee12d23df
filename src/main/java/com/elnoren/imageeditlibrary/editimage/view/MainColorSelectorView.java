package com.elnoren.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of colour swatches; touching or sliding along it selects the colour under the finger
 * (左右滑动选择颜色).
 */
public class MainColorSelectorView extends View {

    public interface OnColorSelectListener {
        void onColorSelected(int color);
    }

    public static final int[] COLORS = {Color.RED, 0xFFFF9800, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, 0xFF9C27B0, Color.WHITE, Color.GRAY, Color.BLACK};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selected = 0;
    private OnColorSelectListener listener;

    public MainColorSelectorView(Context context) {
        this(context, null);
    }

    public MainColorSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        ring.setColor(Color.WHITE);
    }

    public void setOnColorSelector(OnColorSelectListener listener) {
        this.listener = listener;
    }

    public int getSelectedColor() {
        return COLORS[selected];
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = (float) getWidth() / COLORS.length;
        float radius = Math.min(cell, getHeight()) * 0.35f;
        for (int i = 0; i < COLORS.length; i++) {
            paint.setColor(COLORS[i]);
            float cx = cell * i + cell / 2;
            canvas.drawCircle(cx, getHeight() / 2f, radius, paint);
            if (i == selected) {
                canvas.drawCircle(cx, getHeight() / 2f, radius + ring.getStrokeWidth() * 2, ring);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() <= 0) {
            return false;
        }
        int index = (int) (event.getX() / ((float) getWidth() / COLORS.length));
        index = Math.max(0, Math.min(COLORS.length - 1, index));
        if (index != selected || event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            selected = index;
            invalidate();
            if (listener != null) {
                listener.onColorSelected(COLORS[index]);
            }
        }
        return true;
    }
}
