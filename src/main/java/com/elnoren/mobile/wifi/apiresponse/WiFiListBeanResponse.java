package com.elnoren.mobile.wifi.apiresponse;

import com.elnoren.mobile.wifi.bean.WiFiListBean;

/**
 * Reply of the attendance server with the office Wi-Fi networks.
 */
public class WiFiListBeanResponse {
    public boolean success;
    public String msg;
    public WiFiListBean data;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public WiFiListBean getData() {
        return data;
    }

    public void setData(WiFiListBean data) {
        this.data = data;
    }
}
