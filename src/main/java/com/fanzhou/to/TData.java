package com.fanzhou.to;

/**
 * The server's usual reply: result 1 on success, a message or an error message, and the data.
 * json keeps the raw reply for callers that hand it on.
 */
public class TData<T> {
    private int result;
    private String msg;
    private String errorMsg;
    private T data;
    private transient String json;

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

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
