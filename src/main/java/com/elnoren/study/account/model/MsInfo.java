package com.elnoren.study.account.model;

/**
 * What is kept per account for the course platform: the unit id (wfwfid) it was last set to.
 */
public class MsInfo {
    private long wfwfid;

    public long getWfwfid() {
        return wfwfid;
    }

    public void setWfwfid(long wfwfid) {
        this.wfwfid = wfwfid;
    }
}
