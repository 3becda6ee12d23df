/*
 * Holds one notice change recorded on the device and waiting for upload: pin state, read state,
 * target folder and sendTag, plus status and the time it was recorded. The notice is named both by
 * the int id and by the string idCode. It is a plain getter/setter object.
 */
package com.elnoren.mobile.notify.bean;

/**
 * A local notice operation (top, read, move, delete) waiting for upload; status 2 = delete.
 */
public class NoticeOperInfo {

    private int id;
    private String idCode;
    private int status;
    private long insert_time;
    private int top;
    /**
     * Read state kept as an int, not a boolean.
     */
    private int isread;
    /**
     * Folder the notice is assigned to by this operation, held as an int id.
     */
    private int folderId;
    private int sendTag;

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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getInsert_time() {
        return insert_time;
    }

    public void setInsert_time(long insert_time) {
        this.insert_time = insert_time;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getIsread() {
        return isread;
    }

    public void setIsread(int isread) {
        this.isread = isread;
    }

    public int getFolderId() {
        return folderId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public int getSendTag() {
        return sendTag;
    }

    public void setSendTag(int sendTag) {
        this.sendTag = sendTag;
    }
}
