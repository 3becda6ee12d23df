package com.elnoren.study.account.model;

/**
 * The course-platform account of the user.
 */
public class MsAccount {
    private String puid;
    private long wfwfid;

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public long getWfwfid() {
        return wfwfid;
    }

    public void setWfwfid(long wfwfid) {
        this.wfwfid = wfwfid;
    }
}
