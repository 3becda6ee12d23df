/*
 * Mutable carrier for one camera frame: raw bytes, rotation, preview size, orientation and an
 * optional bitmap. Its fields are public, so the getters and setters are a convenience and not the
 * only way to read or change state.
 */
package face.detect;

import android.graphics.Bitmap;
import android.util.Size;

public class DetectFrame {

    public byte[] data;

    public int rotation;

    public Size previewSize;

    public int orientation ;

    public Bitmap bitmap ;

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public byte[] getData() {
        return data;
    }

    public int getRotation() {
        return rotation;
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    public void setPreviewSize(Size previewSize) {
        this.previewSize = previewSize;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
