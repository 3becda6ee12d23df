/*
 * Mutable holder for one reward record, with a getter and setter for each field and no logic of
 * its own.
 */
package com.elnoren.mobile.torvilin;

/**
 * A person who gave a reward: ids, name, photo, amount and time.
 */
public class TorviLin {
    private String uid;
    private String puid;
    private String name;
    private String photo;
    /**
     * The amount is kept as a String, so no arithmetic or rounding happens here and any parsing is
     * left to the reader.
     */
    private String fee;
    /**
     * The time is kept as the raw string and is not parsed into a date.
     */
    private String dstime;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getDstime() {
        return dstime;
    }

    public void setDstime(String dstime) {
        this.dstime = dstime;
    }
}
