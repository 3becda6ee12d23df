/*
 * Plain holder of the user's course-platform identity: puid, fid and nick as Strings, and wfwfid
 * as a long.
 */
package com.elnoren.study.account.model;

/**
 * The course-platform account of the user.
 */
public class MsAccount {
    private String puid;
    /**
     * A long, matching MsInfo, while Account keeps its unit ids as a String or an int. An unset
     * value stays 0.
     */
    private long wfwfid;
    private String fid;
    private String nick;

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

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }
}
