package app.lib.image.loader;

import android.graphics.Bitmap;
import android.view.View;

import com.fanzhou.image.loader.LoadingException;

/**
 * Hears how one image load goes: started, then completed with the bitmap, failed, or cancelled.
 * Each step does nothing unless overridden.
 */
public abstract class ImageLoadListener {

    public void onStarted(String imageUri, View view) {
    }

    public void onComplete(String imageUri, View view, Bitmap bitmap) {
    }

    public void onFailed(String imageUri, View view, LoadingException exception) {
    }

    public void onCancelled(String imageUri, View view) {
    }
}
