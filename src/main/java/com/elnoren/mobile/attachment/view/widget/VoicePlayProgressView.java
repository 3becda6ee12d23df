/*
 * Image view that can draw a circular playback progress arc over its image. curLength and
 * maxLength give the fraction played. setCurLength redraws immediately, while setMaxLength and
 * setShowProgress take effect on the next draw.
 */
package com.elnoren.mobile.attachment.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 重用ImageView组件
 */
@SuppressLint("AppCompatCustomView")
public class VoicePlayProgressView extends ImageView {

    /**
     * 最大值
     */
    public long maxLength;
    /**
     * 当前值
     */
    public long curLength;

    /**
     * Ring thickness in pixels; the arc rectangle is inset by half of it so the stroke stays
     * inside the view.
     */
    public final int strokeWidth = 8;
    public Paint paint = new Paint();
    public RectF rect = new RectF();
    public boolean showProgress;

    public VoicePlayProgressView(Context context) {
        super(context);
    }

    public VoicePlayProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public long getCurLength() {
        return curLength;
    }

    public long getMaxLength() {
        return maxLength;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = this.getWidth();
        int height = this.getHeight();

        // Uses the smaller side so the arc is a circle anchored at the top left.
        if (width != height) {
            int min = Math.min(width, height);
            width = min;
            height = min;
        }
        rect.left = strokeWidth / 2;
        rect.top = strokeWidth / 2;
        rect.right = width - strokeWidth / 2;
        rect.bottom = height - strokeWidth / 2;

        paint.setAntiAlias(true);
        paint.setColor(Color.rgb(233, 233, 233));
        /**清空canvas**/
        canvas.drawColor(Color.TRANSPARENT);
        paint.setStrokeWidth(strokeWidth); /**设置圆环的宽度**/
        paint.setStyle(Paint.Style.STROKE); /**设置空心**/
        // No arc is drawn while progress exceeds the maximum.
        if (showProgress && curLength <= maxLength) {
            paint.setColor(Color.rgb(0, 153, 255)); /**设置进度的颜色**/
            // Starts at 12 o'clock and sweeps clockwise by the fraction played; e.g. 30 of 120
            // gives 90 degrees, a quarter ring.
            canvas.drawArc(rect, -90, curLength / (float) maxLength * 360, false, paint); /**根据进度画圆弧**/
        }
    }

    public void setCurLength(long curLength) {
        this.curLength = curLength;
        // Invalidates so that each progress update repaints.
        invalidate();
    }

    public void setMaxLength(long maxLength) {
        this.maxLength = maxLength;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }
}
