package com.elnoren.mobile.wifi.bean;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * A user's punch reminder setting, one row per user: whether the reminders are on.
 */
@Entity(tableName = "punch_remind_config")
public class RemindConfig {
    @PrimaryKey
    public long userId;
    public int open = 1;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getOpen() {
        return open;
    }

    public void setOpen(int open) {
        this.open = open;
    }
}
