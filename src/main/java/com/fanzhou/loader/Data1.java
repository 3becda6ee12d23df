package com.fanzhou.loader;

/**
 * A reply with data: result 1 on success, msg or errorMsg to show.
 */
public class Data1<T> extends SimpleData {
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
