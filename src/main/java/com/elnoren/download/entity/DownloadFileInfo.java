package com.elnoren.download.entity;

/**
 * A file being downloaded: from where, and how much of it (existLen of totalLen bytes) is already here.
 */
public class DownloadFileInfo {
    private String url;
    private long existLen;
    private long totalLen;

    public DownloadFileInfo(String url, long existLen, long totalLen) {
        this.url = url;
        this.existLen = existLen;
        this.totalLen = totalLen;
    }

    public String getUrl() {
        return url;
    }

    public long getExistLen() {
        return existLen;
    }

    public long getTotalLen() {
        return totalLen;
    }
}
