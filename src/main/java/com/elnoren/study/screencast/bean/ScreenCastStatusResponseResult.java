/*
 * Plain holder for the reply fields of the status switch, read and written only through getters
 * and setters.
 */
package com.elnoren.study.screencast.bean;

/**
 * Answer of the screen-cast switch: result 1 = ok, data = the cast status (1 on, 0 off).
 */
public class ScreenCastStatusResponseResult {
    private int result;
    private String errorMsg;
    private String msg;
    /**
     * An int, so an instance whose data was never set reports 0, the same value as off.
     */
    private int data;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }
}
