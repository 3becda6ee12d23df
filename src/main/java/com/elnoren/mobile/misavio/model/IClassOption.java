/*
 * A pending log entry: the owning user, a unique id, a payload string and the insert time. All
 * four are plain settable fields with no checks, so null strings and a zero time are kept as
 * given.
 */
package com.elnoren.mobile.misavio.model;

/**
 * 一条待上传的课堂操作日志
 */
public class IClassOption {
    private String userId;
    private String uniqueId;
    private String logData;
    private long insertTime;

    public String getUserId() {
        return userId;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getLogData() {
        return logData;
    }

    public void setLogData(String logData) {
        this.logData = logData;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }
}
