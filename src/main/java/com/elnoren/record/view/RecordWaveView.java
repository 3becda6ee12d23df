/*
 * Draws a scrolling row of vertical bars from recorded sound amplitude. addSample keeps the peak
 * of every four samples, subtracts a noise threshold, stores the result as one bar and schedules a
 * redraw. The threshold only ever drops, adapting to quiet input, until a visibility change resets
 * it. onDraw pads the history with leading zeros to fill the width and shows the newest bars that
 * fit, or a window moved by scrollOffset while scrolling. It scales each height between minHeight
 * and the view height against maxAmplitude.
 */
package com.elnoren.record.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.elnoren.libhtmleditor.R;

import app.net.http2.DisplayUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 录音时候的声音振幅view
 */

public class RecordWaveView extends View {

    public static final int STYLE_CENTERED = 0;
    public static final int STYLE_BOTTOM = 1;

    private Paint paint;

    private List<Integer> amplitudes;
    private int visibleBars; //View该宽度可见的bar数量

    private int lineColor = Color.GREEN; //波浪线颜色
    private int barWidth = 10; //每条竖线的宽度
    private int barGap = 30; //每条竖线的间距

    Integer style;

    int minHeight = 10;
    /**
     * Divisor for bar height; addSample only ever raises it.
     */
    int maxAmplitude = 22; //最大的振幅
    float amplitudeScale = 1;

    double threshold = 14; //阈值
    double peak = 0;
    private int sampleCount = 0;


    public RecordWaveView(Context context) {
        this(context, null);
    }

    public RecordWaveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        this.style = RecordWaveView.STYLE_CENTERED;
        lineColor = getContext().getResources().getColor(R.color.normal_gray);
        barWidth = DisplayUtils.dpToPx(getContext(), 1f);
        barGap = DisplayUtils.dpToPx(getContext(), 1.5f);
        minHeight = DisplayUtils.dpToPx(getContext(), 2f);

        paint = new Paint();
        paint.setStrokeWidth(barWidth);
        paint.setAntiAlias(true);
        paint.setColor(lineColor);
    }


    public void addSample(double amplitude) {
        // Lowers the threshold to amplitude + 2 when a quieter sample arrives and the last five
        // bars were stored within 2 seconds. Example: threshold 14 and amplitude 5 give 7;
        // amplitude 1 or 13 leaves it unchanged.
        if (amplitude > 1 && (amplitude + 2) < threshold)  //timestamps.size()为5 相当于过了5次采样
        {
            if (timestamps.size() > 4 && SystemClock.uptimeMillis() - timestamps.getFirst() < 2000) {
                threshold = amplitude + 2;
            }
        }

        if (null == amplitudes) {
            amplitudes = new ArrayList<>();
        }

        // Counts 1, 2, 3, then wraps to 0 on the fourth call, so a bar is stored on every fourth
        // sample, starting with the fourth.
        sampleCount++;
        if (sampleCount > 3) {
            sampleCount = 0;
        }

        if (amplitude > peak) {
            peak = amplitude;
        }

        if (sampleCount == 0) {
            double data = peak;
            peak = 0;

            // Example with threshold 14: peak 20 stores 6; peak 15 gives 1 plus random noise,
            // stored as 1 to 3; peak 10 stays below zero after the noise and is clamped to 0.
            data -= threshold;
            if (data <= 1) {
                data += Math.random() * 3;  //0~3个随机值
                if (data < 0) {
                    data = 0;
                }
            }

            int a = (int) data;
            if (maxAmplitude < a - 2) {  //小于最大的振幅+2 则 a-2 作为最大的
                maxAmplitude = a - 2;
            }

            amplitudes.add(a);

            timestamps.add(SystemClock.uptimeMillis());
            while (timestamps.size() > 5) {
                timestamps.remove();
            }

            postInvalidate();
        }
    }


    LinkedList<Long> timestamps = new LinkedList<>();


    @Override
    protected void onDraw(Canvas canvas) {
        // Example: 200 px wide with 4 px per bar-plus-gap slot gives 50 visible bars.
        visibleBars = getWidth() / (barGap + barWidth);

        if (null == amplitudes) {
            amplitudes = new ArrayList<>();
        }

        int tail = amplitudes.size();

        // Leading zeros put the newest bar at the right edge even before the view has filled.
        if (tail < visibleBars) {
            for (int i = 0; i < visibleBars - tail; i++) {
                amplitudes.add(0, 0);
            }
        }

        if (null != amplitudes) {
            int left = 0;
            int roffset = 0;
            if (scrolling && scrollOffset != 0) {
                if (amplitudes.size() > visibleBars) {
                    left = amplitudes.size() - visibleBars;
                } else {
                    left = 0;
                }
                // scrollOffset is in pixels: whole slots shift the first index and the remainder
                // shifts bars sideways. Example with 4 px slots: 10 moves 2 bars and 2 px; Java's
                // remainder keeps the sign, so -10 gives -2 bars and -2 px.
                left += scrollOffset / (barWidth + barGap);
                roffset = scrollOffset % (barWidth + barGap);

                if (left >= 0) {
                    if (left >= amplitudes.size()) {
                        left = amplitudes.size() - 1;
                        roffset = 0;
                        atEnd = true;
                    } else {
                        atEnd = false;
                    }
                } else {
                    left = 0;
                    roffset = 0;
                    atEnd = true;
                }
            } else {
                // Drops only one oldest bar per draw once the history exceeds ten times the
                // visible count.
                if (amplitudes.size() > visibleBars * 10) {
                    amplitudes.remove(0);
                }

                if (amplitudes.size() > visibleBars) {
                    left = amplitudes.size() - visibleBars;
                } else {
                    left = 0;
                }
                roffset = 0;
            }

            for (int i = left; i < amplitudes.size(); i++) {
                // Example: height 100, minHeight 6, value 11, maxAmplitude 22 and scale 1 give
                // proportion 0.5 and a 53 px bar; centered, it runs from 23 to 76.
                float proportion = (float) amplitudes.get(i) * amplitudeScale / maxAmplitude;
                int currentHeight = (int) (minHeight + (getHeight() - minHeight) * proportion);

                int left_, right_, top_, bottom_;
                switch (style) {
                    case STYLE_BOTTOM:
                        // Start and end x are equal, so each bar is a vertical line whose
                        // thickness is the paint's stroke width, barWidth.
                        left_ = (barWidth + barGap) * (i - left) + barWidth / 2 - roffset;
                        right_ = left_;
                        top_ = getHeight() - currentHeight;
                        bottom_ = getHeight();
                        break;
                    case STYLE_CENTERED:
                        left_ = (barWidth + barGap) * (i - left) + barWidth / 2 - roffset;
                        right_ = left_;
                        top_ = (getHeight() - currentHeight) / 2;
                        bottom_ = (getHeight() - currentHeight) / 2 + currentHeight;
                        break;
                    default:
                        left_ = 0;
                        right_ = 0;
                        top_ = 0;
                        bottom_ = 0;
                }
                canvas.drawLine(left_, top_, right_, bottom_, paint);
            }
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        resetState();
    }

    @Override
    public void setVisibility(int v) {
        super.setVisibility(v);
        resetState();
    }


    /**
     * Restarts threshold adaptation; stored bars and maxAmplitude are kept.
     */
    private void resetState() {
        timestamps.clear();
        threshold = 14;
    }

    int scrollOffset = 0;
    boolean scrolling; //是否滚动中
    boolean atEnd = false;

    /**
     * The next onDraw refills the empty list with zero bars.
     */
    public void clearHistory() {
        if (null == amplitudes) return;
        amplitudes.clear();
    }
}
