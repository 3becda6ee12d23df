/*
 * Runs on the plain thread started by CameraListener.editImage. It writes the bitmap to the edit
 * cache path, then posts EditImageRunnable to the activity's handler, which opens the editor and
 * releases the capture semaphore.
 */
package com.elnoren.mobile.group.ui;

import android.graphics.Bitmap;

import app.util2.ImageLoader2;

public class SaveBitmapRunnable implements Runnable {

    public final CameraListener listener;
    public final Bitmap bitmap;
    public final String path;

    public SaveBitmapRunnable(CameraListener listener, Bitmap bitmap, String path) {
        this.listener = listener;
        this.bitmap = bitmap;
        this.path = path;
    }

    @Override
    public void run() {
        ImageLoader2.saveBitmap(bitmap, path);
        listener.activity.getWeakHandler().post(new EditImageRunnable(this));
    }
}
