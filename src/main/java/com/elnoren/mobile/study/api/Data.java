/*
 * Plain envelope whose payload type T is chosen by the caller, so one class wraps every kind of
 * reply body. It does no checking itself, so the reader must test result and a null data.
 */
package com.elnoren.mobile.study.api;

/**
 * A server reply: result 1 on success, msg or errorMsg to show, and the data.
 */
public class Data<T> {
    /**
     * Starts at 0, the int default, so an unset reply never reads as success.
     */
    private int result;
    private String msg;
    private String errorMsg;
    private T data;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
