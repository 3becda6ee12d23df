/*
 * Mutable value object for one playlist entry. MediaPanelController starts an item directly when
 * mediaPath is non-empty and otherwise asks its URL loader; when title is null, the panel shows
 * the list title instead.
 */
package com.elnoren.study.screencast.controllerpanel;

/**
 * One item of the screen-cast playlist: the playable path (known or fetched from mediaInfoPath),
 * title and duration in ms.
 */
public class MediaData {
    private String mediaPath;
    private String mediaInfoPath;
    private String title;
    /**
     * Stays 0 unless given to the five-argument constructor or set.
     */
    private long duration;
    private String mediaId;
    private String objectId;

    public MediaData() {
    }

    public MediaData(String mediaPath, String title) {
        // Chains with no info path, so duration stays 0 and both ids stay null.
        this(mediaPath, null, title);
    }

    public MediaData(String mediaPath, String mediaInfoPath, String title) {
        this.mediaPath = mediaPath;
        this.mediaInfoPath = mediaInfoPath;
        this.title = title;
    }

    /**
     * Builds on the three-argument form; objectId is set only through its setter.
     */
    public MediaData(String mediaPath, String mediaInfoPath, String title, long duration, String mediaId) {
        this(mediaPath, mediaInfoPath, title);
        this.duration = duration;
        this.mediaId = mediaId;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public String getMediaInfoPath() {
        return mediaInfoPath;
    }

    public void setMediaInfoPath(String mediaInfoPath) {
        this.mediaInfoPath = mediaInfoPath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }
}
