package com.elnoren.mobile.attention.model;

import java.util.List;

/**
 * One page of the resources shared by the people the user follows; allCount is the total.
 */
public class SharedDataList {
    public int allCount;
    public List<SharedData> list;

    public int getAllCount() {
        return allCount;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public List<SharedData> getList() {
        return list;
    }

    public void setList(List<SharedData> list) {
        this.list = list;
    }
}
