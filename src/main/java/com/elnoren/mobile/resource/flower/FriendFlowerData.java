package com.elnoren.mobile.resource.flower;

/**
 * The flowers (praise) of one friend, as the flower service lists them.
 */
public class FriendFlowerData {

    private String uid;
    private String puid;
    private UserFlowerData count;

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

    public UserFlowerData getCount() {
        return count;
    }

    public void setCount(UserFlowerData count) {
        this.count = count;
    }
}
