package app.webapp.bridge;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import app.util2.ImageLoader2;

/**
 * Writes the downloaded picture to the protocol's local path off the main thread, then opens the image editor
 * on it from the main thread.
 */
public class SaveBitmapRunnable implements Runnable {

    public final EditImageTarget target;
    public final Bitmap bitmap;

    public SaveBitmapRunnable(EditImageTarget target, Bitmap bitmap) {
        this.target = target;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        ImageLoader2.saveBitmap(bitmap, target.path);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                EditImageProtocol.setImagePath(target.owner, target.path);
                EditImageProtocol.launchEditorFor(target.owner);
            }
        });
    }
}
