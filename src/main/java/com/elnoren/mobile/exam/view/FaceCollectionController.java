/*
 * Keeps one shared controller that owns a floating camera window and passes the camera's errors,
 * preview frames and pictures to every registered listener. The camera callback feeds the three
 * notify methods, and each one loops over a concurrent map of listeners keyed by their lifecycle
 * owners. Owners that reach DESTROYED are skipped and then removed by an observer. show creates
 * the window on the first call and only resumes it after that. destroy detaches the callback,
 * closes the window and clears the singleton, so the next getInstance builds a fresh controller.
 */
package com.elnoren.mobile.exam.view;

import android.app.Activity;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.support.annotation.NonNull;

import com.elnoren.facedetection.widget.CameraView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FaceCollectionController implements LifecycleOwner {

    public interface CaptureListener {
        void onError(String msg);

        void onPicture(byte[] data, int pictureRotation);

        void onPreviewFrame(byte[] data, Camera.Size size, int imageFormat, int previewRotation, boolean hFlip);
    }

    /**
     * Volatile, so the double-checked locking in getInstance never hands out a partly built
     * controller.
     */
    private volatile static FaceCollectionController instance;

    /**
     * The controller's own lifecycle: CREATED from construction until destroy marks it DESTROYED.
     */
    private LifecycleRegistry lifecycleRegistry;

    /**
     * A concurrent map, so an ON_DESTROY removal can happen while a notify loop is iterating
     * without throwing ConcurrentModificationException.
     */
    private Map<LifecycleOwner, CaptureListener> listeners;
    private FaceCollectionFloatWindow floatWindow;

    private CameraView.Callback cameraCallback = new CameraView.Callback() {
        @Override
        public void onError(Exception e) {
            notifyError(e.getMessage());
        }

        @Override
        public void onPreviewFrame(CameraView cameraView, byte[] data) {
            // If the camera is not open, size stays null and the format falls back to NV21 rather
            // than being read from the parameters.
            Camera camera;
            Camera.Size size = null;
            int format = ImageFormat.NV21;
            if ((camera = cameraView.getCamera()) != null) {
                format = camera.getParameters().getPreviewFormat();
                size = camera.getParameters().getPreviewSize();
            }
            // A facing value of 1 is reported to listeners as a horizontally flipped preview.
            notifyPreviewFrame(data, size, format, cameraView.getCameraDisplayOrientation(),
                    cameraView.getFacing() == 1);
        }

        @Override
        public void onPictureTaken2(CameraView cameraView, byte[] picture) {
            // The cast assumes the callback is only registered on the ExamCameraView from
            // FaceCollectionFloatWindow.
            notifyPicture(picture, ((ExamCameraView) cameraView).getPictureRotation());
        }
    };

    public static FaceCollectionController getInstance() {
        if (instance == null) {
            synchronized (FaceCollectionController.class) {
                if (instance == null) {
                    instance = new FaceCollectionController();
                }
            }
        }
        return instance;
    }

    private FaceCollectionController() {
        listeners = new ConcurrentHashMap<>();
        lifecycleRegistry = new LifecycleRegistry(this);
        lifecycleRegistry.markState(Lifecycle.State.CREATED);
    }

    /**
     * Hides the window but keeps the reference, so a later show calls resume and re-adds it with
     * its saved layout.
     */
    public void releaseWindow() {
        if (floatWindow != null)
            floatWindow.dismiss();
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    public void show(Activity activity, int screenOrientation) {
        // The window is built and added only once; later calls just resume it.
        if (floatWindow == null) {
            floatWindow = new FaceCollectionFloatWindow(activity);
            floatWindow.getCameraView().addCallback(cameraCallback);
            floatWindow.show(true, screenOrientation);
        }
        floatWindow.resume();
    }

    public void switchFacing(int facing) {
        if (floatWindow != null) {
            floatWindow.switchFacing(facing);
        }
    }

    public void addListener(LifecycleOwner owner, CaptureListener captureListener) {
        // Null owners, owners already destroyed and duplicates are ignored, so an owner's first
        // listener stays until it is removed.
        if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED
                || listeners.containsKey(owner))
            return;

        // Drop the listener automatically once its owner is destroyed
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    listeners.remove(source);
                    source.getLifecycle().removeObserver(this);
                }
            }
        });
        listeners.put(owner, captureListener);
    }

    /**
     * Removes only the map entry; the lifecycle observer stays attached until ON_DESTROY.
     */
    public void removeListener(LifecycleOwner that) {
        listeners.remove(that);
    }

    private void notifyError(String msg) {
        // The try wraps the whole loop, so an exception from one listener stops delivery to every
        // listener after it.
        try {
            for (Map.Entry<LifecycleOwner, CaptureListener> entry : listeners.entrySet()) {
                LifecycleOwner owner = entry.getKey();
                CaptureListener listener = entry.getValue();
                if (listener == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED)
                    continue;
                listener.onError(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyPicture(byte[] data, int pictureRotation) {
        try {
            for (Map.Entry<LifecycleOwner, CaptureListener> entry : listeners.entrySet()) {
                LifecycleOwner owner = entry.getKey();
                CaptureListener listener = entry.getValue();
                if (listener == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED)
                    continue;
                listener.onPicture(data, pictureRotation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyPreviewFrame(byte[] data, Camera.Size size, int imageFormat, int previewRotation, boolean hFlip) {
        try {
            for (Map.Entry<LifecycleOwner, CaptureListener> entry : listeners.entrySet()) {
                LifecycleOwner owner = entry.getKey();
                CaptureListener listener = entry.getValue();
                if (listener == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED)
                    continue;
                listener.onPreviewFrame(data, size, imageFormat, previewRotation, hFlip);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void destroy() {
        // Marked DESTROYED before the teardown.
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
        listeners.clear();
        if (floatWindow != null) {
            // The callback is removed before close, so the camera cannot deliver frames into a
            // controller that is shutting down.
            floatWindow.getCameraView().removeCallback(cameraCallback);
            floatWindow.close();
            floatWindow = null;
        }
        // Clears the singleton so getInstance creates a new controller with an empty map.
        instance = null;
    }
}
