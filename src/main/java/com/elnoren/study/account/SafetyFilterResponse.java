package com.elnoren.study.account;

/**
 * A sign-in answer read for the safety check: a locked_ip means the account is blocked.
 */
public class SafetyFilterResponse {
    private String locked_ip;

    public String getLocked_ip() {
        return locked_ip;
    }

    public void setLocked_ip(String locked_ip) {
        this.locked_ip = locked_ip;
    }
}
