/*
 * Runs a capture screen on the android.hardware.Camera API. doInitView must be called first: it
 * builds the SurfaceView whose callbacks open the camera once the surface exists and release it
 * when the surface goes. A tap on the shutter ends a running recording, starts one in video-only
 * mode, or else takes a photo, while a long press starts recording unless only photos are allowed.
 * The recorder field is the recording state. Results go to the JCameraListener and failures to the
 * ErrorListener, and both are optional.
 */
package com.elnoren.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elnoren.camera.listener.ErrorListener;
import com.elnoren.camera.listener.JCameraListener;

import java.io.File;

/**
 * The capture screen's camera: a live preview with a shutter button (tap: photo, hold: video,
 * as the features allow) and a close button. Photos go to the JCameraListener as bitmaps, videos
 * as files in the save path; camera failures go to the ErrorListener.
 */
public class JCameraView extends FrameLayout implements SurfaceHolder.Callback {

    /** Features: photos only, videos only, or both (the capture result types 257, 258, 259). */
    public static final int BUTTON_STATE_ONLY_CAPTURE = 257;
    public static final int BUTTON_STATE_ONLY_RECORDER = 258;
    public static final int BUTTON_STATE_BOTH = 259;

    /**
     * The views are created in doInitView and are null before it runs.
     */
    public SurfaceView surfaceView;
    public ImageView photoView;
    public Button captureButton;
    public Button closeButton;
    /**
     * Non-null only between a successful open and releaseCamera; openCamera returns early while it
     * is set, so the camera is not opened twice.
     */
    public Camera camera;
    /**
     * Non-null while a recording runs; the shutter tap checks it to choose between ending a
     * recording and starting a capture.
     */
    public MediaRecorder recorder;
    public ErrorListener errorListener;
    public JCameraListener cameraListener;
    public String saveVideoPath;
    public String videoPath;
    /**
     * One of the BUTTON_STATE values, BUTTON_STATE_BOTH unless setFeatures is given a non-zero
     * value.
     */
    public int features = BUTTON_STATE_BOTH;
    public int captureType;
    public int recordType;
    public int cameraId;
    public boolean showEditButton = true;
    public int maxPreviewWidth;
    public int mediaQuality;
    public int requestCodeEdit;
    public int maxImage;
    public int duration;
    public boolean shouldStopVideo = true;
    /**
     * Whether the preview surface exists, so onResume opens the camera only when there is a
     * surface to attach it to.
     */
    public boolean previewReady;

    public JCameraView(Context context) {
        this(context, null);
    }

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Builds the preview and the buttons. */
    public void doInitView() {
        // Earlier children are removed, so a second call rebuilds the view instead of stacking
        // another preview.
        removeAllViews();
        setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(getContext());
        // The camera opens in surfaceCreated, once the surface exists.
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        photoView = new ImageView(getContext());
        photoView.setVisibility(GONE);
        addView(photoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        captureButton = new Button(getContext());
        captureButton.setText("●");
        addView(captureButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        closeButton = new Button(getContext());
        closeButton.setText("×");
        addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.START));
        captureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while recording ends the recording, whatever the features.
                if (recorder != null) {
                    finishRecording();
                } else if (features == BUTTON_STATE_ONLY_RECORDER) {
                    startRecording();
                } else {
                    takePicture();
                }
            }
        });
        captureButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // In photo-only mode the long press is consumed, so no click follows, and only the
                // error listener is told.
                if (features == BUTTON_STATE_ONLY_CAPTURE) {
                    if (errorListener != null) {
                        errorListener.singerOptartionToast();
                    }
                    return true;
                }
                startRecording();
                return true;
            }
        });
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A running recording is stopped and dropped before quitting; the camera itself is
                // released by onPause or surfaceDestroyed.
                stopVideo();
                if (cameraListener != null) {
                    cameraListener.quit();
                }
            }
        });
    }

    public void setSaveVideoPath(String saveVideoPath) {
        this.saveVideoPath = saveVideoPath;
    }

    public void setFeatures(int features) {
        // A value of 0 is ignored and the current features stay.
        if (features != 0) {
            this.features = features;
        }
    }

    public void setCaptureType(int captureType) {
        this.captureType = captureType;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public void setShowEditButton(boolean showEditButton) {
        this.showEditButton = showEditButton;
    }

    public void setMaxPreviewWith(int maxPreviewWidth) {
        this.maxPreviewWidth = maxPreviewWidth;
    }

    /** Video bit rate. */
    public void setMediaQuality(int mediaQuality) {
        this.mediaQuality = mediaQuality;
    }

    public void setShowMode(int requestCodeEdit, int maxImage) {
        this.requestCodeEdit = requestCodeEdit;
        this.maxImage = maxImage;
    }

    /** Longest recording, in milliseconds. */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setShouldStopVideo(boolean shouldStopVideo) {
        this.shouldStopVideo = shouldStopVideo;
    }

    public void setErrorLisenter(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setJCameraLisenter(JCameraListener cameraListener) {
        this.cameraListener = cameraListener;
    }

    /** Shows a taken (or edited) picture over the preview; show=false goes back to the preview. */
    public void setBitmap(Bitmap bitmap, boolean show) {
        photoView.setImageBitmap(bitmap);
        photoView.setVisibility(show ? VISIBLE : GONE);
    }

    public void onResume() {
        // When the surface outlives the pause, no surfaceCreated follows, so the camera is
        // reopened here; otherwise surfaceCreated opens it.
        if (previewReady) {
            openCamera(surfaceView.getHolder());
        }
    }

    public void onPause() {
        // The recording is stopped before the camera is released, because the recorder is using
        // the unlocked camera.
        stopVideo();
        releaseCamera();
    }

    /** Stops a running recording without reporting it. */
    public void stopVideo() {
        if (recorder != null) {
            // MediaRecorder.stop throws a RuntimeException when no valid data was recorded; the
            // recorder is released and cleared either way.
            try {
                recorder.stop();
            } catch (RuntimeException ignored) {
                // stopped before any frame was written
            }
            recorder.release();
            recorder = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        previewReady = true;
        openCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        previewReady = false;
        releaseCamera();
    }

    private void openCamera(SurfaceHolder holder) {
        if (camera != null) {
            return;
        }
        try {
            // Opening, attaching and starting the preview share one try: any failure releases what
            // was opened and reports onError, which leaves camera null so a later resume can try
            // again.
            camera = Camera.open(cameraId);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            releaseCamera();
            if (errorListener != null) {
                errorListener.onError();
            }
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The preview is stopped before release, and camera is set to null so openCamera can
            // open it again.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void takePicture() {
        if (camera == null) {
            return;
        }
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                // The callback gets the JPEG bytes; they are decoded to a bitmap, shown over the
                // preview and passed to the listener.
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                setBitmap(bitmap, true);
                if (cameraListener != null) {
                    cameraListener.captureSuccess(bitmap);
                }
            }
        });
    }

    private void startRecording() {
        // Without a camera, or with a recording already running, nothing is started.
        if (camera == null || recorder != null) {
            return;
        }
        // When the listener reports no audio permission, the recording is not started; with no
        // listener the check is skipped.
        if (cameraListener != null && !cameraListener.hasAudioPermission()) {
            if (errorListener != null) {
                errorListener.AudioPermissionError(null);
            }
            return;
        }
        // The file goes to the save path, or to the app's cache directory when none was set, and
        // is named after the current time in milliseconds.
        File dir = new File(saveVideoPath == null ? getContext().getCacheDir().getPath() : saveVideoPath);
        dir.mkdirs();
        videoPath = new File(dir, "video_" + System.currentTimeMillis() + ".mp4").getPath();
        // The camera must be unlocked before MediaRecorder.setCamera can use it; it is locked
        // again when the recording ends or fails.
        camera.unlock();
        recorder = new MediaRecorder();
        recorder.setCamera(camera);
        // The sources are set before setProfile, which takes the format, encoders and size from
        // the camera's high-quality profile; the bit rate and duration set afterwards override it.
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setProfile(CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH));
        if (mediaQuality > 0) {
            recorder.setVideoEncodingBitRate(mediaQuality);
        }
        if (duration > 0) {
            recorder.setMaxDuration(duration);
        }
        recorder.setOutputFile(videoPath);
        recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
        try {
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // On failure the recorder is released and cleared, the camera is locked back for this
            // process, and the error is reported.
            stopVideo();
            camera.lock();
            if (errorListener != null) {
                errorListener.onError();
            }
        }
    }

    private void finishRecording() {
        if (shouldStopVideo) {
            stopVideo();
        }
        if (camera != null) {
            camera.lock();
        }
        // A frame of the saved video serves as its preview image; if reading fails, null is
        // reported together with the path.
        Bitmap firstFrame = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            firstFrame = retriever.getFrameAtTime();
            retriever.release();
        } catch (Exception ignored) {
            // no frame could be read
        }
        if (cameraListener != null) {
            cameraListener.recordSuccess(videoPath, firstFrame);
        }
    }
}
