/*
 * getEntries returns the same list as getList, so the shared row code in the list screens can read
 * out-of-office entries; the list is null until set.
 */
package com.elnoren.mobile.wifi.bean;

import java.util.List;

/**
 * A page of out-of-office entries.
 */
public class OutParams extends BaseStatisticsDataParams {
    public List<OutSsBean> list;

    @Override
    public List<OutSsBean> getEntries() {
        return list;
    }

    public List<OutSsBean> getList() {
        return list;
    }

    public void setList(List<OutSsBean> list) {
        this.list = list;
    }
}
