/*
 * Stand-in for BoofCV (org.boofcv, not served for Android here): an 8-bit grey image.
 */
package boofcv.struct.image;

public class GrayU8 {

    public int width;
    public int height;
    public byte[] data;

    public GrayU8(int width, int height) {
        this.width = width;
        this.height = height;
        this.data = new byte[width * height];
    }
}
