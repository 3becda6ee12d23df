/*
 * Completion handler for CompressQualityTask. When the JPEG was written, it wraps that single file
 * Uri in a list and returns it to the caller as a photo result. A false result or an error cancels
 * the activity instead, so either way JCameraActivity finishes.
 */
package com.elnoren.mobile.group.ui;

import android.net.Uri;

import app.core.task.TaskCallback;

import java.util.ArrayList;
import java.util.List;

public class CaptureCallback implements TaskCallback<Boolean> {

    public final CameraListener listener;
    public final Uri uri;

    public CaptureCallback(CameraListener listener, Uri uri) {
        this.listener = listener;
        this.uri = uri;
    }

    @Override
    public void onComplete(Boolean compressOk) {
        if (compressOk) {
            List<Uri> uris = new ArrayList<>();
            uris.add(uri);

            JCameraActivity.finishWithImages(listener.activity, JCameraActivity.OPT_MODE_PHOTO, uris, null);

        } else {
            JCameraActivity.finishCanceled(listener.activity);
        }
    }

    @Override
    public void onError(Throwable error) {
        JCameraActivity.finishCanceled(listener.activity);
    }
}
