package com.elnoren.mobile.wifi.apiresponse;

/**
 * Reply of the attendance server with the user's attendance rules.
 */
public class AttendanceRulesResponse {
    public boolean success;
    public String msg;
    public AttendanceRulesBean data;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public AttendanceRulesBean getData() {
        return data;
    }
}
