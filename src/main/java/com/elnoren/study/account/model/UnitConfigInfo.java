package com.elnoren.study.account.model;

/**
 * The configuration of the account's unit (school), with its server mirror.
 */
public class UnitConfigInfo {
    private int fid;
    private Mirror mirror;
    /** 1 when the unit keeps its groups and notes private (no recommendations from outside). */
    private int unitPrivate;

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public Mirror getMirror() {
        return mirror;
    }

    public void setMirror(Mirror mirror) {
        this.mirror = mirror;
    }

    public int getUnitPrivate() {
        return unitPrivate;
    }
}
