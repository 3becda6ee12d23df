package com.elnoren.mobile.study.web.blacklist.model;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * A blacklist entry of the web pages (Room table BlacklistEntity): the blocked data.
 */
@Entity
public class BlacklistEntity {
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String blackData;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBlackData() {
        return blackData;
    }

    public void setBlackData(String blackData) {
        this.blackData = blackData;
    }
}
