package com.elnoren.mobile.dalnetia.bean;

/**
 * Reply with the share info of a shared folder.
 */
public class CloudFolderShareResponse extends CloudBaseResponse {
    public FolderShare data;

    public FolderShare getData() {
        return data;
    }

    public void setData(FolderShare data) {
        this.data = data;
    }
}
