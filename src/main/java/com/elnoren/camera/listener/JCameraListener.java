/*
 * Callback contract through which the camera hands results to its host: a captured bitmap or a
 * list of file URIs, a quick capture, a recorded video path with its first frame, an edited image
 * (null when editing was cancelled), and quitting.
 */
package com.elnoren.camera.listener;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.List;

/**
 * 拍照录制结果回调
 */

public interface JCameraListener {

    /**
     * 捕首张获图片
     */
    void captureSuccess(Bitmap bitmap);

    void captureSuccess(List<Uri> files);

    boolean hasAudioPermission();
    /**
     * 快速拍照
     * @param bitmap
     */
    void onQuickCapture(Bitmap bitmap);
    /**
     * 获取录像
     */
    void recordSuccess(String url, Bitmap firstFrame);

    /**
     * 编辑图片回调，bitmap为空时说明取消了编辑
     * @param bitmap
     */
    void editImage(Bitmap bitmap);

    /**
     * 退出相机回调
     */
    void quit();

}
