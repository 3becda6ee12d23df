package app.core.video.media.callback;

import android.graphics.Bitmap;

/**
 * Receives a frame taken from a video render view (null when none could be taken).
 */
public interface BitmapCallback {
    void onBitmap(Bitmap bitmap);
}
