/*
 * Draws a self-animating ring spinner in place of ProgressBar's own drawing: onDraw never calls
 * super and never reads the progress value. Each frame strokes a full-circle track, then a
 * 45-degree arc starting at startAngle. It then advances the angle and schedules the next frame 30
 * ms later. One shared Paint is configured for each arc and reset after it, so settings never
 * carry from one arc to the next.
 */
package com.elnoren.reader.pdz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import app.speech.ScreenUtils;

public class CircleProgressBar extends ProgressBar {

    public Paint paint;

    public int trackColor;
    public int progressColor;

    public RectF bounds;
    public int startAngle = 0;
    public int sweepAngle = 45;
    /**
     * Given in dp here. init converts it once to pixels, and every later use treats it as pixels.
     */
    public int strokeWidth = 2;

    public CircleProgressBar(Context context) {
        super(context);
        init();
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        trackColor = Color.rgb(0x87, 0x8a, 0x8c);
        progressColor = Color.rgb(0xff, 0xff, 0xff);
        strokeWidth = ScreenUtils.dpToPx(getContext(), strokeWidth);
        bounds = new RectF();
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Starts transparent, so nothing shows until a draw method sets the track or progress
        // color.
        paint.setAntiAlias(true);
        paint.setColor(Color.TRANSPARENT);
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    private void resetPaint() {
        // 清空画笔属性再重新初始化
        paint.reset();
        initPaint();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Insets by the full stroke width plus padding on each side. Since a stroke is centred on
        // its path, this keeps the whole ring inside the view.
        bounds.set(0 + strokeWidth + getPaddingLeft(), 0 + strokeWidth + getPaddingTop(), getWidth()
                - strokeWidth - getPaddingRight(), getHeight() - strokeWidth - getPaddingBottom());
        // 画圆圈底色
        drawTrack(canvas, bounds);
        // 画圆圈进度
        drawProgressArc(canvas, bounds);
        // Advancing 10 degrees every 30 ms makes a full turn take 36 frames, about 1.08 s. The
        // modulo wraps 350 + 10 back to 0, keeping the angle in 0..350.
        startAngle += 10;
        postInvalidateDelayed(30);
        startAngle = startAngle % 360;
    }

    private void drawTrack(Canvas canvas, RectF bounds) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(trackColor);
        paint.setStrokeWidth(strokeWidth);
        canvas.save();
        canvas.drawArc(bounds, 0, 360, false, paint);
        canvas.restore();
        // Clears style, color and width so the next arc starts from the base paint.
        resetPaint();
    }

    private void drawProgressArc(Canvas canvas, RectF bounds) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(progressColor);
        paint.setStrokeWidth(strokeWidth);
        canvas.save();
        canvas.drawArc(bounds, startAngle, sweepAngle, false, paint);
        canvas.restore();
        resetPaint();
    }
}
