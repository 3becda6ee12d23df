/*
 * Plain data holder for one cloud-disk entry. It carries identifiers (id, objectId, resid, puid),
 * naming (name, suffix, filetype), location strings (thumbnail, preview, downPath, parentPath,
 * filepath), author details, and a few extra values. Every field is public and mirrored by a
 * getter and setter, so callers can use either style. Unset strings stay null, isfile stays false
 * and duration stays 0.
 */
package com.elnoren.mobile.resource;

/**
 * A cloud-disk file as it is shared into notes, topics and course resources.
 */
public class YunPan {
    public String id;
    public String objectId;
    public String resid;
    public String puid;
    public String name;
    public String suffix;
    /**
     * Kept as a String, not a number, so any size arithmetic or comparison needs parsing first,
     * and an unset value is null rather than 0.
     */
    public String size;
    public String crc;
    /**
     * A primitive, so an entry that never had it set reads as false.
     */
    public boolean isfile;
    public String thumbnail;
    public String preview;
    public String downPath;
    public String parentPath;
    /**
     * Stored as a String exactly as supplied. Comparing two times needs parsing, since comparing
     * the strings only orders them correctly if the format happens to allow it.
     */
    public String modtime;
    public String author;
    public String authorUID;
    public String filetype;
    public String filepath;
    /**
     * Stored as an unparsed String. Any structure inside it is left to the reader.
     */
    public String extinfo;
    /**
     * The only long field here. It defaults to 0 when unset, so 0 cannot be told apart from a
     * missing value.
     */
    public long duration;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getResid() {
        return resid;
    }

    public void setResid(String resid) {
        this.resid = resid;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getCrc() {
        return crc;
    }

    public void setCrc(String crc) {
        this.crc = crc;
    }

    /**
     * The boolean getter is named isfile(), and its setter is setIsfile.
     */
    public boolean isfile() {
        return isfile;
    }

    public void setIsfile(boolean isfile) {
        this.isfile = isfile;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getDownPath() {
        return downPath;
    }

    public void setDownPath(String downPath) {
        this.downPath = downPath;
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public String getModtime() {
        return modtime;
    }

    public void setModtime(String modtime) {
        this.modtime = modtime;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthorUID() {
        return authorUID;
    }

    public void setAuthorUID(String authorUID) {
        this.authorUID = authorUID;
    }

    public String getFiletype() {
        return filetype;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getExtinfo() {
        return extinfo;
    }

    public void setExtinfo(String extinfo) {
        this.extinfo = extinfo;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
