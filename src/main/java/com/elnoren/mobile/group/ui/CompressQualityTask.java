/*
 * Background job that writes the captured bitmap to the given path as a JPEG at the capture
 * quality from the activity's config. The Boolean from ImageLoader2.compressToFile tells
 * CaptureCallback whether to return the photo or cancel.
 */
package com.elnoren.mobile.group.ui;

import android.graphics.Bitmap;

import app.core.task.BackgroundTask;
import app.util2.ImageLoader2;

public class CompressQualityTask implements BackgroundTask<Boolean> {

    public final CameraListener listener;
    public final Bitmap bitmap;
    public final String path;

    public CompressQualityTask(CameraListener listener, Bitmap bitmap, String path) {
        this.listener = listener;
        this.bitmap = bitmap;
        this.path = path;
    }

    @Override
    public Boolean doInBackground() {
        return ImageLoader2.compressToFile(bitmap, path, Bitmap.CompressFormat.JPEG, JCameraActivity.getConfig(listener.activity).getCaptureQuality());
    }
}
