package com.elnoren.mobile.wifi.bean;

import java.util.List;

/**
 * The office Wi-Fi networks of the user's attendance group.
 */
public class WiFiListBean {
    public List<WiFiBean> wifiList;

    public List<WiFiBean> getWifiList() {
        return wifiList;
    }

    public void setWifiList(List<WiFiBean> wifiList) {
        this.wifiList = wifiList;
    }
}
