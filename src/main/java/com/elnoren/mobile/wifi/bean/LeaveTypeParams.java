package com.elnoren.mobile.wifi.bean;

import java.util.List;

/**
 * The leave ranking of a leave type: who took it, how often and how long.
 */
public class LeaveTypeParams {
    public List<LeaveBean> list;

    public List<LeaveBean> getList() {
        return list;
    }

    public void setList(List<LeaveBean> list) {
        this.list = list;
    }
}
