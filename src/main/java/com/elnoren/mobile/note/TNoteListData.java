/*
 * A generic, read-only page of note-sync results: the items, the page count, realCount of notes on
 * the server and this page's last update time.
 */
package com.elnoren.mobile.note;

import java.util.List;

/**
 * 笔记同步的一页数据：列表、页数、服务器上的笔记总数和本页最后的更新时间。
 */
public class TNoteListData <T> {
    private List<T> list;
    private int pageCount;
    private int realCount;
    private long lastUpdateTime;

    public List<T> getList() {
        return list;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getRealCount() {
        return realCount;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }
}
