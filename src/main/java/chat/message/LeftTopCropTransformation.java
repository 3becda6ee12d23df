/*
 * Glide transformation that scales a bitmap uniformly until it covers the output size. The scaled
 * image is drawn at the origin, so it stays anchored top-left and any overflow on the right or
 * bottom is cropped. Every instance is equal and gives the same cache key, so one cached result
 * serves all of them.
 */
package chat.message;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LeftTopCropTransformation extends BitmapTransformation {
    public static final String ID = "com.elnoren.mobile.chat.LeftTopCrop";
    public static final byte[] ID_BYTES = LeftTopCropTransformation.ID.getBytes(Key.CHARSET);

    public static final Paint PAINT = new Paint(
            Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    /**
     * Static, so drawing is serialized across all instances and threads.
     */
    public static final Lock LOCK = new ReentrantLock();

    @Override
    public Bitmap transform(@NonNull BitmapPool pool,
                            @NonNull Bitmap bitmap,
                            int outWidth,
                            int outHeight) {
        // An exact size match returns the input unchanged, with no pooled bitmap.
        if (bitmap.getWidth() == outWidth && bitmap.getHeight() == outHeight) {
            return bitmap;
        }

        Matrix m = new Matrix();
        // Compares aspect ratios by cross-multiplying. For 400x200 into 100x100, 40000 > 20000, so
        // scale = 100/200 = 0.5. That gives 200x100, and the rightmost 100 px are cropped.
        float scale = (bitmap.getWidth() * outHeight > bitmap.getHeight() * outWidth) ?
                (float) outHeight / bitmap.getHeight() : (float) outWidth / bitmap.getWidth();

        m.setScale(scale, scale);
        // A pooled bitmap of the output size is reused. ARGB_8888 is the fallback when the source
        // has no config.
        Bitmap transform = pool.get(outWidth, outHeight,
                bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888);
        transform.setHasAlpha(bitmap.hasAlpha());

        LOCK.lock();
        try {
            Canvas canvas = new Canvas(transform);
            canvas.drawBitmap(bitmap, m, PAINT);
            // Detaches the canvas so it no longer refers to the pooled bitmap.
            canvas.setBitmap(null);
        } finally {
            LOCK.unlock();
        }

        return transform;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LeftTopCropTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Only the ID bytes are digested, so the cache key depends on nothing but the class
        // identity.
        messageDigest.update(ID_BYTES);
    }
}
