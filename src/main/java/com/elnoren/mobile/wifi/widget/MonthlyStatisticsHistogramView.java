package com.elnoren.mobile.wifi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The bars of a month's daily counts: one bar per day ("x_position" 1..n, "value"), with the y axis
 * labels written into the header's axis column. The current month scrolls to its last days.
 */
public class MonthlyStatisticsHistogramView extends View {
    private static final int Y_STEPS = 4;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final List<HashMap<String, Object>> data = new ArrayList<>();
    private MSHorizontalScrollView scrollView;
    private boolean scrollToEnd;
    private int maxValue = Y_STEPS;

    public MonthlyStatisticsHistogramView(Context context) {
        this(context, null);
    }

    public MonthlyStatisticsHistogramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        barPaint.setColor(Color.parseColor("#548ED6"));
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(10 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void bindScrollView(MSHorizontalScrollView scrollView, boolean scrollToEnd) {
        this.scrollView = scrollView;
        this.scrollToEnd = scrollToEnd;
    }

    public void setData(List<HashMap<String, Object>> values, LinearLayout yAxisTextLayout, LinearLayout yAxisParent) {
        data.clear();
        data.addAll(values);
        int max = 0;
        for (HashMap<String, Object> item : data) {
            max = Math.max(max, toInt(item.get("value")));
        }
        // The axis runs to the next multiple of its steps above the highest bar, at least 4.
        maxValue = Math.max(Y_STEPS, (max + Y_STEPS - 1) / Y_STEPS * Y_STEPS);
        if (yAxisTextLayout != null) {
            yAxisTextLayout.removeAllViews();
            yAxisTextLayout.setOrientation(LinearLayout.VERTICAL);
            for (int i = Y_STEPS; i >= 0; i--) {
                TextView label = new TextView(getContext());
                label.setText(String.valueOf(maxValue / Y_STEPS * i));
                label.setTextSize(10);
                label.setGravity(Gravity.END);
                yAxisTextLayout.addView(label, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1));
            }
        }
        requestLayout();
        invalidate();
        if (scrollView != null) {
            scrollView.post(() -> scrollView.fullScroll(scrollToEnd ? FOCUS_RIGHT : FOCUS_LEFT));
        }
    }

    private static int toInt(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    private float barWidth() {
        return 24 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (data.size() * barWidth());
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(Math.max(width, getSuggestedMinimumWidth()), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float labelHeight = 14 * density;
        float chartHeight = getHeight() - labelHeight;
        float w = barWidth();
        for (int i = 0; i < data.size(); i++) {
            HashMap<String, Object> item = data.get(i);
            int value = toInt(item.get("value"));
            float left = i * w + w / 4;
            float top = chartHeight - chartHeight * value / maxValue;
            canvas.drawRect(left, top, left + w / 2, chartHeight, barPaint);
            canvas.drawText(String.valueOf(item.get("x_position")), i * w + w / 2, getHeight() - 2 * density, textPaint);
        }
    }
}
