/*
 * Draws a circular upload indicator in four layers: a translucent filled disc, a full ring in
 * outerColor, a progress arc starting at the top, and the percentage centered as text. Colors are
 * kept as hex strings and parsed with Color.parseColor on every draw. arcBounds is computed in
 * onSizeChanged from the padding and the stroke width. setProgress redraws only when the value
 * actually changes and records the outcome in progressChanged.
 */
package com.elnoren.webkit.layer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class UploadProgressView extends View {

    /**
     * Canvas angles run clockwise from three o'clock, so -90 starts the arc at twelve o'clock.
     */
    private static final float START_ANGLE = -90F;
    private static final float FULL_ANGLE = 360F;
    private Paint paint;
    private float outerWidth;
    private String outerColor;
    private String outerProgressColor;
    private RectF arcBounds;
    private long progress;
    private float progressTextSize;
    private String progressTextColor;
    private boolean progressChanged;
    private String backgroundColor;

    public UploadProgressView(Context context) {
        this(context, null);
    }

    public UploadProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UploadProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The colors use the #RRGGBB or #AARRGGBB form that Color.parseColor accepts; the setters
        // must keep to that form.
        outerWidth = 5f;
        outerColor = "#00000000";
        outerProgressColor = "#0099FF";
        progressTextSize = 20f;
        progressTextColor = "#FFFFFF";
        backgroundColor = "#70000000";
        init();
    }

    private void init() {
        arcBounds = new RectF();
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        drawBackground(canvas);
        drawOuterRing(canvas);
        drawProgress(canvas);
        canvas.restore();
    }

    private void drawBackground(Canvas canvas) {
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor(backgroundColor));
        // With a width of 100 and outerWidth of 5, the center is at 50 and the radius is 47.5. The
        // disc edge therefore reaches the middle of the stroke, which arcBounds insets by half the
        // stroke width.
        canvas.drawCircle(getMeasuredWidth() / 2f, getMeasuredWidth() / 2f, (getMeasuredWidth() - outerWidth) / 2f, paint);
    }

    private void drawOuterRing(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor(outerColor));
        canvas.drawArc(arcBounds, 0, FULL_ANGLE, false, paint);
    }


    private void drawProgress(Canvas canvas) {
        // The value is copied once, so the arc and the text are drawn from the same number.
        long progress = this.progress;
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(outerWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor(outerProgressColor));
        // At zero or below, a single point is drawn at the top center; the round cap makes it a
        // dot instead of an empty arc.
        if (progress <= 0) {
            canvas.drawPoint(getMeasuredWidth() / 2f, outerWidth/2, paint);
        } else {
            // The sweep is 360 times progress over 100: a progress of 25 sweeps 90 degrees, ending
            // at three o'clock. Values above 100 draw a full circle.
            canvas.drawArc(arcBounds, START_ANGLE, FULL_ANGLE * ((float)progress / 100), false, paint);
        }
        drawProgressText(canvas, progress);
    }

    private void drawProgressText(Canvas canvas, long progress) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(progressTextSize);
        paint.setColor(Color.parseColor(progressTextColor));
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        String progressStr = progress + "%";
        // The baseline is the box center minus the middle of the font's top and bottom. For bounds
        // 0 to 100 with font top -19 and bottom 5, this gives (100 - 5 + 19) / 2 = 57, which
        // centers the glyphs vertically.
        canvas.drawText(progressStr, arcBounds.centerX(),
                (arcBounds.bottom + arcBounds.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2f, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The arc is inset by the padding plus half the stroke, so the whole stroke stays inside
        // the view.
        arcBounds.set(getPaddingLeft() + outerWidth / 2f, getPaddingTop() + outerWidth / 2f, getMeasuredWidth() - getPaddingRight() - outerWidth / 2f, getMeasuredHeight() - getPaddingBottom() - outerWidth / 2f);
    }

    /**
     * postInvalidate schedules the redraw and may be called off the UI thread; progressChanged is
     * left as it was.
     */
    public void reset(){
        postInvalidate();
        progress = 0;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setOuterColor(String outerColor) {
        this.outerColor = outerColor;
    }

    public void setOuterProgressColor(String outerProgressColor) {
        this.outerProgressColor = outerProgressColor;
    }

    public void setOuterWidth(float outerWidth) {
        this.outerWidth = outerWidth;
    }

    /**
     * invalidate must be called on the UI thread. progressChanged reflects only the latest call,
     * so a repeated value makes it false.
     */
    public void setProgress(long progress) {
        if (progress != this.progress){
            this.progress = progress;
            this.invalidate();
            this.progressChanged = true;
        } else {
            this.progressChanged = false;
        }
    }

    public void setProgressTextColor(String progressTextColor) {
        this.progressTextColor = progressTextColor;
    }

    public void setProgressTextSize(float progressTextSize) {
        this.progressTextSize = progressTextSize;
    }

    public boolean isProgressChanged() {
        return progressChanged;
    }
}
