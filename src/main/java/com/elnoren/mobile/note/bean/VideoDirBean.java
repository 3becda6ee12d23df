/*
 * Groups video files under their folder, with ordering by folder name, ignoring case.
 */
package com.elnoren.mobile.note.bean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 含视频的一个文件夹和其中的视频；按文件夹名排序。
 */
public class VideoDirBean implements Comparable<VideoDirBean> {
    private final File dir;
    /**
     * Final and returned directly, so callers add videos through getVideoList.
     */
    private final List<VideoFileBean> videoList = new ArrayList<>();

    public VideoDirBean(File dir) {
        this.dir = dir;
    }

    public File getDir() {
        return dir;
    }

    public List<VideoFileBean> getVideoList() {
        return videoList;
    }

    @Override
    public int compareTo(VideoDirBean o) {
        // Compares only the last path component, so /a/Movies and /b/movies compare as equal.
        return dir.getName().compareToIgnoreCase(o.dir.getName());
    }
}
