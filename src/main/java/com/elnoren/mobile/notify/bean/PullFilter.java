/*
 * Holds one page of NoticeFilter rules and the paging state, lastPage and lastValue, that the next
 * page request needs.
 */
package com.elnoren.mobile.notify.bean;

import java.util.List;

/**
 * One page of the mail rules of a folder.
 */
public class PullFilter {

    private List<NoticeFilter> list;
    private int lastPage;
    /**
     * A long here. ReaderList keeps its lastValue as a String.
     */
    private long lastValue;

    public List<NoticeFilter> getList() {
        return list;
    }

    public void setList(List<NoticeFilter> list) {
        this.list = list;
    }

    public int getLastPage() {
        return lastPage;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    public long getLastValue() {
        return lastValue;
    }

    public void setLastValue(long lastValue) {
        this.lastValue = lastValue;
    }
}
