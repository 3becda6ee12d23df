/*
 * One group of filter options with a name, a type and a fold flag. filterList starts as an empty
 * ArrayList, so getFilterList returns a non-null list until setFilterList is given null. The
 * setter keeps the caller's list rather than copying it.
 */
package com.elnoren.mobile.misavio;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务库筛选的一组选项
 */
public class FilterLabelBean {
    private String name;
    private int type;
    private boolean fold;
    private List<FilterItemBean> filterList = new ArrayList<>();

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setFold(boolean fold) {
        this.fold = fold;
    }

    public List<FilterItemBean> getFilterList() {
        return filterList;
    }

    public void setFilterList(List<FilterItemBean> filterList) {
        this.filterList = filterList;
    }
}
