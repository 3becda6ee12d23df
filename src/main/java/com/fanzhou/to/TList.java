/*
 * Holds one page of a list: its items, the total count, and the page-number and last-value fields
 * that place the page. TDynamicList adds its own paging fields on top.
 */
package com.fanzhou.to;

import java.util.List;

/**
 * One page of a list: the items, the total count and the paging state.
 */
public class TList<T> {
    /**
     * Stays null until set or parsed, so a reply without a list leaves it null.
     */
    private List<T> list;
    /**
     * The int fields default to 0 when absent from the reply, so 0 can mean either zero or
     * missing.
     */
    private int allCount;
    private int page;
    private int pageCount;
    private int pageSize;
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

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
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
