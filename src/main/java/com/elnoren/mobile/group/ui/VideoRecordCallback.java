/*
 * Runs once the thumbnail compress task for a recording ends, and finishes the camera screen in
 * video mode with the thumbnail URI as the image. When the config asks for compression, it goes
 * through finishWithVideo; otherwise the recorded path is returned as is. The task's Boolean is
 * not read.
 */
package com.elnoren.mobile.group.ui;

import android.net.Uri;

import com.elnoren.mobile.group.bean.JCameraConfig;

import app.core.task.TaskCallback;

public class VideoRecordCallback implements TaskCallback<Boolean> {

    public final CameraListener listener;
    public final Uri uri;
    public final String videoPath;

    public VideoRecordCallback(CameraListener listener, Uri uri, String videoPath) {
        this.listener = listener;
        this.uri = uri;
        this.videoPath = videoPath;
    }

    @Override
    public void onComplete(Boolean compressOk) {
        JCameraConfig config = JCameraActivity.getConfig(listener.activity);
        if (config.isVideoNeedCompress()) {
            JCameraActivity.finishWithVideo(listener.activity, JCameraActivity.OPT_MODE_VIDEO, uri, videoPath);

        } else {
            Uri videoUri = Uri.parse(videoPath);
            JCameraActivity.finishWithResult(listener.activity, JCameraActivity.OPT_MODE_VIDEO, uri, videoUri);
        }
    }

    /**
     * On error the video is still returned, as on completion.
     */
    @Override
    public void onError(Throwable error) {
        onComplete(false);
    }
}
