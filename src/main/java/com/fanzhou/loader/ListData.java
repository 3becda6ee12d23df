/*
 * Holds one page of a list reply as the item list plus paging numbers. The JSON parser fills it
 * from a reply's data object in DataParser.parseList, which also puts an empty list in place of a
 * null one.
 */
package com.fanzhou.loader;

import java.util.ArrayList;

/**
 * One page of a list reply: the items and the paging state.
 */
public class ListData<T> {
    /**
     * This can be null straight from the parser, since only parseList adds the empty-list
     * fallback.
     */
    private ArrayList<T> list;
    private int allCount;
    private int page;
    private int pageCount;
    /**
     * This field and the three below it have getters only. Nothing in this class assigns them, so
     * they keep whatever the parser read, or else 0 or null.
     */
    private int lastPage;
    private String lastValue;
    private long lastGetMsgListTime;
    private int index_Id;
    private long index_updateTime;

    public ArrayList<T> getList() {
        return list;
    }

    public void setList(ArrayList<T> list) {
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

    public int getLastPage() {
        return lastPage;
    }

    public String getLastValue() {
        return lastValue;
    }

    public long getLastGetMsgListTime() {
        return lastGetMsgListTime;
    }

    public int getIndex_Id() {
        return index_Id;
    }

    public long getIndex_updateTime() {
        return index_updateTime;
    }
}
