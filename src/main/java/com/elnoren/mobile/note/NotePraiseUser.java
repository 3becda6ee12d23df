/*
 * Holds one user who praised a note: string uid and puid, two int creator ids, display name,
 * school name, fid, photo and the time the praise was stored, plus flower data attached later.
 * Only puid and the flower data have setters; every other field can only be read through this
 * class.
 */
package com.elnoren.mobile.note;

import com.elnoren.mobile.resource.flower.UserFlowerData;

/**
 * 给笔记点赞的人。
 */
public class NotePraiseUser {
    private String uid;
    private String puid;
    private int createrUserId;
    private int createrPuid;
    private String createUserName;
    private String schoolName;
    private String fid;
    private String uphoto;
    /**
     * A long that stays 0 when the source supplied no time.
     */
    private long insertTime;
    /**
     * Set through setUserFlowerData; this class offers no getter for it.
     */
    private UserFlowerData userFlowerData;

    public String getUid() {
        return uid;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public int getCreaterUserId() {
        return createrUserId;
    }

    public int getCreaterPuid() {
        return createrPuid;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getFid() {
        return fid;
    }

    public String getUphoto() {
        return uphoto;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setUserFlowerData(UserFlowerData userFlowerData) {
        this.userFlowerData = userFlowerData;
    }
}
