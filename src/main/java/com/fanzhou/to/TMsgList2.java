/*
 * Holds a reply with a numeric result, an error message and one data object of type T. Data stays
 * null until set or parsed.
 */
package com.fanzhou.to;

/**
 * A reply whose "data" is one object (result 1 = success).
 */
public class TMsgList2<T> {

    private int result;
    private String errorMsg;
    private T data;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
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
