package com.elnoren.mobile.mobileoa.schedule;

/**
 * The reply of the to-do server: result 1 = success; data is the payload as JSON text (a new id,
 * an item, a list, or the pulled todos and labels).
 */
public class ScheduleServerResult {

    public int result;
    public String data;
    public String msg;

    public int getResult() {
        return result;
    }

    public String getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }
}
