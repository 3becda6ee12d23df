/*
 * Converts an NV21 preview frame to a Bitmap by compressing it to JPEG at quality 90 and decoding
 * that JPEG, then rotating and, for the front camera, mirroring it in one matrix pass.
 */
package base.core.face.liveness.convert;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;

/**
 * Turns a camera preview frame (NV21) into an upright picture: decoded, turned by the camera's
 * rotation and mirrored for the front camera.
 */
public final class FrameConverter {

    private FrameConverter() {
    }

    public static Bitmap toBitmap(byte[] nv21, int width, int height, int rotation, boolean frontCamera) {
        YuvImage image = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!image.compressToJpeg(new Rect(0, 0, width, height), 90, out)) {
            return null;
        }
        byte[] jpeg = out.toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // With no rotation and the back camera the decoded bitmap is already upright, so no copy
        // is made.
        if (bitmap == null || (rotation == 0 && !frontCamera)) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        if (frontCamera) {
            // Scaling x by -1 after the rotation mirrors the turned picture left to right.
            matrix.postScale(-1, 1);
        }
        Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can hand back the source itself, so only a distinct source is recycled.
        if (turned != bitmap) {
            bitmap.recycle();
        }
        return turned;
    }
}
