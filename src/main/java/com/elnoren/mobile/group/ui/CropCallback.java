/*
 * After QuickCompressTask writes the quick-capture JPEG, this callback opens the cropper on that
 * file with request code 203, which JCameraActivity.onActivityResult turns into a single-photo
 * result. The crop shape comes from the config's CutImageConfig, which initConfig guarantees is
 * not null.
 */
package com.elnoren.mobile.group.ui;

import android.net.Uri;

import app.core.task.TaskCallback;
import topic.body.ImageCropHelper;

public class CropCallback implements TaskCallback<Boolean> {

    public final CameraListener listener;
    public final Uri uri;

    public CropCallback(CameraListener listener, Uri uri) {
        this.listener = listener;
        this.uri = uri;
    }

    @Override
    public void onComplete(Boolean success) {
        // If the write failed, nothing is started and the camera screen stays open.
        if (success) {
            // 203 为裁剪界面的请求码
            if (JCameraActivity.getConfig(listener.activity).getCutImageConfig().aspectY == JCameraActivity.getConfig(listener.activity).getCutImageConfig().aspectX) {
                // Equal aspects mean a square crop, so maxPx is passed as both the target width
                // and the target height; for example, 1:1 with maxPx 800 asks for 800 by 800.
                ImageCropHelper.startCropWithSize(listener.activity, uri.toString(),
                        JCameraActivity.getConfig(listener.activity).getCutImageConfig().aspectX,
                        JCameraActivity.getConfig(listener.activity).getCutImageConfig().aspectY,
                        JCameraActivity.getConfig(listener.activity).getCutImageConfig().maxPx,
                        JCameraActivity.getConfig(listener.activity).getCutImageConfig().maxPx, 203);

            } else {
                // Non-square aspects such as 4:3 fix only the ratio, and no pixel size is passed.
                ImageCropHelper.startCropWithRatio(listener.activity, uri.toString(),
                        JCameraActivity.getConfig(listener.activity).getCutImageConfig().aspectX,
                        JCameraActivity.getConfig(listener.activity).getCutImageConfig().aspectY,
                        203);
            }
        }
    }

    @Override
    public void onError(Throwable error) {

    }
}
