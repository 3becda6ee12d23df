package face.sdk.core.camera;

import android.graphics.SurfaceTexture;
import android.view.View;

/**
 * The surface the camera draws its preview on, and the view that shows it.
 */
public abstract class PreviewImpl {

    /** Told when the preview surface is there or changed its size. */
    public interface Callback {
        void onSurfaceChanged();
    }

    private Callback callback;
    private int width;
    private int height;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void dispatchSurfaceChanged() {
        if (callback != null) {
            callback.onSurfaceChanged();
        }
    }

    public abstract View getView();

    public abstract SurfaceTexture getSurfaceTexture();

    public abstract void setDisplayOrientation(int displayOrientation);

    public abstract boolean isReady();

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
