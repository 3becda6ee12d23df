/*
 * Holds a server reply for one page of a list: the result code, two message strings and the page
 * itself as a TContactList of T. All fields are set and read through plain accessors.
 */
package com.elnoren.study.contacts.bean;

import java.util.List;

/**
 * A server reply that carries one page of a list (result 1 = success).
 */
public class TContactDataList<T> {

    private int result;
    private String msg;
    private String errorMsg;
    /**
     * Stays null until setData is called, so callers should check it before calling getList.
     */
    private TContactList<T> data;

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

    public TContactList<T> getData() {
        return data;
    }

    public void setData(TContactList<T> data) {
        this.data = data;
    }
}
