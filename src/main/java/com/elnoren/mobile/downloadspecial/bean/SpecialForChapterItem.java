/*
 * Plain mutable holder with no checks or derived values: the strings stay null and chapterCount
 * and status stay 0 until set. Every getter returns exactly what its setter last stored.
 */
package com.elnoren.mobile.downloadspecial.bean;

/**
 * A special topic downloaded for a user: where from, how many chapters, and its download status.
 */
public class SpecialForChapterItem {
    private String puid;
    private String specialId;
    private String downloadUrl;
    /**
     * Not checked against any chapter list; it is whatever count the caller stored.
     */
    private int chapterCount;
    private int status;

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getSpecialId() {
        return specialId;
    }

    public void setSpecialId(String specialId) {
        this.specialId = specialId;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
