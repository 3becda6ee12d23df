package com.elnoren.mobile.study.web.blacklist.model;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * A whitelist entry of the web pages (Room table WhitelistEntity): the allowed data.
 */
@Entity
public class WhitelistEntity {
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
