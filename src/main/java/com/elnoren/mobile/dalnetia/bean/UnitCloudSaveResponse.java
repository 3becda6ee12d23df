package com.elnoren.mobile.dalnetia.bean;

/**
 * Reply to saving files into the unit's shared disk.
 */
public class UnitCloudSaveResponse extends CloudBaseResponse {
    public String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
