/*
 * Adds a TextureView that fills the parent and keeps the stored size in step with its surface.
 * When the surface becomes available or is resized, it records the size, rebuilds the display
 * transform and tells the callback. When the surface is destroyed, the size drops to 0x0.
 * setDisplayOrientation rebuilds the transform from the stored size, so it can be called before or
 * after the surface exists. Readiness is simply whether the view currently has a surface texture.
 */
package face.sdk.core.camera;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

/**
 * A preview shown in a TextureView added to the camera view; it turns the picture for display
 * orientations 90 and 270.
 */
public class TextureViewPreview extends PreviewImpl {

    private final TextureView textureView;
    private int displayOrientation;

    public TextureViewPreview(Context context, ViewGroup parent) {
        textureView = new TextureView(context);
        parent.addView(textureView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                setSize(width, height);
                configureTransform();
                dispatchSurfaceChanged();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                setSize(width, height);
                configureTransform();
                dispatchSurfaceChanged();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the TextureView release the surface. The zero size keeps
                // configureTransform from building the quarter-turn mapping until a new surface
                // arrives.
                setSize(0, 0);
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    @Override
    public View getView() {
        return textureView;
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        return textureView.getSurfaceTexture();
    }

    @Override
    public void setDisplayOrientation(int displayOrientation) {
        this.displayOrientation = displayOrientation;
        configureTransform();
    }

    @Override
    public boolean isReady() {
        return textureView.getSurfaceTexture() != null;
    }

    /**
     * A fresh matrix is built on each call, so earlier turns never add up. Orientation 0, or any
     * value not handled below, leaves the identity.
     */
    private void configureTransform() {
        Matrix matrix = new Matrix();
        int width = getWidth();
        int height = getHeight();
        // For 90 and 270, each source corner (top-left, top-right, bottom-left, bottom-right) is
        // sent to a target point. With 90 on a 1080x1920 view, top-left goes to (0,1920) and
        // top-right goes to (0,0).
        if (displayOrientation % 180 == 90 && width > 0 && height > 0) {
            // Maps the corners of the view onto the corners turned by a quarter.
            matrix.setPolyToPoly(
                    new float[]{0.f, 0.f, width, 0.f, 0.f, height, width, height}, 0,
                    displayOrientation == 90
                            ? new float[]{0.f, height, 0.f, 0.f, width, height, width, 0.f}
                            : new float[]{width, 0.f, width, height, 0.f, 0.f, 0.f, height}, 0,
                    4);
        } else if (displayOrientation == 180) {
            // A half-turn about the view's centre, e.g. (540, 960) on a 1080x1920 view.
            matrix.postRotate(180, width / 2f, height / 2f);
        }
        textureView.setTransform(matrix);
    }
}
