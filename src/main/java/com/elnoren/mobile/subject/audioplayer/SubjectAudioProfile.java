package com.elnoren.mobile.subject.audioplayer;

/**
 * One audio of a web page's audio list (JSON): id, title, duration text and where to play it from (local file, URL, or a media-info URL to fetch the URL from).
 */
public class SubjectAudioProfile {
    private String mediaInfoUrl;
    private String mediaPath;
    private String mediaId;
    private String mediaTitle;
    private String duration;
    private String mediaLocalPath;

    public String getMediaInfoUrl() {
        return mediaInfoUrl;
    }

    public void setMediaInfoUrl(String mediaInfoUrl) {
        this.mediaInfoUrl = mediaInfoUrl;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getMediaTitle() {
        return mediaTitle;
    }

    public void setMediaTitle(String mediaTitle) {
        this.mediaTitle = mediaTitle;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getMediaLocalPath() {
        return mediaLocalPath;
    }

    public void setMediaLocalPath(String mediaLocalPath) {
        this.mediaLocalPath = mediaLocalPath;
    }
}
