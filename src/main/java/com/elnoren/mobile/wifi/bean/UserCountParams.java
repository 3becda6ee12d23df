package com.elnoren.mobile.wifi.bean;

import java.util.List;

/**
 * A page of people with their count of a monthly statistic.
 */
public class UserCountParams {
    public List<UserCountBean> list;

    public List<UserCountBean> getList() {
        return list;
    }

    public void setList(List<UserCountBean> list) {
        this.list = list;
    }
}
