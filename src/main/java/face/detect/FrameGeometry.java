/*
 * Geometry FaceDetectWorker needs per frame: format and previewRect set the expected buffer size
 * and the YUV-to-JPEG conversion, transform is applied to the decoded bitmap, and cropRect is only
 * passed through to the listener.
 */
package face.detect;

import android.graphics.Matrix;
import android.graphics.Rect;

public class FrameGeometry {
    public int format ;

    public Rect previewRect ;

    public Rect cropRect ;

    public Matrix transform;

    public void setFormat(int format) {
        this.format = format;
    }

    public void setPreviewRect(Rect previewRect) {
        this.previewRect = previewRect;
    }

    public int getFormat() {
        return format;
    }

    public Rect getPreviewRect() {
        return previewRect;
    }

    public Rect getCropRect() {
        return cropRect;
    }

    public Matrix getTransform() {
        return transform;
    }

    public void setCropRect(Rect cropRect) {
        this.cropRect = cropRect;
    }

    public void setTransform(Matrix transform) {
        this.transform = transform;
    }
}
