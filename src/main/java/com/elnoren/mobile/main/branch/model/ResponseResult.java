/*
 * Generic holder for a server reply, with plain getters and setters for result, two message texts,
 * typed data and the raw reply text. The callers shown treat result 1 as success. They build a
 * local failure by setting only msg.
 */
package com.elnoren.mobile.main.branch.model;

/**
 * A server reply: result 1 on success, msg or errorMsg to show, the data, and the raw reply.
 */
public class ResponseResult<T> {
    /**
     * A new instance has result 0, which is the value of the failure reply built in
     * PersonViewModel.quitUnit.
     */
    private int result;
    private String msg;
    private String errorMsg;
    private T data;
    private String rawData;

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

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }
}
