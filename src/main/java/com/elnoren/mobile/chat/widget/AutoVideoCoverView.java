/*
 * Draws a circular progress overlay on a video thumbnail. Progress comes either from an upload
 * task or from values passed to setProgress, which clears any task. A task is set with
 * setVideoInfo, and the view redraws whenever the upload manager reports an event for that same
 * task. The view listens to the upload manager only while it is attached to a window.
 */
package com.elnoren.mobile.chat.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elnoren.mobile.attachment.Attachment;

import app.video.upload.VideoUploadManager;
import app.net.http2.DisplayUtils;

/**
 * 显示视频上传进度的控件
 */
@SuppressLint("AppCompatCustomView")
public class AutoVideoCoverView extends ImageView implements VideoUploadManager.UploadListener {

    public Paint fillPaint;
    public Paint progressPaint;
    public Paint strokePaint;
    public VideoUploadManager.VideoTask videoInfo; // 上传视频信息
    public Paint bgPaint;
    /**
     * progress and total drive drawing only when no task is set.
     */
    public long progress;
    public long total;

    public AutoVideoCoverView(Context context) {
        this(context, null);
    }

    public AutoVideoCoverView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Makes sure onDraw is called, so the overlay is drawn.
        setWillNotDraw(false);
        strokePaint = new Paint();
        strokePaint.setColor(Color.WHITE);
        int strokeWidth = DisplayUtils.dp2px(getContext(), 1);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        fillPaint = new Paint();
        // The fill is black at alpha 0x23 (about 14 %); the progress wedge below is white at alpha
        // 0xbf (about 75 %).
        fillPaint.setColor(0x23000000);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        progressPaint = new Paint();
        progressPaint.setColor(0xbfffffff);
        progressPaint.setAntiAlias(true);
        bgPaint = new Paint();
        bgPaint.setColor(0x23000000);
    }

    public void setVideoInfo(VideoUploadManager.VideoTask videoInfo) {
        this.videoInfo = videoInfo;
        // Manual progress is reset, so only the task's own values drive drawing.
        this.progress = 0;
        this.total = 0;
        if (videoInfo != null) {
            if (videoInfo.getThumbnail() != null) {
                setImageBitmap(videoInfo.getThumbnail());
            }
        }
    }

    public VideoUploadManager.VideoTask getVideoInfo() {
        return videoInfo;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        VideoUploadManager videoUploadManager = VideoUploadManager.getInstance(getContext());
        videoUploadManager.addListener(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        VideoUploadManager videoUploadManager = VideoUploadManager.getInstance(getContext());
        videoUploadManager.removeListener(this);
    }

    @Override
    public void onTaskSuccess(VideoUploadManager.VideoTask task, Attachment attachment) {
        // Events are compared by identity with the current task, so events for other tasks are
        // ignored.
        if (task == videoInfo) {
            progress = -1;
            invalidate();
        }
    }

    @Override
    public void onTaskDone(VideoUploadManager.VideoTask task) {
        if (task == videoInfo) {
            invalidate();
        }
    }

    @Override
    public void onTaskStart(VideoUploadManager.VideoTask task) {
        if (task == videoInfo) {
            invalidate();
        }
    }

    @Override
    public void onTaskFail(VideoUploadManager.VideoTask task, String cause) {
        if (task == videoInfo) {
            invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int angle;
        if (videoInfo != null) {
            // A negative task progress hides the overlay, and a task with no known length draws an
            // empty ring.
            if (videoInfo.getProgress() < 0) return;
            angle = videoInfo.getFileLength() <= 0 ? 0 :
                    (int) (360 * videoInfo.getProgress() / videoInfo.getFileLength());
        } else {
            if (total <= 0) return;
            // For example, 25 of 100 gives 360 * 25 / 100 = 90 degrees. Multiplying before
            // dividing keeps the integer result from dropping to 0.
            angle = (int) (360 * progress / total);
        }
        // An 18 dp translucent disc with a 1 dp white outline forms the ring; the pie inside it
        // has a 16 dp radius.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2,
                DisplayUtils.dp2px(getContext(), 18), fillPaint);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2,
                DisplayUtils.dp2px(getContext(), 18), strokePaint);
        int size = DisplayUtils.dp2px(getContext(), 16);
        RectF rect = new RectF(getWidth() / 2 - size, getHeight() / 2 - size,
                getWidth() / 2 + size, getHeight() / 2 + size);
        if (angle > 0) {
            // Sweeps clockwise from 270 degrees, the top of the circle. The remaining angle is
            // then filled with bgPaint, so together the two arcs cover a full circle.
            canvas.drawArc(rect, 270, angle, true, progressPaint);
        }
        canvas.drawArc(rect, 270 + angle, (360 - angle), true, bgPaint);
    }

    public void setProgress(long progress, long total) {
        // Clearing the task switches onDraw to the manual progress and total.
        this.videoInfo = null;
        this.progress = progress;
        this.total = total;
        invalidate();
    }
}
