/*
 * A plain data holder for one approval reminder, filled through its setters and read through its
 * getters. It has no constructor of its own, so every field starts as null, 0 or false.
 */
package com.elnoren.mobile.mobileoa.approval;

/**
 * An approval the account is asked to handle (approval reminder list): its page (linkUrl) and whether the reminder was read.
 */
public class ApprovalInfo {

    private String aprvId;
    private String aprvUserId;
    private String aprvTypeId;
    private String aprvTitle;
    /**
     * Kept as a plain long. Nothing in this class fixes its unit, and it stays 0 until set.
     */
    private long updateTime;
    private String linkUrl;
    /**
     * False until setReadStatus is called, so a freshly built item counts as unread.
     */
    private boolean readStatus;

    public String getAprvId() {
        return aprvId;
    }

    public void setAprvId(String aprvId) {
        this.aprvId = aprvId;
    }

    public String getAprvUserId() {
        return aprvUserId;
    }

    public void setAprvUserId(String aprvUserId) {
        this.aprvUserId = aprvUserId;
    }

    public String getAprvTypeId() {
        return aprvTypeId;
    }

    public void setAprvTypeId(String aprvTypeId) {
        this.aprvTypeId = aprvTypeId;
    }

    public String getAprvTitle() {
        return aprvTitle;
    }

    public void setAprvTitle(String aprvTitle) {
        this.aprvTitle = aprvTitle;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public boolean isReadStatus() {
        return readStatus;
    }

    public void setReadStatus(boolean readStatus) {
        this.readStatus = readStatus;
    }
}
