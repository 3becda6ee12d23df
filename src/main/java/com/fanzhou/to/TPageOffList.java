package com.fanzhou.to;

import java.util.List;

/**
 * One page of a cursor-paged list and where it ended (poff).
 */
public class TPageOffList<T> {
    private List<T> list;
    private PagesOffset poff;

    public List<T> getList() {
        return list;
    }

    public PagesOffset getPoff() {
        return poff;
    }
}
