package com.fanzhou.loader;

import java.util.List;

/**
 * A server reply (result, msg, errorMsg) whose data is a list of items.
 */
public class Data3<T> extends SimpleData {
    private List<T> data;

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
