/*
 * Draws a scrolling bar meter. Each setValue pushes a clamped sample into a history array, and
 * each draw renders one vertical line per stored sample, scaled between a minimum bar height and
 * the full content height. The history array is sized on the first draw from the view width, so
 * samples sent before that are dropped. Line width, spacing, minimum height, colour and drawing
 * direction come from XML attributes, and wrap-style measurement falls back to a fixed default
 * size.
 */
package com.elnoren.mobile.robot.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.elnoren.mobile.R;

import app.speech.ScreenUtils;

public class RobotSpeechWaveView extends View {
    public Paint paint;
    public static final int DEFAULT_LINE_WIDTH = 4;
    public static final int DEFAULT_SPACING = 10;
    public static final int DEFAULT_MIN_HEIGHT = 16;
    public int lineWidth;
    public int lineSpacing;
    public int minBarHeight;
    public int mode;
    /**
     * The newest sample is at index 0 and the oldest at the end; the array is null until the first
     * onDraw.
     */
    public int[] values;

    public int minValue = 0;
    public int maxValue = 30;

    public int defaultWidth;
    public int defaultHeight;

    public RobotSpeechWaveView(Context context) {
        this(context, null);
    }

    public RobotSpeechWaveView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RobotSpeechWaveView(Context context, @Nullable AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    /**
     * Non-positive dimensions fall back to the defaults, which keeps the bar-count division in
     * onDraw from dividing by zero.
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray tArray = getContext().obtainStyledAttributes(attrs, R.styleable.RobotSpeechWaveView);
        int color = tArray.getColor(0, Color.parseColor("#4b4f57"));
        lineWidth = tArray.getDimensionPixelSize(3, DEFAULT_LINE_WIDTH);
        if (lineWidth <= 0) {
            lineWidth = DEFAULT_LINE_WIDTH;
        }
        lineSpacing = tArray.getDimensionPixelSize(2, DEFAULT_SPACING);
        if (lineSpacing <= 0) {
            lineSpacing = DEFAULT_SPACING;
        }
        minBarHeight = tArray.getDimensionPixelSize(1, DEFAULT_MIN_HEIGHT);
        if (minBarHeight <= 0) {
            minBarHeight = DEFAULT_MIN_HEIGHT;
        }
        mode = tArray.getInt(4, 0);
        tArray.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(lineWidth);
        paint.setColor(color);

        defaultWidth = ScreenUtils.dpToPx(getContext(), 128.0F);
        defaultHeight = ScreenUtils.dpToPx(getContext(), 28.0F);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int leftPadding = getPaddingLeft();
        int topPadding = getPaddingTop();
        int rightPadding = getPaddingRight();
        int bottomPadding = getPaddingBottom();

        int horizontalPadding = leftPadding + rightPadding;
        int vertivalPadding = topPadding + bottomPadding;
        if (values == null) {
            // One slot per bar that fits. For example, 200px of content width with spacing 10 and
            // line width 4 gives 200 / 14 = 14 bars. The size is fixed after this, so later width
            // changes do not resize the history.
            values = new int[(getWidth() - horizontalPadding) / (lineSpacing + lineWidth)];
        }
        // If the minimum height would fill the content area, it is cut to a seventh of that area,
        // so 28px of content gives 4px. The field is overwritten, so the smaller value stays for
        // later draws.
        if (minBarHeight >= getHeight() - vertivalPadding) {
            minBarHeight = (getHeight() - vertivalPadding) / 7;
        }
        if (mode == 0) {
            for (int i = 0; i < values.length; i++) {
                int barValue = values[i];
                int barHeight = valueToHeight(barValue, vertivalPadding);
                // Bar i's stroke is centred after i+1 gaps and i earlier lines. With spacing 10,
                // width 4 and no padding, the first two centres are 12 and 26.
                int barX = lineSpacing * (i + 1) + leftPadding + i * lineWidth + lineWidth / 2;
                int barY = (getHeight() - vertivalPadding - barHeight) / 2 + topPadding;

                canvas.drawLine(barX, barY, barX, barY + barHeight, paint);
            }
        } else {
            // In this mode index 0 lands in the rightmost slot, so the newest sample appears on
            // the right and the history scrolls leftward, mirroring mode 0.
            for (int i = values.length - 1; i >= 0; i--) {
                int barValue = values[i];
                int barHeight = valueToHeight(barValue, vertivalPadding);
                int barX = lineSpacing * (values.length - i) + leftPadding + (values.length - i - 1) * lineWidth + lineWidth / 2;
                int barY = (getHeight() - vertivalPadding - barHeight) / 2 + topPadding;

                canvas.drawLine(barX, barY, barX, barY + barHeight, paint);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // AT_MOST typically comes from wrap_content, and any axis measured that way gets the
        // default size instead of the full available size.
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(defaultWidth, defaultHeight);
        } else if (widthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(defaultWidth, heightSize);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSize, defaultHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Height is linear between minBarHeight and the full content height. With a range of 0 to 30,
     * 28px of content and a 4px minimum, value 15 gives 4 + 0.5 * 24 = 16.
     */
    private int valueToHeight(int value, int vertivalPadding) {
        if (value <= minValue) {
            return minBarHeight;
        }
        if (value >= maxValue) {
            return getHeight() - vertivalPadding;
        }
        int ip = (int) ((float) (value - minValue) / (float) (maxValue - minValue) * (float) (getHeight() - vertivalPadding - minBarHeight));
        return minBarHeight + ip;
    }

    public void setValue(int value) {
        if (values == null) {
            return;
        }
        // Clamping keeps stored samples inside the current range. A later setRange does not
        // re-clamp them, but valueToHeight clamps again when drawing.
        if (value < minValue) {
            value = minValue;
        }
        if (value > maxValue) {
            value = maxValue;
        }
        setValueInternal(value);
        // postInvalidate lets volume updates arrive from a thread other than the UI thread.
        postInvalidate();
    }

    private void setValueInternal(int value) {
        int index = values.length - 1;
        while (index > 0) {
            values[index] = values[index - 1];
            index--;
        }
        // Guards the zero-length case, where the view is too narrow for any bar: index starts at
        // -1 and nothing is written.
        if (index == 0) {
            values[index] = value;
        }
    }

    /**
     * 设置值域范围
     *
     * @param minValue 最小值
     * @param maxValue 最大值
     */
    public void setRange(int minValue, int maxValue) {
        if (minValue < 0 || maxValue < 0) {
            throw new IllegalArgumentException("minValue and maxValue must be >= 0");
        }
        if (minValue >= maxValue) {
            throw new IllegalArgumentException("minValue must be less than maxValue");
        }
        this.minValue = minValue;
        this.maxValue = maxValue;
    }
}
