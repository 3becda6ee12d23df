/*
 * A File that also carries a video length in milliseconds, which stays 0 until setVideoLength is
 * called.
 */
package com.elnoren.mobile.note.bean;

import java.io.File;

/**
 * 手机里的一个视频文件，带时长（毫秒，读取后设置）。
 */
public class VideoFileBean extends File {
    private int videoLength;

    public VideoFileBean(String path) {
        super(path);
    }

    public int getVideoLength() {
        return videoLength;
    }

    public void setVideoLength(int videoLength) {
        this.videoLength = videoLength;
    }
}
