/*
 * Holds a server reply: result, msg, errorMsg, and one page in data as TListLastId, which is
 * TContactList under another name. It is a plain getter/setter object.
 */
package com.elnoren.mobile.notify.bean;

/**
 * A server reply with one page of a list paged by the last value.
 */
public class TDataListLastId<T> {

    private int result;
    private String msg;
    private String errorMsg;
    /**
     * data is a separate object from the status fields. Callers should check result before they
     * read it.
     */
    private TListLastId<T> data;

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

    public TListLastId<T> getData() {
        return data;
    }

    public void setData(TListLastId<T> data) {
        this.data = data;
    }
}
