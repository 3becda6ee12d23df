package com.elnoren.study.contacts;

/**
 * Links a person (uid) to a department (deptid) of a unit (fid); ppath is the path of parent departments.
 */
public class PersonsDeptsInfo {

    private String uid;
    private int fid;
    private int deptid;
    private int rootDeptid;
    private String ppath;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public int getDeptid() {
        return deptid;
    }

    public void setDeptid(int deptid) {
        this.deptid = deptid;
    }

    public int getRootDeptid() {
        return rootDeptid;
    }

    public void setRootDeptid(int rootDeptid) {
        this.rootDeptid = rootDeptid;
    }

    public String getPpath() {
        return ppath;
    }

    public void setPpath(String ppath) {
        this.ppath = ppath;
    }
}
