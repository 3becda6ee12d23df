/*
 * Holds the id, remote URL and local path of one saved video as a serializable bean; it only
 * stores the three strings, each null until set.
 */
package com.elnoren.video.database;

import java.io.Serializable;

/**
 * A video kept for offline play: its id, remote URL and local file.
 */
public class SSVideoLocalVideoBean implements Serializable {
    private String videoId;
    private String remoteFileUrl;
    private String localPath;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getRemoteFileUrl() {
        return remoteFileUrl;
    }

    public void setRemoteFileUrl(String remoteFileUrl) {
        this.remoteFileUrl = remoteFileUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
