package com.elnoren.mobile.recent;

/**
 * A recent record as it is uploaded to the server.
 */
public class RecentResourceUploadItem {
    public String uid;
    public String cataid;
    public String cataName;
    public String key;
    public String content;
    public int topsign;
    public long updateTime;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCataid() {
        return cataid;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public String getCataName() {
        return cataName;
    }

    public void setCataName(String cataName) {
        this.cataName = cataName;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getTopsign() {
        return topsign;
    }

    public void setTopsign(int topsign) {
        this.topsign = topsign;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
