/*
 * Carries one preview frame and its metadata from the camera callback to the detection task: the
 * raw bytes, the preview width, height and format, the display rotation, the view-to-detection
 * scale ratio and a mirror flag. The setters store values as given. clearData drops only the byte
 * array reference and leaves the other fields at their last values.
 */
package face.detect.camera;

public class FrameParams {
    public int width;
    public int height;
    public byte[] data;
    public int format;
    public int rotation;
    public float ratio;
    public boolean mirrored;

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public boolean isMirrored() {
        return mirrored;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return this.data;
    }

    public void clearData() {
        this.data = null;
    }

    public int getRotation() {
        return rotation;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public int getFormat() {
        return format;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
}
