package face.sdk.core.camera;

import android.hardware.Camera;
import android.view.View;

import com.elnoren.facedetection.widget.AspectRatio;

import java.util.Set;

/**
 * A camera behind the face camera view: it opens the camera facing the given way, shows its preview
 * on the preview surface at the chosen aspect ratio, and reports to the view through CameraCallbacks.
 */
public abstract class CameraApi {

    /** What the camera tells the view. */
    public interface CameraCallbacks {
        void onCameraOpened();

        void onCameraClosed();

        void onPreviewStarted();

        void onPreviewStopped();

        void onPreviewFrame(byte[] data);

        void onCameraStopped();

        void onError(Exception ex);

        void onPictureTaken(byte[] data);
    }

    protected final CameraCallbacks callback;
    protected final PreviewImpl preview;

    public CameraApi(CameraCallbacks callback, PreviewImpl preview) {
        this.callback = callback;
        this.preview = preview;
    }

    public View getView() {
        return preview.getView();
    }

    /** Opens the camera and starts its preview; false when no camera could be opened. */
    public abstract boolean start();

    public abstract void stop();

    /** Takes a picture; the JPEG data goes to onPictureTaken. */
    public abstract void takePicture();

    public abstract void release();

    public abstract boolean isCameraOpened();

    public abstract void setFacing(int facing);

    public abstract int getFacing();

    public abstract Set<AspectRatio> getSupportedAspectRatios();

    /** Returns true when the ratio changed. */
    public abstract boolean setAspectRatio(AspectRatio ratio);

    public abstract AspectRatio getAspectRatio();

    public abstract void setAutoFocus(boolean autoFocus);

    public abstract boolean getAutoFocus();

    public abstract void setFlash(int flash);

    public abstract int getFlash();

    public abstract void setDisplayOrientation(int displayOrientation);

    public abstract Camera getCamera();

    public abstract int getCameraDisplayOrientation();

    public abstract int getCameraRotation();

    public abstract void setEnablePreviewFrame(boolean enable);

    public abstract void setPreviewSize(Size2 size);

    public abstract void setPictureSize(Size2 size);

    public abstract void setPictureAutoRotate(boolean enable);
}
