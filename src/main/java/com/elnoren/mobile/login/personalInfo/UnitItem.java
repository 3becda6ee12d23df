package com.elnoren.mobile.login.personalInfo;

/**
 * A unit (school) the account belongs to, with the login name there.
 */
public class UnitItem {
    private int fid;
    private String uname;
    private String unitname;

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getUnitname() {
        return unitname;
    }

    public void setUnitname(String unitname) {
        this.unitname = unitname;
    }
}
