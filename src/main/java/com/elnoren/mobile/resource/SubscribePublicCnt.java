/*
 * Plain holder that pairs a person id (puid) with an integer count; fields are public and also
 * reachable through matching getters and setters.
 */
package com.elnoren.mobile.resource;

/**
 * Number of public subscriptions of a person.
 */
public class SubscribePublicCnt {
    public String puid;
    public int cnt;

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }
}
