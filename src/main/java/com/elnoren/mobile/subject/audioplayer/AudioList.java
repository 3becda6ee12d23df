package com.elnoren.mobile.subject.audioplayer;

/**
 * An audio list a web page plays (JSON): title, items, the item to start with, the URL of the full playlist and its source type (2 = local files).
 */
public class AudioList {
    private java.util.ArrayList<SubjectAudioProfile> list;
    private String title;
    private int activeIndex;
    private String playlist;
    private int sourceType;

    public java.util.ArrayList<SubjectAudioProfile> getList() {
        return list;
    }

    public void setList(java.util.ArrayList<SubjectAudioProfile> list) {
        this.list = list;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getActiveIndex() {
        return activeIndex;
    }

    public void setActiveIndex(int activeIndex) {
        this.activeIndex = activeIndex;
    }

    public String getPlaylist() {
        return playlist;
    }

    public void setPlaylist(String playlist) {
        this.playlist = playlist;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }
}
