package com.elnoren.study.contacts;

/**
 * A unit (organisation) the account belongs to; fid is its id.
 */
public class MultipleUnitsInfo {

    private String fid;
    private String name;

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
