package com.elnoren.mobile.group;

import java.util.List;

public class DynamicRecommendList {

    private List<DynamicRecommend> list;
    private int type;

    public List<DynamicRecommend> getList() {
        return list;
    }

    public int getType() {
        return type;
    }
}
