/*
 * Pairs a local file path with its uploaded counterpart: the file's crc, the object id and url it
 * received, and its suffix. All five are independent mutable strings; none is derived or checked
 * here.
 */
package com.elnoren.mobile.note.bean;

/**
 * 本地文件与已上传文件的对应关系（表 file_relation）：crc、对象 id、地址、后缀。
 */
public class FileRelation {
    private String localPath;
    /**
     * Kept as a string, so comparing crc values is a text comparison.
     */
    private String crc;
    private String objectid;
    private String url;
    private String suffix;

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getCrc() {
        return crc;
    }

    public void setCrc(String crc) {
        this.crc = crc;
    }

    public String getObjectid() {
        return objectid;
    }

    public void setObjectid(String objectid) {
        this.objectid = objectid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }
}
