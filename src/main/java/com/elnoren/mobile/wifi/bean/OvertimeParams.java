/*
 * getEntries returns the same list as getList, so overtime entries go through the same row code as
 * the other kinds; a null list leaves the screen empty.
 */
package com.elnoren.mobile.wifi.bean;

import java.util.List;

/**
 * A page of overtime entries.
 */
public class OvertimeParams extends BaseStatisticsDataParams {
    public List<OvertimeSsBean> list;

    @Override
    public List<OvertimeSsBean> getEntries() {
        return list;
    }

    public List<OvertimeSsBean> getList() {
        return list;
    }

    public void setList(List<OvertimeSsBean> list) {
        this.list = list;
    }
}
