/*
 * Holds one page of NoticeInfo items and the state needed to ask for the next page. The state is
 * lastPage, lastValue, offsetValue and pageSize. It is a plain getter/setter object with no logic.
 */
package com.elnoren.mobile.notify.bean;

import com.elnoren.mobile.notify.NoticeInfo;

import java.util.List;

/**
 * One page of pulled notices; lastValue is the update time to continue from.
 */
public class PullNoticeData {

    private List<NoticeInfo> list;
    private int lastPage;
    private long lastValue;
    /**
     * An int offset kept beside lastValue. The two fields are separate, and neither is computed
     * from the other here.
     */
    private int offsetValue;
    private int pageSize;

    public List<NoticeInfo> getList() {
        return list;
    }

    public void setList(List<NoticeInfo> list) {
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

    public int getOffsetValue() {
        return offsetValue;
    }

    public void setOffsetValue(int offsetValue) {
        this.offsetValue = offsetValue;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
