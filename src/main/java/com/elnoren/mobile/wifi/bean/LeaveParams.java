/*
 * getEntries and getList return the same list, which lets the shared list screens read leave
 * entries through BaseStatisticsDataParams; the list is null until set.
 */
package com.elnoren.mobile.wifi.bean;

import java.util.List;

/**
 * A page of leave entries.
 */
public class LeaveParams extends BaseStatisticsDataParams {
    public List<LeaveSsBean> list;

    @Override
    public List<LeaveSsBean> getEntries() {
        return list;
    }

    public List<LeaveSsBean> getList() {
        return list;
    }

    public void setList(List<LeaveSsBean> list) {
        this.list = list;
    }
}
