package com.elnoren.mobile.wifi.apiresponse;

/**
 * Reply of the attendance server to adding or editing a punch.
 */
public class PunchResponse {
    public boolean success;
    public String msg;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }
}
