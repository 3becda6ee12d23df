/*
 * An immutable pixel size used as a value. Equality and hash use both dimensions, while the
 * natural order uses area, so two unequal sizes of the same area compare as 0.
 */
package face.sdk.core.camera;

/**
 * A width and height in pixels (a preview or picture size of the camera).
 */
public class Size2 implements Comparable<Size2> {

    private final int width;
    private final int height;

    public Size2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Size2)) {
            return false;
        }
        Size2 size = (Size2) o;
        return width == size.width && height == size.height;
    }

    @Override
    public int hashCode() {
        // Swaps the two halves of width's bits before the XOR, so 640x480 and 480x640 get
        // different hashes.
        return height ^ ((width << (Integer.SIZE / 2)) | (width >>> (Integer.SIZE / 2)));
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }

    /** Orders by area. */
    @Override
    public int compareTo(Size2 another) {
        // Multiplying as long keeps large areas from overflowing int.
        return Long.compare((long) width * height, (long) another.width * another.height);
    }
}
