/*
 * Holds one shared notice as public fields with pass-through getters and setters. No field is
 * checked or computed from another, so two identifiers, creator fields and times are stored
 * exactly as a parser or caller sets them, and unset ones stay null or 0.
 */
package com.elnoren.mobile.resource;

/**
 * A notice shared as a resource.
 */
public class ResNotice {
    /**
     * An int id kept alongside the String idCode; the two are independent fields and nothing here
     * keeps them in step.
     */
    public int id;
    public String idCode;
    public String createrId;
    /**
     * Both createrId and createrPuid are stored separately; neither is derived from the other.
     */
    public String createrPuid;
    public String createrName;
    public String title;
    public String logo;
    public String shareUrl;
    /**
     * An int code this class does not interpret; callers decide what each value means.
     */
    public int sourceType;
    /**
     * A long so it can hold a millisecond time value; it is never converted here.
     */
    public long insertTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIdCode() {
        return idCode;
    }

    public void setIdCode(String idCode) {
        this.idCode = idCode;
    }

    public String getCreaterId() {
        return createrId;
    }

    public void setCreaterId(String createrId) {
        this.createrId = createrId;
    }

    public String getCreaterPuid() {
        return createrPuid;
    }

    public void setCreaterPuid(String createrPuid) {
        this.createrPuid = createrPuid;
    }

    public String getCreaterName() {
        return createrName;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }
}
