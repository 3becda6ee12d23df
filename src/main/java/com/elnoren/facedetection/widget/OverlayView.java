/*
 * Draws a white mask with a transparent circle, a ring and a growing progress arc, and judges face
 * detection results against that circle. start() posts tickTask, which adds one degree of arc per
 * tick and, at 300, marks the view completed and stopped and reports a timeout to the
 * DetectCallback. onDetectionResult logs the time of each single valid face inside the circle;
 * once those times cover both the last second and the one before, the view stops and passes the
 * frame to onFaceDetected. The stopped and completed flags gate both the ticker and detection.
 */
package com.elnoren.facedetection.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.elnoren.facedetection.R;

import face.detect.DetectCallback;
import face.detect.DetectFrame;
import face.detect.DetectionResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OverlayView extends View {


    /**
     * Face rectangles of the latest result; drawn only when DEBUG is set.
     */
    public List<RectF> faceRects = new ArrayList<>();
    public Paint strokePaint;
    public Paint tipsPaint;
    /**
     * Static, so switching it on affects every OverlayView.
     */
    public static boolean DEBUG = false;
    public Paint clearPaint;
    public RectF circleBounds;
    /**
     * Sweep angle in degrees for the progress arc, from 0 to 300.
     */
    public int progress;
    public Paint progressPaint;
    /**
     * Set only on timeout, whereas stopped is also set by stop(); reset() clears both.
     */
    public boolean completed;
    public static final long TIMEOUT_MS = 20000L;
    public boolean stopped;
    public static final int ARC_SWEEP_DEGREES = 120;
    public static final int MARGIN_DP = 30;
    public static final int TOP_OFFSET_DP = 64;
    public static final int RADIUS_DP = 120;
    public static final int STROKE_WIDTH_DP = 8;
    public int circleRadius;
    public int circleTop;
    public SweepGradient progressShader;
    // Delay between two progress ticks
    public static final long TICK_INTERVAL_MS = (long) Math.ceil(30000 * 1.0 / 540);
    public Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            //Cancel
            removeCallbacks(this);
            // The pending copy was removed just above, so stop() needs nothing more: the next tick
            // sees the flag and ends without reposting.
            if (stopped) {
                return;
            }
            progress += 1;
            // Reaching 300 takes 300 ticks, about 300 × 56 = 16,800 ms plus scheduling delay.
            if (progress >= 300) {
                progress = 300;
                completed = true;
                stopped = true;
                if (collectorCallback != null) {
                    collectorCallback.onTimeout();
                }
            } else {
                postDelayed(this, TICK_INTERVAL_MS);
            }
            invalidate();
        }
    };
    public DetectCallback collectorCallback;
    /**
     * Bits for hasEnoughRecentDetections: one marks a stamp 1–2 s old, the other one at most 1 s
     * old; FLAG_BOTH is 3.
     */
    public static final int FLAG_WITHIN_2S = 1;
    public static final int FLAG_WITHIN_1S = 2;
    public static final int FLAG_BOTH = FLAG_WITHIN_2S | FLAG_WITHIN_1S;
    public ArrayList<Long> detectionTimes = new ArrayList<>();


    public OverlayView(Context context) {
        super(context);
        initPaints();
    }

    /**
     * Needs two or more stamps spanning at least 2 s, then keeps only those at most 2 s old and
     * asks for one in each window. Stamps at now-2500, now-1500, now-200: span 2300, the first is
     * pruned, the others set both bits, so true.
     */
    private boolean hasEnoughRecentDetections() {
        int size = detectionTimes.size();
        if (size < 2) {
            return false;
        }
        if (detectionTimes.get(detectionTimes.size() - 1) - detectionTimes.get(0) < 1000 * 2) {
            return false;
        }
        long now = SystemClock.elapsedRealtime();
        Iterator<Long> iterator = detectionTimes.iterator();
        while (iterator.hasNext()) {
            Long next = iterator.next();
            if (now - next > 1000 * 2) {
                iterator.remove();
            }
        }
        int mask = 0;
        for (Long entry : detectionTimes) {
            if (now - entry <= 1000) {
                mask = mask | FLAG_WITHIN_1S;
            } else if (now - entry <= 1000 * 2) {
                mask = mask | FLAG_WITHIN_2S;
            }
        }
        return (mask & FLAG_BOTH) == FLAG_BOTH;
    }

    private void initPaints() {
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.RED);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                1,
                getContext().getResources().getDisplayMetrics()));

        // Both converted from dp to pixels once; at density 3 the top is 192 px and the radius 360
        // px.
        circleTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                TOP_OFFSET_DP,
                getContext().getResources().getDisplayMetrics());
        circleRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                RADIUS_DP,
                getContext().getResources().getDisplayMetrics());

        clearPaint = new Paint();
        clearPaint.setColor(Color.WHITE);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        // Serves both the plain ring and, with a sweep shader, the progress arc.
        progressPaint.setColor(getResources().getColor(R.color.face_face_circle_progress_normal));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                STROKE_WIDTH_DP,
                getContext().getResources().getDisplayMetrics()));

        tipsPaint = new Paint();
        tipsPaint.setAntiAlias(true);
        // Fill style, so the arc drawn with it in onDraw becomes a filled segment.
        tipsPaint.setColor(getResources().getColor(R.color.face_face_state_tips_background));
        tipsPaint.setStyle(Paint.Style.FILL);
    }

    public void stop() {
        stopped = true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (circleBounds == null) {
            circleBounds = new RectF();
        }
        // Built lazily from the canvas width and kept until onSizeChanged empties them; 1080 px
        // wide at density 3 gives 180, 192, 900, 912.
        if (circleBounds.isEmpty()) {
            circleBounds.set(canvas.getWidth() / 2 - circleRadius,
                    circleTop,
                    canvas.getWidth() / 2 + circleRadius,
                    circleTop + circleRadius * 2);
        }
        if(progressShader==null) {
            progressShader = new SweepGradient(circleBounds.centerX(),circleBounds.centerY(),
                    new int[]{getResources().getColor(R.color.face_face_circle_progress_normal),
                            getResources().getColor(R.color.face_face_circle_progress)
                    }
                    , null);
        }
        // An offscreen layer lets the CLEAR mode below erase only this layer's white, so whatever
        // is behind the view shows through the hole.
        int i = canvas.saveLayer(0,
                0,
                canvas.getWidth(),
                canvas.getHeight(), clearPaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawColor(0XFFFFFFFF);

        progressPaint.setShader(null);

        //circle
        canvas.drawArc(circleBounds,
                0,
                360,
                false,
                progressPaint);

        //progress
        canvas.rotate(90, canvas.getWidth() / 2, circleTop+ circleRadius);
        // The canvas is now turned 90 degrees about the circle's centre, so the start angle of 33
        // is measured from the rotated axis.
        progressPaint.setShader(progressShader);
        canvas.drawArc(circleBounds,
                11 * 3,
                progress,// sweep angle in degrees, at most 300
                false,
                progressPaint);

        // 90 + 270 = 360, returning the canvas to its unrotated orientation.
        canvas.rotate(270, canvas.getWidth() / 2, circleTop +circleRadius);

        // Punch a transparent hole inside the circle
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The hole's radius equals the ring's path radius, so it also erases the inner half of the
        // ring's stroke.
        canvas.drawCircle(circleBounds.centerX(),
                circleBounds.centerY(), circleBounds.width()/2,
                clearPaint);
        //Clear the {@link Xfermode} which is set above
        clearPaint.setXfermode(null);

        // With the fill paint and no centre, the arc from 210 to 330 degrees fills the segment
        // between arc and chord across the top of the hole.
        canvas.drawArc(circleBounds,
                210,
                120,
                false,
                tipsPaint);
        canvas.restoreToCount(i);
        if (DEBUG) {
            strokePaint.setColor(Color.BLUE);
            canvas.drawRect(canvas.getWidth() / 2 - circleRadius,
                    circleTop,
                    canvas.getWidth() / 2 + circleRadius,
                    circleTop + circleRadius * 2,
                    strokePaint);
            strokePaint.setColor(Color.RED);
            for (RectF faceRect : faceRects) {
                canvas.drawRect(faceRect, strokePaint);
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Emptying bounds and shader makes the next onDraw rebuild them for the new size.
        if (circleBounds != null) {
            circleBounds.setEmpty();
        }
        if(progressPaint!=null){
            progressPaint.setShader(null);
        }
        progressShader = null;
    }

    public void setFaceCollectorCallback(DetectCallback callback) {
        this.collectorCallback = callback;
    }

    public OverlayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public OverlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public void reset() {
        completed = false;
        progress = 0;
        detectionTimes.clear();
        start();
    }

    public void start() {
        stopped = false;
        // Removing any pending tick first keeps a single tick chain when start() is called
        // repeatedly.
        removeCallbacks(tickTask);
        postDelayed(tickTask, TICK_INTERVAL_MS);
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void onDetectionResult(int facesDetected, List<DetectionResult> results, DetectFrame frame) {
        faceRects.clear();
        // Results are ignored after a timeout or stop, or without a callback; faceRects was still
        // cleared above.
        if (!completed && !stopped) {
            if (collectorCallback != null) {
                for (DetectionResult entry : results) {
                    faceRects.add(entry.getFaceRect());
                }
                invalidate();
                if (facesDetected == 1) {
                    DetectionResult entry = results.get(0);
                    RectF faceRect = entry.getFaceRect();
                    if (faceRect != null) {
                        // Checked against the circle's bounding square, so a rect in a corner of
                        // that square still counts as inside.
                        if (circleBounds.contains(faceRect)) {
                            if (entry.getValid()) {
                                collectorCallback.onError(getResources().getString(R.string.face_collecting));

                                // Stamped before the check, so this frame counts toward the
                                // one-second window.
                                detectionTimes.add(SystemClock.elapsedRealtime());
                                if (hasEnoughRecentDetections()) {
                                    collectorCallback.onError(getResources().getString(R.string.face_collecting));
                                    stop();
                                    collectorCallback.onFaceDetected(frame, faceRect);
                                }
                            } else {
                                collectorCallback.onError(getResources().getString(R.string.face_detect_is_not_alive));
                            }
                        } else {
                            // Leaving the circle restarts the two-second run; an invalid face or
                            // several faces leave the stamps in place.
                            detectionTimes.clear();
                            collectorCallback.onError(getResources().getString(R.string.face_move_face_into_circle));
                        }
                    }
                } else if (facesDetected > 1) {
                    collectorCallback.onError(getResources().getString(R.string.face_only_one_person));
                }
            }
        }
    }
}
