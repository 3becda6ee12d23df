package app.net.http2;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.File;

/**
 * Saving and scaling bitmaps.
 */
public class BitmapUtils {

    /** Saves as JPEG (PNG for a path ending in .png); false when it fails. */
    public static boolean saveBitmap(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            return false;
        }
        Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        return FileUtils2.saveBitmapToFile(bitmap, file, format, 90);
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        return path != null && saveBitmap(bitmap, new File(path));
    }

    public static boolean save(Bitmap bitmap, String path) {
        return saveBitmap(bitmap, path);
    }

    public static Bitmap scale(Bitmap bitmap, float scale) {
        if (bitmap == null || scale <= 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The face rectangles the face engine found in a scaled frame, scaled by ratio back to the size of
     * the picture shown.
     */
    public static android.graphics.RectF[] toRects(java.util.List<com.reconova.java.model.RwFaceRect> faces, float ratio) {
        if (faces == null) {
            return new android.graphics.RectF[0];
        }
        android.graphics.RectF[] rects = new android.graphics.RectF[faces.size()];
        for (int i = 0; i < rects.length; i++) {
            com.reconova.java.model.RwFaceRect face = faces.get(i);
            rects[i] = new android.graphics.RectF(face.left * ratio, face.top * ratio, face.right * ratio, face.bottom * ratio);
        }
        return rects;
    }
}
