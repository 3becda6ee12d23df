/*
 * Stand-in for BoofCV's Android image conversion: a bitmap to an 8-bit grey image (luminance).
 */
package boofcv.android;

import android.graphics.Bitmap;

import boofcv.struct.image.GrayU8;

public class ConvertBitmap {

    /**
     * The storage argument is ignored in this stub, whereas BoofCV uses it as a reusable work
     * buffer.
     */
    public static GrayU8 bitmapToGray(Bitmap input, GrayU8 output, byte[] storage) {
        int width = input.getWidth();
        int height = input.getHeight();
        if (output == null || output.width != width || output.height != height) {
            output = new GrayU8(width, height);
        }
        int[] pixels = new int[width * height];
        input.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = (p >> 16) & 0xFF;
            int g = (p >> 8) & 0xFF;
            int b = p & 0xFF;
            output.data[i] = (byte) ((r * 299 + g * 587 + b * 114) / 1000);
        }
        return output;
    }
}
