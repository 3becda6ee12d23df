package com.elnoren.mobile.main.branch.model;

/**
 * A unit's setting of which units' people it shows (showUserFids, comma separated).
 */
public class UserUnitItem implements java.io.Serializable {
    private int fid;
    private String showUserFids;

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public String getShowUserFids() {
        return showUserFids;
    }

    public void setShowUserFids(String showUserFids) {
        this.showUserFids = showUserFids;
    }
}
