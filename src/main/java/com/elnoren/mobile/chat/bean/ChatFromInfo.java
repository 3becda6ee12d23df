/*
 * Records, for a user id and a second id puid, a numeric origin type and a free-form dataInfo
 * string. All four fields are plain get/set pairs with no checks, so nulls and any values are
 * accepted.
 */
package com.elnoren.mobile.chat.bean;

/**
 * Where a chat was started from (stored per user by ChatFromInfoDao).
 */
public class ChatFromInfo {
    private String uid;
    private String puid;
    private int type;
    private String dataInfo;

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDataInfo() {
        return dataInfo;
    }

    public void setDataInfo(String dataInfo) {
        this.dataInfo = dataInfo;
    }
}
