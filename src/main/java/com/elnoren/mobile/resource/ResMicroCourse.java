/*
 * Holds one micro course as public fields with pass-through accessors; no field is validated or
 * derived, and unset strings stay null while insertTime stays 0.
 */
package com.elnoren.mobile.resource;

/**
 * A micro course shared as a resource.
 */
public class ResMicroCourse {
    public String uuid;
    public String puid;
    public String title;
    public String url;
    public String cover;
    /**
     * A long, so it can hold a millisecond time value; this class does not convert or interpret
     * it.
     */
    public long insertTime;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }
}
