package com.elnoren.mobile.dalnetia.bean;

/**
 * Reply to creating a third-party data object on the disk.
 */
public class CloudThirdDataResponse extends CloudBaseResponse {
    public DalneTiaFile1 data;

    public DalneTiaFile1 getData() {
        return data;
    }

    public void setData(DalneTiaFile1 data) {
        this.data = data;
    }
}
