/*
 * Records the camera to an MP4 file in the app cache with MediaRecorder, sharing the Camera owned
 * by a CameraView. start builds a fresh MediaRecorder, unlocking the camera for it, then prepares
 * and starts; stop stops and releases it and relocks the camera. A failed start falls back to
 * stop, and a failed stop deletes the partial file and empties outputPath, which callers read
 * through getOutputPath. start and stop are synchronized on the recorder.
 */
package e.g.i.e.e.c;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.Surface;

import com.elnoren.facedetection.widget.CameraView;

import app.common.util.DeviceUtils;
import e.g.i.g.CameraSizeUtils;

import java.io.File;
import java.util.List;

public class VideoRecorder {
    /**
     * True only between a successful MediaRecorder.start and the next stop; guards the
     * MediaRecorder.stop call.
     */
    public boolean recording;
    public MediaRecorder mediaRecorder;
    public CameraView cameraView;
    /**
     * Empty until configure runs, and emptied again when stopping fails.
     */
    public String outputPath = "";
    /**
     * Wraps the preview SurfaceTexture for MediaRecorder and is released together with it.
     */
    private Surface previewSurface;

    public VideoRecorder(CameraView cameraView) {
        this.cameraView = cameraView;
    }

    private int getDisplayRotation() {
        int orientation = cameraView.getCameraDisplayOrientation();
        // 90 and 270 are swapped and other values pass through, e.g. a display orientation of 90
        // gives an orientation hint of 270.
        if (orientation == 90) {
            orientation = 270;
        } else if (orientation == 270) {
            orientation = 90;
        }

        return orientation;
    }

    private void configure() {
        Camera camera = cameraView.getCamera();
        Camera.Size optimalSize = CameraSizeUtils.getOptimalSize(
                camera.getParameters().getSupportedVideoSizes(),
                camera.getParameters().getSupportedPreviewSizes(),
                cameraView.getMeasuredHeight(),
                cameraView.getMeasuredWidth()
        );

        // With no suitable size found, 1280x720 is used.
        int width = optimalSize == null ? 1280 : optimalSize.width;
        int height = optimalSize == null ? 720 : optimalSize.height;

        // The Camera must be unlocked before MediaRecorder.setCamera and relocked after release;
        // releaseRecorder does the relock.
        camera.unlock();
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setCamera(camera);
        // MediaRecorder needs the source, then the output format, then size and encoder in this
        // order, or the calls throw.
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setVideoSize(width, height);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        if (DeviceUtils.isLowEndDevice()) {
            mediaRecorder.setVideoEncodingBitRate(400000);
        } else {
            mediaRecorder.setVideoEncodingBitRate(1600000);
        }
        previewSurface = new Surface(cameraView.getTextureView().getSurfaceTexture());
        mediaRecorder.setPreviewDisplay(previewSurface);
        mediaRecorder.setOrientationHint(getDisplayRotation());

        final Context context = cameraView.getContext().getApplicationContext();
        File dir;
        // Falls back to internal cache when external storage is unavailable.
        if (context.getExternalCacheDir() != null) {
            dir = new File(context.getExternalCacheDir(), "face_detect");
        } else {
            dir = new File(context.getCacheDir(), "face_detect");
        }

        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A millisecond timestamp name gives each start its own file.
        File outputFile = new File(dir, System.currentTimeMillis() + ".mp4");
        outputPath = outputFile.getAbsolutePath();
        mediaRecorder.setOutputFile(outputPath);
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            try {
                // reset then release frees the recorder; the camera is then relocked so CameraView
                // can use it again.
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
                if (cameraView.getCamera() != null) {
                    cameraView.getCamera().lock();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The surface is released even if releasing the recorder threw.
            if (previewSurface != null) {
                previewSurface.release();
                previewSurface = null;
            }
        }
    }

    private int pickFrameRate(List<int[]> fpsRanges) {
        if (fpsRanges == null || fpsRanges.isEmpty()) {
            return 30;
        }

        for (int[] range : fpsRanges) {
            if (range != null && range.length > 0 && range[0] > 20 * 1000) {
                return range[0] / 1000;
            }
        }

        return 30;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public synchronized void start() {
        try {
            configure();
            // prepare must come before start; any failure goes to stop, which skips
            // MediaRecorder.stop since recording is still false but still releases and relocks.
            mediaRecorder.prepare();
            mediaRecorder.start();
            recording = true;
        } catch (Exception e) {
            e.printStackTrace();
            stop();
        }
    }

    public synchronized void stop() {
        if (mediaRecorder != null) {
            try {
                if (recording) {
                    // MediaRecorder.stop throws when no valid data was recorded, such as stopping
                    // right after start; the file is then deleted.
                    mediaRecorder.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
                new File(outputPath).delete();
                outputPath = "";
            }
            finally {
                // Runs in every case, so the camera is relocked even when stopping failed.
                releaseRecorder();
                recording = false;
            }
        }
    }
}
