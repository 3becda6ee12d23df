/*
 * A generic page of list results: the items, a total count, and a result flag and message that
 * callers set after parsing.
 */
package com.elnoren.mobile.note;

import java.util.List;

/**
 * 一页列表数据（回复 data 部分）：列表、总数，以及解析结果。
 */
public class TListData <T> {
    private List<T> list;
    /**
     * Read-only here and separate from list.size(), so the two can differ.
     */
    private int allCount;
    private boolean result;
    /**
     * Can be set but has no getter in this class.
     */
    private String msg;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public int getAllCount() {
        return allCount;
    }

    public boolean getResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
