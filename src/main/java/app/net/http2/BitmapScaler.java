package app.net.http2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * Scales bitmaps to a given width or height, keeping the aspect ratio, and optionally turns them.
 */
public class BitmapScaler {

    /** The width scaled to size; the height follows. */
    public static Bitmap scaleByWidth(Bitmap bitmap, int size) {
        return scaleByWidth(bitmap, size, 0);
    }

    public static Bitmap scaleByWidth(Bitmap bitmap, int size, int degree) {
        return transform(bitmap, (float) size / bitmap.getWidth(), degree);
    }

    /** The height scaled to size; the width follows. */
    public static Bitmap scaleByHeight(Bitmap bitmap, int size) {
        return scaleByHeight(bitmap, size, 0);
    }

    public static Bitmap scaleByHeight(Bitmap bitmap, int size, int degree) {
        return transform(bitmap, (float) size / bitmap.getHeight(), degree);
    }

    public static Bitmap scaleToWidth(Bitmap bitmap, int width) {
        return scaleByWidth(bitmap, width, 0);
    }

    public static Bitmap scaleToHeight(Bitmap bitmap, int height) {
        return scaleByHeight(bitmap, height, 0);
    }

    /** Width and height of the image file, read without decoding it. */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    private static Bitmap transform(Bitmap bitmap, float scale, int degree) {
        if (bitmap == null || scale <= 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        if (degree != 0) {
            matrix.postRotate(degree);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
