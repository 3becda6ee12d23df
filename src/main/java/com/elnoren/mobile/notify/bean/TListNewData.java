/*
 * Holds a server reply: result, msg and errorMsg around a DataInfo, which carries allCount and the
 * item list. It is a plain getter/setter object.
 */
package com.elnoren.mobile.notify.bean;

/**
 * A list reply of the share service: result 1 = success, data = count and items.
 */
public class TListNewData<T> {

    private int result;
    private String msg;
    private String errorMsg;
    /**
     * allCount in data is a total sent by the server. It can differ from the size of the list on
     * this page.
     */
    private DataInfo<T> data;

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

    public DataInfo<T> getData() {
        return data;
    }

    public void setData(DataInfo<T> data) {
        this.data = data;
    }
}
