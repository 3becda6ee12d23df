package com.elnoren.camera.listener;

/**
 * 拍照Button状态回调
 */

public interface CaptureListener {
    /**
     * 拍照
     */
    void takePictures();

    /**
     * 录像开始
     */
    void recordStart();

    /**
     * 录像结束
     *
     * @param time 视频长度
     */
    void recordEnd(long time);

    /**
     * 录像取消
     */
    void recordShort(long time);

    /**
     * 放大缩小
     *
     * @param zoom 缩放百分比
     */
    void recordZoom(float zoom);

    /**
     * 错误回调
     *
     * @param msg 提示信息
     */
    void recordError(String msg);

    /**
     * 按下 toast提示
     */
    void onlyTakePicturesToast();

    /**
     * 长按 toast提示
     */
    void onlyRecordToast();

    /**
     * 是否检测了相机录制音频权限
     */
    boolean hasAudioPermission();

}
