package com.elnoren.mobile.group.bean;

public class GroupErrorData {

    private String errorMsg;
    private Msg msg;

    public String getErrorMsg() {
        return errorMsg;
    }

    public Msg getMsg() {
        return msg;
    }

    /** The error detail: errorCode -2 means the user must join the group first. */
    public static class Msg {
        private int errorCode;

        public int getErrorCode() {
            return errorCode;
        }
    }
}
