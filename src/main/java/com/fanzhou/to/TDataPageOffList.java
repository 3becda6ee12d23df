package com.fanzhou.to;

/**
 * A reply whose data is one page of a cursor-paged list; result 1 means success.
 */
public class TDataPageOffList<T> {
    private int result;
    private String msg;
    private String errorMsg;
    private TPageOffList<T> data;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public TPageOffList<T> getData() {
        return data;
    }
}
