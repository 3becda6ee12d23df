package com.elnoren.study.contacts.bean;

import java.util.List;

/**
 * One page of a list: the items, their total count and the value to continue from.
 */
public class TContactList<T> {

    private List<T> list;
    private int allCount;
    private int lastPage;
    private String lastValue;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public int getAllCount() {
        return allCount;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public int getLastPage() {
        return lastPage;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    public String getLastValue() {
        return lastValue;
    }

    public void setLastValue(String lastValue) {
        this.lastValue = lastValue;
    }
}
