/*
 * Background job for quick capture. It writes the bitmap as a JPEG at the configured capture
 * quality, just as CompressQualityTask does, and its Boolean lets CropCallback open the cropper
 * only when the file was written.
 */
package com.elnoren.mobile.group.ui;

import android.graphics.Bitmap;

import app.core.task.BackgroundTask;
import app.util2.ImageLoader2;

public class QuickCompressTask implements BackgroundTask<Boolean> {

    public final CameraListener listener;
    public final Bitmap bitmap;
    public final String path;

    public QuickCompressTask(CameraListener listener, Bitmap bitmap, String path) {
        this.listener = listener;
        this.bitmap = bitmap;
        this.path = path;
    }

    @Override
    public Boolean doInBackground() {
        return ImageLoader2.compressToFile(bitmap, path, Bitmap.CompressFormat.JPEG, JCameraActivity.getConfig(listener.activity).getCaptureQuality());
    }
}
