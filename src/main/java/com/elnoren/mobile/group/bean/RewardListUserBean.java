/*
 * Mutable holder for one user in a reward list. Every field has a setter, while dstime, fid and
 * sex have no getter in this class and are only stored.
 */
package com.elnoren.mobile.group.bean;

public class RewardListUserBean {

    private String name;
    private String puid;
    private int uid;
    private String dstime;
    /**
     * The fee is kept as text, so getFee returns it unparsed and any number formatting is up to
     * the caller.
     */
    private String fee;
    private String fid;
    private String photo;
    private String schoolName;
    private int sex;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setDstime(String dstime) {
        this.dstime = dstime;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getPhoto() {
        return photo;
    }

    public String getFee() {
        return fee;
    }

    public String getSchoolName() {
        return schoolName;
    }
}
