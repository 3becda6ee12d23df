/* Stand-in for the screen capture of the hyphenate conference SDK (com.superrtc, proprietary, not served):
   only the members the app calls. It captures the screen through MediaProjection and hands each frame as a bitmap. */
package com.superrtc.mediamanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.util.DisplayMetrics;

import java.nio.ByteBuffer;

public class ScreenCaptureManager {

    /** Request code of the capture permission; its result goes to start. */
    public static final int REQUEST_CODE = 1000;

    public enum State {
        IDLE, READY, RUNNING
    }

    public interface ScreenCaptureCallback {
        void onBitmap(Bitmap bitmap);
    }

    private static ScreenCaptureManager instance;

    public State state = State.IDLE;
    private Activity activity;
    private ScreenCaptureCallback callback;
    private MediaProjection projection;
    private VirtualDisplay display;
    private ImageReader reader;

    public static synchronized ScreenCaptureManager getInstance() {
        if (instance == null) {
            instance = new ScreenCaptureManager();
        }
        return instance;
    }

    /** Asks the user to allow the capture; the activity passes the answer to start. */
    public void init(Activity activity) {
        this.activity = activity;
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        activity.startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE);
        state = State.READY;
    }

    public void setScreenCaptureCallback(ScreenCaptureCallback callback) {
        this.callback = callback;
    }

    public void start(int resultCode, Intent data) {
        if (activity == null || state == State.RUNNING) {
            return;
        }
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        projection = manager.getMediaProjection(resultCode, data);
        if (projection == null) {
            state = State.IDLE;
            return;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        final int width = metrics.widthPixels;
        final int height = metrics.heightPixels;
        reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        reader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader r) {
                Image image = r.acquireLatestImage();
                if (image == null) {
                    return;
                }
                Image.Plane plane = image.getPlanes()[0];
                ByteBuffer buffer = plane.getBuffer();
                int rowPixels = plane.getRowStride() / plane.getPixelStride();
                Bitmap bitmap = Bitmap.createBitmap(rowPixels, height, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(buffer);
                image.close();
                if (callback != null) {
                    callback.onBitmap(Bitmap.createBitmap(bitmap, 0, 0, width, height));
                }
            }
        }, null);
        display = projection.createVirtualDisplay("screen_capture", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, null);
        state = State.RUNNING;
    }

    public void stop() {
        if (display != null) {
            display.release();
            display = null;
        }
        if (reader != null) {
            reader.close();
            reader = null;
        }
        if (projection != null) {
            projection.stop();
            projection = null;
        }
        state = State.IDLE;
    }
}
