package com.elnoren.mobile.study.account;

/**
 * An account name that signed in on this device, offered again on the login screens; a hidden
 * record is kept but not offered.
 */
public class AccountRecord {
    private String account;
    private long time;
    private boolean hidden;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
