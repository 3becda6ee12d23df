/*
 * Holds one folder change recorded on the device and not yet uploaded. Besides status and
 * insert_time, it carries the folder values that a change can set: pid, folderName, top and order,
 * the same names as on Folders. It is a plain getter/setter object with no parcel code.
 */
package com.elnoren.mobile.notify.bean;

/**
 * A local folder operation waiting for upload (notice_folder_oper_info); status 2 = delete.
 */
public class NoticeFolderOperInfo {

    private int id;
    private int status;
    /**
     * Time the operation was recorded, as a long. It allows pending operations to be ordered.
     */
    private long insert_time;
    private int pid;
    private String folderName;
    private int top;
    private int order;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
