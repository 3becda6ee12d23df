package com.elnoren.mobile.wifi.apiresponse;

/**
 * Reply of the attendance server to adding an office Wi-Fi network.
 */
public class WiFiBaseResponse {
    public boolean success;
    public String msg;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }
}
