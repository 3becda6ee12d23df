/*
 * Holder for a list of TalentData together with two page integers, page and pageCount. The list is
 * kept by reference as given and stays null until it is set.
 */
package com.elnoren.mobile.resource;

import java.util.List;

/**
 * One page of recommended people (talents).
 */
public class TalentDataList {
    public int page;
    public int pageCount;
    public List<TalentData> list;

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

    public List<TalentData> getList() {
        return list;
    }

    public void setList(List<TalentData> list) {
        this.list = list;
    }
}
