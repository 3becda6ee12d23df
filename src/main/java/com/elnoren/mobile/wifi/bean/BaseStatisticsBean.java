/*
 * Base of the leave, out-of-office and overtime entry classes. The list screens read uname, sdate,
 * edate and cause from it through BaseStatisticsDataParams.getEntries.
 */
package com.elnoren.mobile.wifi.bean;

/**
 * A leave, out-of-office or overtime entry of a person: its cause, period (start and end, ms), last change and detail page.
 */
public class BaseStatisticsBean {
    public int uid;
    public String uname;
    /**
     * May be null; the list rows then leave the cause out.
     */
    public String cause;
    /**
     * Both are formatted with TimeUtils.formatDateTime for the "start - end" part of a row;
     * nothing checks that edate is not before sdate.
     */
    public long sdate;
    public long edate;
    public long updatetime;
    public String linkUrl;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getCause() {
        return cause;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public long getSdate() {
        return sdate;
    }

    public void setSdate(long sdate) {
        this.sdate = sdate;
    }

    public long getEdate() {
        return edate;
    }

    public void setEdate(long edate) {
        this.edate = edate;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
