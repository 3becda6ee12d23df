package com.elnoren.mobile.notify.bean;

import java.util.List;

/**
 * The data of a list reply: the total count and the items.
 */
public class DataInfo<T> {

    private int allCount;
    private List<T> list;

    public int getAllCount() {
        return allCount;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
