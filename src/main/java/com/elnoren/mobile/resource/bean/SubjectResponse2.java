package com.elnoren.mobile.resource.bean;

/**
 * Reply of the v2 special-topic server: status 1 is success.
 */
public class SubjectResponse2 {
    public int status;
    public String msg;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
