package com.elnoren.mobile.dalnetia.bean;

/**
 * Reply to creating a share record: the share info of the folder.
 */
public class CloudCreateShareResponse extends CloudBaseResponse {
    public FolderShare data;

    public FolderShare getData() {
        return data;
    }

    public void setData(FolderShare data) {
        this.data = data;
    }
}
