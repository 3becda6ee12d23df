package com.elnoren.mobile.notify.bean;

/**
 * One read of a shared notice from outside: when, and from which address.
 */
public class ExternalReadDetailsInfo {

    private long insertTime;
    private String ip;
    private String ipLocation;

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIpLocation() {
        return ipLocation;
    }

    public void setIpLocation(String ipLocation) {
        this.ipLocation = ipLocation;
    }
}
