package com.elnoren.library.data;

/**
 * The server's common reply: result 1 is success, msg or errorMsg tell why not, data holds the payload.
 */
public class DataModel<T> {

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
