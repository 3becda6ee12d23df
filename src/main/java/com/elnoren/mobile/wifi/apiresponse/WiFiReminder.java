/*
 * A plain holder: the list is null until it is set, and the getter returns the same list object
 * that was stored.
 */
package com.elnoren.mobile.wifi.apiresponse;

import com.elnoren.mobile.wifi.bean.RemindInfo;
import java.util.List;

/**
 * The attendance reminders of a user.
 */
public class WiFiReminder {
    public List<RemindInfo> remindInfoList;

    public List<RemindInfo> getRemindInfoList() {
        return remindInfoList;
    }

    public void setRemindInfoList(List<RemindInfo> remindInfoList) {
        this.remindInfoList = remindInfoList;
    }
}
