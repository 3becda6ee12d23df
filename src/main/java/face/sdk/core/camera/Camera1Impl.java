/*
 * Drives the android.hardware.Camera API for the camera view. start picks a camera by facing,
 * opens it, applies the stored settings through applyParameters and starts the preview once the
 * preview surface is attached; stop and release close it again, and every step reports through
 * callback. Most setters only store a value that the next applyParameters call uses, while
 * setFacing and setAspectRatio reapply at once when a camera is open. cameraInfo holds the chosen
 * camera's facing and sensor orientation and feeds both rotation formulas.
 */
package face.sdk.core.camera;

import android.hardware.Camera;

import com.elnoren.facedetection.widget.AspectRatio;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The camera view's camera on the android.hardware.Camera API: opens the camera of the chosen facing,
 * picks the preview size of the aspect ratio (or the size asked for), passes preview frames on when
 * enabled, and turns the picture for the display orientation.
 */
public class Camera1Impl extends CameraApi {

    /**
     * Codes accepted by setFlash; toFlashMode maps them to Camera flash modes and any other value
     * to off.
     */
    private static final int FLASH_OFF = 0;
    private static final int FLASH_ON = 1;
    private static final int FLASH_TORCH = 2;
    private static final int FLASH_AUTO = 3;
    private static final int FLASH_RED_EYE = 4;

    private Camera camera;
    /**
     * -1 means no camera was chosen, which makes start return false.
     */
    private int cameraId = -1;
    private final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    private int facing;
    private AspectRatio aspectRatio = DefaultRatios.DEFAULT_ASPECT_RATIO;
    private boolean autoFocus;
    private int flash;
    private int displayOrientation;
    private boolean enablePreviewFrame;
    private boolean pictureAutoRotate;
    private Size2 previewSize;
    private Size2 pictureSize;

    public Camera1Impl(CameraCallbacks callback, PreviewImpl preview) {
        super(callback, preview);
        // When the surface arrives or changes after start, the texture is reattached and the
        // preview restarted; with no open camera nothing happens.
        preview.setCallback(new PreviewImpl.Callback() {
            @Override
            public void onSurfaceChanged() {
                if (camera != null) {
                    setUpPreview();
                    startPreview();
                }
            }
        });
    }

    @Override
    public boolean start() {
        chooseCamera();
        // A device with no cameras leaves cameraId at -1.
        if (cameraId < 0) {
            return false;
        }
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            camera = null;
            callback.onError(e);
            return false;
        }
        if (camera == null) {
            return false;
        }
        applyParameters();
        callback.onCameraOpened();
        // If the surface is not ready yet, it is attached later by the surface callback set in the
        // constructor.
        if (preview.isReady()) {
            setUpPreview();
        }
        startPreview();
        return true;
    }

    private void chooseCamera() {
        cameraId = -1;
        int count = Camera.getNumberOfCameras();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            // Facing 1 asks for the front camera and any other value for the back; the first
            // camera with that facing wins.
            if (cameraInfo.facing == toCameraFacing(facing)) {
                cameraId = i;
                return;
            }
        }
        // With no match, camera 0 is used and its info reloaded, since cameraInfo still holds the
        // last camera the loop checked.
        if (count > 0) {
            cameraId = 0;
            Camera.getCameraInfo(0, cameraInfo);
        }
    }

    private static int toCameraFacing(int facing) {
        return facing == 1 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    private void applyParameters() {
        try {
            Camera.Parameters parameters = camera.getParameters();
            // A preview size set by setPreviewSize takes precedence; otherwise one is chosen for
            // the aspect ratio.
            Size2 size = previewSize != null ? previewSize : choosePreviewSize(parameters);
            if (size != null) {
                parameters.setPreviewSize(size.getWidth(), size.getHeight());
            }
            if (pictureSize != null) {
                parameters.setPictureSize(pictureSize.getWidth(), pictureSize.getHeight());
            }
            if (pictureAutoRotate) {
                parameters.setRotation(getCameraRotation());
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous picture focus is set only when asked for and supported; otherwise the
            // focus mode is left unchanged.
            if (autoFocus && focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            List<String> flashModes = parameters.getSupportedFlashModes();
            String flashMode = toFlashMode(flash);
            if (flashModes != null && flashModes.contains(flashMode)) {
                parameters.setFlashMode(flashMode);
            }
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            callback.onError(e);
        }
        camera.setDisplayOrientation(getCameraDisplayOrientation());
    }

    private Size2 choosePreviewSize(Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null) {
            return null;
        }
        Size2 best = null;
        for (Camera.Size s : sizes) {
            Size2 size = new Size2(s.width, s.height);
            // Keeps the largest matching size by Size2.compareTo; if no size matches the ratio,
            // the first supported size is used.
            if (aspectRatio.matches(size) && (best == null || size.compareTo(best) > 0)) {
                best = size;
            }
        }
        if (best == null && !sizes.isEmpty()) {
            best = new Size2(sizes.get(0).width, sizes.get(0).height);
        }
        return best;
    }

    private static String toFlashMode(int flash) {
        switch (flash) {
            case FLASH_ON:
                return Camera.Parameters.FLASH_MODE_ON;
            case FLASH_TORCH:
                return Camera.Parameters.FLASH_MODE_TORCH;
            case FLASH_AUTO:
                return Camera.Parameters.FLASH_MODE_AUTO;
            case FLASH_RED_EYE:
                return Camera.Parameters.FLASH_MODE_RED_EYE;
            case FLASH_OFF:
            default:
                return Camera.Parameters.FLASH_MODE_OFF;
        }
    }

    private void setUpPreview() {
        try {
            camera.setPreviewTexture(preview.getSurfaceTexture());
        } catch (IOException e) {
            callback.onError(e);
        }
    }

    private void startPreview() {
        if (camera == null) {
            return;
        }
        if (enablePreviewFrame) {
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    callback.onPreviewFrame(data);
                }
            });
        }
        try {
            camera.startPreview();
            callback.onPreviewStarted();
        } catch (RuntimeException e) {
            callback.onError(e);
        }
    }

    @Override
    public void stop() {
        if (camera != null) {
            // The frame callback is cleared first, so no frame arrives while the preview stops and
            // the camera is released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            callback.onPreviewStopped();
        }
        releaseCamera();
        callback.onCameraStopped();
    }

    @Override
    public void takePicture() {
        if (camera == null) {
            return;
        }
        // The Camera API stops the preview when it takes a picture, so the preview is restarted
        // here unless the camera was released in the meantime.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                callback.onPictureTaken(data);
                if (camera != null) {
                    camera.startPreview();
                }
            }
        });
    }

    @Override
    public void release() {
        releaseCamera();
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
            callback.onCameraClosed();
        }
    }

    @Override
    public boolean isCameraOpened() {
        return camera != null;
    }

    @Override
    public void setFacing(int facing) {
        if (this.facing == facing) {
            return;
        }
        this.facing = facing;
        if (isCameraOpened()) {
            // The camera is closed and reopened because an open Camera object is bound to one
            // device.
            stop();
            start();
        }
    }

    @Override
    public int getFacing() {
        return facing;
    }

    @Override
    public Set<AspectRatio> getSupportedAspectRatios() {
        Set<AspectRatio> ratios = new HashSet<>();
        if (camera != null) {
            List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
            if (sizes != null) {
                for (Camera.Size s : sizes) {
                    ratios.add(AspectRatio.of(s.width, s.height));
                }
            }
        }
        return ratios;
    }

    @Override
    public boolean setAspectRatio(AspectRatio ratio) {
        // Null or an unchanged ratio returns false and leaves the preview alone. Otherwise the
        // preview is stopped, the parameters reapplied and the preview restarted, though a size
        // fixed by setPreviewSize still wins over the ratio.
        if (ratio == null || ratio.equals(aspectRatio)) {
            return false;
        }
        aspectRatio = ratio;
        if (isCameraOpened()) {
            camera.stopPreview();
            applyParameters();
            startPreview();
        }
        return true;
    }

    @Override
    public AspectRatio getAspectRatio() {
        return aspectRatio;
    }

    @Override
    public void setAutoFocus(boolean autoFocus) {
        // Stored only; takes effect at the next applyParameters, called from start or
        // setAspectRatio.
        this.autoFocus = autoFocus;
    }

    @Override
    public boolean getAutoFocus() {
        return autoFocus;
    }

    @Override
    public void setFlash(int flash) {
        // Also stored only until the next applyParameters call.
        this.flash = flash;
    }

    @Override
    public int getFlash() {
        return flash;
    }

    @Override
    public void setDisplayOrientation(int displayOrientation) {
        this.displayOrientation = displayOrientation;
        preview.setDisplayOrientation(displayOrientation);
        if (camera != null) {
            camera.setDisplayOrientation(getCameraDisplayOrientation());
        }
    }

    @Override
    public Camera getCamera() {
        return camera;
    }

    /** The rotation to show the preview upright on the display (mirrored for the front camera). */
    @Override
    public int getCameraDisplayOrientation() {
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // For the front camera the sum is mirrored: orientation 270 with display 90 gives (360
            // - 0) % 360 = 0. For the back camera, orientation 90 with display 0 gives 90.
            return (360 - (cameraInfo.orientation + displayOrientation) % 360) % 360;
        }
        return (cameraInfo.orientation - displayOrientation + 360) % 360;
    }

    /** The rotation of the taken picture relative to the display. */
    @Override
    public int getCameraRotation() {
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front: orientation 270 with display 90 gives 0. The back camera in landscape adds
            // 180, so orientation 90 with display 90 gives (90 + 90 + 180) % 360 = 0; in portrait,
            // display 0 gives 90.
            return (cameraInfo.orientation + displayOrientation) % 360;
        }
        boolean landscape = displayOrientation == 90 || displayOrientation == 270;
        return (cameraInfo.orientation + displayOrientation + (landscape ? 180 : 0)) % 360;
    }

    @Override
    public void setEnablePreviewFrame(boolean enable) {
        // Read when the preview starts, so a change shows after the next start or aspect ratio
        // change.
        this.enablePreviewFrame = enable;
    }

    @Override
    public void setPreviewSize(Size2 size) {
        this.previewSize = size;
    }

    @Override
    public void setPictureSize(Size2 size) {
        this.pictureSize = size;
    }

    @Override
    public void setPictureAutoRotate(boolean enable) {
        this.pictureAutoRotate = enable;
    }
}
