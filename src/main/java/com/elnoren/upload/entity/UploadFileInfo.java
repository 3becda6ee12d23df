package com.elnoren.upload.entity;

/**
 * An uploaded (or uploading) file in the upload records: its upload id, title, author and time. bookType and audioType tell book uploads from audio uploads
 * (also the scan types of ScanBookResultActivity, where 0 is the shelf import's scan).
 */
public class UploadFileInfo {
    public static final int bookType = 1;
    public static final int audioType = 2;

    private String upid;
    private String title;
    private String autor;
    private long uploadTime;
    private int type;
    private String filePath;

    public String getUpid() {
        return upid;
    }

    public void setUpid(String upid) {
        this.upid = upid;
    }

    /** bookType or audioType. */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** The local file of a pending upload. */
    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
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
