package com.fanzhou.to;

/**
 * Where a page of a cursor-paged list ended: the values to ask the next page from, and lastPage 1
 * when there is no more.
 */
public class PagesOffset {
    private String lastValue;
    private String lastAuxValue;
    private int lastPage;

    public String getLastValue() {
        return lastValue;
    }

    public String getLastAuxValue() {
        return lastAuxValue;
    }

    public int getLastPage() {
        return lastPage;
    }
}
