/*
 * Generic reply envelope whose success flag is a boolean, unlike Data, which uses an int result.
 * status defaults to false, so an unset reply reads as failure.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

/**
 * Reply of the home-page server: status true is success.
 */
public class ResponseData<T> {
    public boolean status;
    public String msg;
    public T data;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
