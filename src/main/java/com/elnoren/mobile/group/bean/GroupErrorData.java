package com.elnoren.mobile.group.bean;

public class GroupErrorData {

    private String errorMsg;
    private String msg;

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getMsg() {
        return msg;
    }
}
