/*
 * Draws, on each invalidate, four dimmed bands around the camera manager's framing rect and a
 * stroked border on that rect. Before setCameraManager is called, nothing is drawn.
 */
package com.elnoren.mobile.sign.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import app.main.study.sign.CloudManager;

/**
 * Drawn over the camera preview: the screen dimmed around the scanned square, and the square's
 * border.
 */
public class ViewfinderView extends View {

    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CloudManager cameraManager;

    public ViewfinderView(Context context) {
        this(context, null);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(Color.parseColor("#99000000"));
        framePaint.setColor(Color.parseColor("#3F9CFA"));
        framePaint.setStyle(Paint.Style.STROKE);
        // 4 dp in pixels: on a screen with density 3 the border is 12 px wide.
        framePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setCameraManager(CloudManager cameraManager) {
        this.cameraManager = cameraManager;
        invalidate();
    }

    /** Redraws the frame (after a scan or a new camera). */
    public void drawViewfinder() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cameraManager == null) {
            return;
        }
        Rect frame = cameraManager.getFramingRect();
        int width = getWidth();
        int height = getHeight();
        // The top and bottom bands span the full width, and the side bands run only between
        // frame.top and frame.bottom, so the bands don't overlap and the square stays undimmed.
        canvas.drawRect(0, 0, width, frame.top, maskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, maskPaint);
        canvas.drawRect(0, frame.bottom, width, height, maskPaint);
        canvas.drawRect(frame, framePaint);
    }
}
