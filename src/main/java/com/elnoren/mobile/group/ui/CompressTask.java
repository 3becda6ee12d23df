/*
 * Background job that writes the video thumbnail bitmap as a JPEG at a fixed quality of 100 and
 * does not use the configured capture quality. VideoRecordCallback, which runs afterwards, does
 * not look at the returned Boolean.
 */
package com.elnoren.mobile.group.ui;

import android.graphics.Bitmap;

import app.core.task.BackgroundTask;
import app.util2.ImageLoader2;

public class CompressTask implements BackgroundTask<Boolean> {

    public final CameraListener listener;
    public final Bitmap bitmap;
    public final String path;

    public CompressTask(CameraListener listener, Bitmap bitmap, String path) {
        this.listener = listener;
        this.bitmap = bitmap;
        this.path = path;
    }

    @Override
    public Boolean doInBackground() {
        return ImageLoader2.compressToFile(bitmap, path, Bitmap.CompressFormat.JPEG, 100);
    }
}
