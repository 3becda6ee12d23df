package com.elnoren.mobile.dalnetia.bean;

/**
 * Reply to an upload or a create-by-crc: the new disk file.
 */
public class CloudUploadResponse extends CloudBaseResponse {
    public DalneTiaFile1 data;

    public DalneTiaFile1 getData() {
        return data;
    }

    public void setData(DalneTiaFile1 data) {
        this.data = data;
    }
}
