package com.elnoren.mobile.webapp.bean;

/**
 * One media item of a web page's CLIENT_MEDIA_SCREEN_CAST list (JSON field names).
 */
public class ProtocalMediaData {
    private String mediaPath;
    private String mediaInfoUrl;
    private String mediaTitle;
    private long duration;
    private String mediaId;

    public String getMediaPath() {
        return mediaPath;
    }

    public String getMediaInfoUrl() {
        return mediaInfoUrl;
    }

    public String getMediaTitle() {
        return mediaTitle;
    }

    public long getDuration() {
        return duration;
    }

    public String getMediaId() {
        return mediaId;
    }
}
