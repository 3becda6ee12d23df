package com.elnoren.mobile.course.screenRecorder;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;

import java.io.File;

import app.screenrecord.ScreenMetrics;
import app.screenrecord.ScreenRecordManager;

/**
 * The bound service that records the screen (and the microphone) to an mp4 through the platform's screen capture
 * (MediaProjection mirrored onto a MediaRecorder surface). It tells ScreenRecordManager when recording starts (and
 * the name being recorded), fails, or stops with the file's path.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenRecordService extends Service {
    private final IBinder binder = new RecordBinder();
    private MediaProjection mediaProjection;
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;
    private boolean recording;
    private String recordName = "";
    private String recordPath;

    public class RecordBinder extends Binder {
        public ScreenRecordService getService() {
            return ScreenRecordService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void initRecorder() {
        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
        }
    }

    public void setMediaProjection(int resultCode, Intent data) {
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        mediaProjection = manager == null ? null : manager.getMediaProjection(resultCode, data);
    }

    /** True once the capture was granted, so a new recording needs no new permission. */
    public boolean isPrepared() {
        return mediaProjection != null;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecordName(String recordName) {
        this.recordName = recordName == null ? "" : recordName;
    }

    public String getRecordName() {
        return recordName;
    }

    public void startRecord() {
        if (mediaProjection == null || recording) {
            return;
        }
        initRecorder();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = ScreenMetrics.getScreenWidth() > 0 ? ScreenMetrics.getScreenWidth() : metrics.widthPixels;
        int height = ScreenMetrics.getScreenHeight() > 0 ? ScreenMetrics.getScreenHeight() : metrics.heightPixels;
        int dpi = ScreenMetrics.getScreenDensity() > 0 ? ScreenMetrics.getScreenDensity() : metrics.densityDpi;
        File dir = getExternalFilesDir("screenrecord");
        if (dir == null) {
            dir = new File(getFilesDir(), "screenrecord");
        }
        dir.mkdirs();
        recordPath = new File(dir, System.currentTimeMillis() + ".mp4").getPath();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setOutputFile(recordPath);
            mediaRecorder.setVideoSize(width, height);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setVideoEncodingBitRate(5 * 1024 * 1024);
            mediaRecorder.setVideoFrameRate(30);
            mediaRecorder.prepare();
            virtualDisplay = mediaProjection.createVirtualDisplay("screenrecord", width, height, dpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
            mediaRecorder.start();
        } catch (Exception e) {
            releaseRecorder();
            ScreenRecordManager.getInstance().notifyError("录屏启动失败");
            return;
        }
        recording = true;
        ScreenRecordManager.getInstance().notifyStarted();
        ScreenRecordManager.getInstance().notifyPptChanged(recordName);
    }

    public void stopRecord() {
        if (!recording) {
            return;
        }
        recording = false;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException ignore) {
            // nothing was captured: the file is empty
        }
        releaseRecorder();
        ScreenRecordManager.getInstance().notifyProgress(recordPath);
    }

    private void releaseRecorder() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    @Override
    public void onDestroy() {
        stopRecord();
        releaseRecorder();
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        super.onDestroy();
    }
}
