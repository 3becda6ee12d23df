package app.webapp.bridge;

import android.graphics.Bitmap;

import app.util2.ImageLoader2;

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
        EditImageProtocol.setImagePath(target.owner, target.path);
        EditImageProtocol.launchEditorFor(target.owner);
    }
}
