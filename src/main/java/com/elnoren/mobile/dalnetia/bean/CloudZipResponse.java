package com.elnoren.mobile.dalnetia.bean;

/**
 * Reply to unzipping an archive on the disk: code 1 means still unzipping, 2 done, data is the folder it went into.
 */
public class CloudZipResponse extends CloudBaseResponse {
    public int code;
    public DalneTiaFile1 data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DalneTiaFile1 getData() {
        return data;
    }

    public void setData(DalneTiaFile1 data) {
        this.data = data;
    }
}
