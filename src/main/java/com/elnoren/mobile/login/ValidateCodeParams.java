package com.elnoren.mobile.login;

/**
 * The person a validated invitation code points to.
 */
public class ValidateCodeParams {
    private int uid;
    private int puid;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getPuid() {
        return puid;
    }

    public void setPuid(int puid) {
        this.puid = puid;
    }
}
