package com.elnoren.upload.entity;

/**
 * An uploaded (or uploading) file in the upload records: its upload id, title, author and time. bookType and audioType tell book uploads from audio uploads.
 */
public class UploadFileInfo {
    public static final int bookType = 0;
    public static final int audioType = 1;

    private String upid;
    private String title;
    private String autor;
    private long uploadTime;

    public String getUpid() {
        return upid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAutor() {
        return autor;
    }

    public void setAutor(String autor) {
        this.autor = autor;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }
}
