package com.elnoren.mobile.notify.bean;

/**
 * Whether notices (noticeStatus 1) or folders (folderStatus 1) changed on the server since the given times.
 */
public class SyncDataInfo {

    private int noticeStatus;
    private int folderStatus;

    public int getNoticeStatus() {
        return noticeStatus;
    }

    public void setNoticeStatus(int noticeStatus) {
        this.noticeStatus = noticeStatus;
    }

    public int getFolderStatus() {
        return folderStatus;
    }

    public void setFolderStatus(int folderStatus) {
        this.folderStatus = folderStatus;
    }
}
