package com.elnoren.mobile.dalnetia.bean;

/**
 * Reply with the current user's role in a shared folder.
 */
public class CloudUserAuthResponse extends CloudBaseResponse {
    public int data;

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }
}
