/*
 * Holds an account's list of units plus the login name and unit name of the unit account it
 * trusts. It only stores them, and each field is null until set.
 */
package com.elnoren.mobile.login.personalInfo;

import java.util.List;

/**
 * The units of an account and the unit account it trusts (trustuname at trustunitname).
 */
public class UnitAccountData {
    /**
     * Each UnitItem carries one unit's fid, login name and unit name.
     */
    private List<UnitItem> fids;
    private String trustuname;
    private String trustunitname;

    public List<UnitItem> getFids() {
        return fids;
    }

    public void setFids(List<UnitItem> fids) {
        this.fids = fids;
    }

    public String getTrustuname() {
        return trustuname;
    }

    public void setTrustuname(String trustuname) {
        this.trustuname = trustuname;
    }

    public String getTrustunitname() {
        return trustunitname;
    }

    public void setTrustunitname(String trustunitname) {
        this.trustunitname = trustunitname;
    }
}
