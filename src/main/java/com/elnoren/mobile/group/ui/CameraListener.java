/*
 * Turns camera-view events into results for the JCameraActivity it wraps. Photo, quick-capture and
 * recording events each build a target path from the activity's image folder and a new timestamp
 * name. Each then runs a compress task on TaskExecutor and hands the outcome, with a URI for that
 * path, to a callback observed against the activity's lifecycle. Editing passes a fast-click guard
 * and the activity's one-permit semaphore, then saves on a new thread.
 */
package com.elnoren.mobile.group.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import com.android.common.utils.CommonUtils;
import com.elnoren.camera.listener.JCameraListener;

import e.g.i.e.e.c.TaskExecutor;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.util.List;

public class CameraListener implements JCameraListener {

    public final JCameraActivity activity;

    public CameraListener(JCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void captureSuccess(Bitmap bitmap) {
        // A null bitmap finishes the activity and returns before the compress task is started.
        if (bitmap == null) {
            activity.finish();
            JCameraActivity.finishCanceled(activity);
            return;
        }

        // Plain concatenation, so the image folder must end with a separator, as initConfig's
        // default does; the name is 17 timestamp digits plus ".jpg".
        String path = JCameraActivity.getConfig(activity).getImageHome() + JCameraActivity.getNewImageFileName(activity);
        final Uri uri = Uri.fromFile(new File(path));


        TaskExecutor.getInstance()
                .execute(new CompressQualityTask(this, bitmap, path))
                .observe(activity, new CaptureCallback(this, uri));
    }

    @Override
    public void editImage(Bitmap bitmap) {
        // Repeated taps inside the utility's click window are dropped before the semaphore is
        // touched.
        if (CommonUtils.isFastClick()) {
            return;
        }
        if (bitmap != null) {
            // tryAcquire does not block: while the single permit is held, a further edit request
            // is ignored; this method never releases it.
            if (!JCameraActivity.getCaptureSemaphore(activity).tryAcquire()) {
                return;
            }

            // Example: folder ".../camera/images/" gives ".../camera/images/edit/img_" plus 17
            // timestamp digits, with no extension.
            String cacheFilePath = JCameraActivity.getConfig(activity).getImageHome()
                    + "edit" + File.separator
                    + JCameraActivity.getNewImageBaseName(activity);

            new Thread(new SaveBitmapRunnable(this, bitmap, cacheFilePath)).start();
        }
    }

    @Override
    public boolean hasAudioPermission() {
        // Only RECORD_AUDIO is checked, but both permissions are requested; the answer arrives
        // later in AudioPermissionConsumer, so this call reports false at once.
        int status = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
        if (status != PackageManager.PERMISSION_GRANTED) {
            RxPermissions pr = new RxPermissions(activity);
            pr.request(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA).subscribe(new AudioPermissionConsumer(this));
            return false;
        }
        return true;
    }

    @Override
    public void onQuickCapture(Bitmap bitmap) {
        String path = JCameraActivity.getConfig(activity).getImageHome() + JCameraActivity.getNewImageFileName(activity);
        final Uri uri = Uri.fromFile(new File(path));

        TaskExecutor.getInstance()
                .execute(new QuickCompressTask(this, bitmap, path))
                .observe(activity, new CropCallback(this, uri));
    }

    @Override
    public void quit() {
        activity.finish();
    }

    @Override
    public void recordSuccess(final String videoPath, Bitmap bitmap) {

        // Here the bitmap is the recording's thumbnail; its URI and the video path both go to
        // VideoRecordCallback.
        String path = JCameraActivity.getConfig(activity).getImageHome() + JCameraActivity.getNewImageFileName(activity);
        final Uri uri = Uri.fromFile(new File(path));

        TaskExecutor.getInstance()
                .execute(new CompressTask(this, bitmap, path))
                .observe(activity, new VideoRecordCallback(this, uri, videoPath));
    }

    @Override
    public void captureSuccess(List<Uri> imageUris) {
        // A null or empty list finishes without setting a result in this method.
        if (imageUris == null || imageUris.isEmpty()) {
            activity.finish();
            return;
        }

        JCameraActivity.finishWithImages(activity, JCameraActivity.OPT_MODE_PHOTO, imageUris, null);
    }
}
