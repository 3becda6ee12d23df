package com.fanzhou.loader;

/**
 * A reply with a page of items: result 1 on success, msg or errorMsg to show, the page (list and
 * allCount) in data.
 */
public class Data2<T> extends SimpleData {
    private ListData<T> data;

    public ListData<T> getData() {
        return data;
    }

    public void setData(ListData<T> data) {
        this.data = data;
    }
}
