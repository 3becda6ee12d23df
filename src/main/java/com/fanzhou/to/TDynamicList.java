package com.fanzhou.to;

/**
 * A page of dynamic (feed) items; paging as in {@link TList}. The next page is asked for from
 * the last item's update time and index id (an update time of -1: no more pages).
 */
public class TDynamicList<T> extends TList<T> {
    private long index_updateTime;
    private String index_Id;

    public long getIndex_updateTime() {
        return index_updateTime;
    }

    public String getIndex_Id() {
        return index_Id;
    }
}
