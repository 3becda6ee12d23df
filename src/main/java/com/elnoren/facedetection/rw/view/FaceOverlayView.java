/*
 * Draws an overlay for a face-detection preview: a white layer with a transparent circular window,
 * a ring around it whose progress arc grows one degree per timer tick up to 300, and a filled band
 * inside the top of the circle. A Runnable posted on the view advances tickCount every
 * timeoutMillis. start, pause and reset drive that timer, and reaching 300 sets finished and fires
 * TimingCallback. The circle and limit rectangles are computed lazily on the first draw after
 * construction or a size change. In debug mode, face rectangles from detection results are
 * outlined on top.
 */
package com.elnoren.facedetection.rw.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.elnoren.facedetection.R;

import face.liveness.LivenessResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 覆盖在原生人脸检测预览界面上的层
 *
 */
public class FaceOverlayView extends View {

    /**
     * 圆环内边圆的半径dp
     */
    public static final int DEFAULT_RADIUS_DP = 120;

    public static final int DEFAULT_PADDING_DP = 30;

    /**
     * 圆环顶部距控件顶部的距离dp
     */
    public static final int DEFAULT_TOP_DP = 64;

    public static final int DEFAULT_SWEEP_DP = 120;

    /**
     * 圆环的宽度dp
     */
    public static final int STROKE_WIDTH_DP = 8;
    /**
     * 圆环计时扫描时间
     */
    public static final long DEFAULT_TIMEOUT = (long) Math.ceil(55.55555725097656);
    /**
     * clearPaint serves both as the saveLayer paint and, with a CLEAR xfermode set briefly, as the
     * eraser for the window; trackPaint draws both the plain full ring and the gradient progress
     * arc by swapping its shader.
     */
    public Paint clearPaint, trackPaint, debugPaint, tipsPaint;
    /**
     * Bounding square of the ring in view pixels, empty until the first onDraw, so getCircleRect
     * can return an empty rect before the view has drawn.
     */
    public RectF circleRect;
    /**
     * circleRect grown by 50 px on every side, so a 240 px wide circle gives a 340 px wide limit;
     * set in the same onDraw step.
     */
    public RectF limitRect;
    public int circleTop;
    public int circleRadius;
    /**
     * Built lazily around the circle centre and dropped in onSizeChanged so that it follows a new
     * centre.
     */
    public SweepGradient progressGradient;
    public List<RectF> faceRects = new ArrayList<>();
    public List<RectF> trackedRects = new ArrayList<>();
    /*扫描的进度*/
    public int tickCount;
    public TimingCallback timingCallback;
    /*计时阻断*/
    public boolean paused;
    /*计时完成阻断*/
    public boolean finished;
    /*每一步的间隔时间*/
    public long timeoutMillis = DEFAULT_TIMEOUT;

    public boolean debug;


    public FaceOverlayView(Context context) {
        super(context);
        initPaints();
    }

    public FaceOverlayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public FaceOverlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public RectF getCircleRect() {
        return circleRect;
    }

    public RectF getLimitRect() {
        return limitRect;
    }

    /**
     * Each run first removes any pending copy of itself so only one tick stays queued, and returns
     * without re-posting when paused, which is how pause ends the chain. Otherwise it advances one
     * tick and re-posts until tick 300, where it clamps, sets finished and paused, and calls the
     * callback once. With timeoutMillis of 67 the full sweep takes about 300 × 67 = 20100 ms.
     */
    public Runnable timingTask = new Runnable() {
        @Override
        public void run() {
            removeCallbacks(timingTask);
            if (paused) {
                return;
            }
            tickCount++;
            if (tickCount >= 300) {
                tickCount = 300;
                finished = true;
                paused = true;
                if (timingCallback != null) {
                    timingCallback.onTimingFinished();
                }
            } else {
                postDelayed(timingTask, timeoutMillis);
            }
            invalidate();
        }
    };

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        /*首次绘制时按控件宽度计算圆环区域和限制区域*/
        if (circleRect.isEmpty()) {
            // The square has side 2 × circleRadius, starts at circleTop and is centred
            // horizontally; for example, width 1080, radius 360 and top 192 give left 180, right
            // 900 and bottom 912.
            circleRect.set(canvas.getWidth() / 2 - circleRadius, circleTop, canvas.getWidth() / 2 + circleRadius, circleTop + circleRadius * 2);
            limitRect.left = circleRect.left - 50;
            limitRect.top = circleRect.top - 50;
            limitRect.right = circleRect.right + 50;
            limitRect.bottom = circleRect.bottom + 50;
        }
        if (progressGradient == null) {
            progressGradient = new SweepGradient(circleRect.centerX(), circleRect.centerY(), new int[]{getResources().getColor(R.color.face_face_circle_progress_normal), getResources().getColor(R.color.face_face_circle_progress)}, null);
        }
        // Drawing into an offscreen layer confines the CLEAR erase below to this layer's pixels,
        // which restoreToCount then composites onto the view.
        int count = canvas.saveLayer(0f, 0f, canvas.getWidth(), canvas.getHeight(), clearPaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawColor(Color.WHITE);

        // The full ring is drawn first in trackPaint's base colour with no shader, and the
        // progress arc is painted over it.
        trackPaint.setShader(null);
        canvas.drawArc(circleRect, 0, 360, false, trackPaint);

        /*旋转画布后绘制进度弧线，再转回原角度*/
        canvas.rotate(90, canvas.getWidth() / 2, circleTop + circleRadius);
        // The rotation above pivots on the circle centre, since circleTop + circleRadius is its
        // vertical middle, so the arc turns in place and sweeps tickCount degrees from its 33°
        // start.
        trackPaint.setShader(progressGradient);
        canvas.drawArc(circleRect, 33, tickCount, false, trackPaint);
        // Together with the earlier 90° this makes a full turn, so later drawing uses the
        // unrotated canvas.
        canvas.rotate(270, canvas.getWidth() / 2, circleTop + circleRadius);

        /*清除中间的*/
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The radius equals the ring's centre line, so the inner half of the stroke width is
        // erased as well.
        canvas.drawCircle(circleRect.centerX(), circleRect.centerY(), circleRect.width() / 2f, clearPaint);
        clearPaint.setXfermode(null);

        /*在圆内顶部画出提示背景*/
        canvas.drawArc(circleRect, 210, 120, false, tipsPaint);
        canvas.restoreToCount(count);
        // Debug outlines are drawn after the layer is restored, straight onto the view canvas, so
        // the erase does not touch them; the blue box repeats circleRect's bounds.
        if (debug) {
            debugPaint.setColor(Color.BLUE);
            canvas.drawRect(canvas.getWidth() / 2 - circleRadius, circleTop, canvas.getWidth() / 2 + circleRadius, circleTop + circleRadius * 2, debugPaint);
            debugPaint.setColor(Color.RED);
            for (RectF rect : faceRects) {
                canvas.drawRect(rect, debugPaint);
            }
            debugPaint.setColor(Color.GREEN);
            for (RectF rect : trackedRects) {
                canvas.drawRect(rect, debugPaint);
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        /*大小发生变化时候需要重新设置shader等后续操作，否则不能正常展示*/
        if (circleRect != null) {
            // Emptying circleRect makes the next onDraw recompute both rectangles for the new
            // width.
            circleRect.setEmpty();
        }
        if (trackPaint != null) {
            trackPaint.setShader(null);
        }
        progressGradient = null;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setOnTimingCallback(TimingCallback timingCallback) {
        this.timingCallback = timingCallback;
    }

    private void initPaints() {
        debugPaint = new Paint();
        debugPaint.setAntiAlias(true);
        debugPaint.setColor(Color.RED);
        debugPaint.setStyle(Paint.Style.STROKE);
        debugPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getContext().getResources().getDisplayMetrics()));
        circleTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_TOP_DP, getContext().getResources().getDisplayMetrics());
        circleRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_RADIUS_DP, getContext().getResources().getDisplayMetrics());
        clearPaint = new Paint();
        clearPaint.setColor(Color.WHITE);
        /*圆环*/
        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(getResources().getColor(R.color.face_face_circle_progress_normal));
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, STROKE_WIDTH_DP, getContext().getResources().getDisplayMetrics()));
        tipsPaint = new Paint();
        tipsPaint.setAntiAlias(true);
        tipsPaint.setColor(getResources().getColor(R.color.face_face_state_tips_background));
        tipsPaint.setStyle(Paint.Style.FILL);
        circleRect = new RectF();
        limitRect = new RectF();
    }

    /*开始计时*/
    public void start() {
        // Removing pending ticks before posting keeps repeated start calls from running two
        // timers; tickCount is kept, so start after pause resumes from where it stopped.
        paused = false;
        removeCallbacks(timingTask);
        postDelayed(timingTask, timeoutMillis);
    }

    /*暂停计时*/
    public void pause() {
        // Only sets the flag; the next scheduled tick sees it and stops re-posting.
        paused = true;
    }

    /*重置进度并重新开始计时*/
    public void reset() {
        finished = false;
        tickCount = 0;
        start();
    }

    public boolean isFinished() {
        return finished;
    }

    public void onFaceDetected(LivenessResult livenessResult) {
        // Once the timer has finished or while it is paused, results are ignored, so the debug
        // rectangles stay as they were.
        if (finished || paused) {
            return;
        }
        if (debug) {
            updateFaceRects(livenessResult);
        }
    }

    /**
     * 调试模式下记录检测到的人脸框并重绘
     * @param livenessResult
     */
    private void updateFaceRects(LivenessResult livenessResult) {
        faceRects.clear();
        trackedRects.clear();
        // With zero faces, faceRects stays empty and the red outlines disappear on the next draw.
        int count = livenessResult.getFaceCount();
        if (count > 0) {
            faceRects.addAll(Arrays.asList(livenessResult.getFaceRects()));
        }
        invalidate();
    }

    public void setTimeOutTime(int timeOutTime) {
        // Spreads the total time over the 300 ticks the timer runs, for example 20000 ms gives
        // 67 ms per tick.
        this.timeoutMillis = (long) Math.ceil((float) timeOutTime / 300);
    }

    /**
     * Called once per completed sweep by the timing Runnable, which runs from the view's posted
     * callbacks.
     */
    public interface TimingCallback {
        void onTimingFinished();
    }
}
