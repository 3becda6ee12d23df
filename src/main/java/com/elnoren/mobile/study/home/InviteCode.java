/*
 * Plain mutable record of one unit entry. Every field is public and also has a getter and setter,
 * so reading either way gives the same value. The int fields keep their default 0 until set, and
 * nothing in this class orders entries by sort.
 */
package com.elnoren.mobile.study.home;

/**
 * A unit the user joined by invite code, shown as a home page; isActive 1 is the current one.
 */
public class InviteCode {
    public String dwcode;
    public String displayname;
    /**
     * A long here, while InviteCodeResultData.newfid is an int, so copying that value into this
     * field widens it without loss.
     */
    public long fid;
    public String weburl;
    /**
     * An entry built without setting this reads 0, so it does not count as the current one.
     */
    public int isActive;
    public int isshowcode;
    public int canDel;
    public int sort;

    public String getDwcode() {
        return dwcode;
    }

    public void setDwcode(String dwcode) {
        this.dwcode = dwcode;
    }

    public String getDisplayname() {
        return displayname;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }

    public long getFid() {
        return fid;
    }

    public void setFid(long fid) {
        this.fid = fid;
    }

    public String getWeburl() {
        return weburl;
    }

    public void setWeburl(String weburl) {
        this.weburl = weburl;
    }

    public int getIsActive() {
        return isActive;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    public int getIsshowcode() {
        return isshowcode;
    }

    public void setIsshowcode(int isshowcode) {
        this.isshowcode = isshowcode;
    }

    public int getCanDel() {
        return canDel;
    }

    public void setCanDel(int canDel) {
        this.canDel = canDel;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
