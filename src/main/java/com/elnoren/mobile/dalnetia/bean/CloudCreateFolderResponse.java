package com.elnoren.mobile.dalnetia.bean;

/**
 * Reply to creating a folder: the new folder.
 */
public class CloudCreateFolderResponse extends CloudBaseResponse {
    public DalneTiaFile1 data;

    public DalneTiaFile1 getData() {
        return data;
    }

    public void setData(DalneTiaFile1 data) {
        this.data = data;
    }
}
