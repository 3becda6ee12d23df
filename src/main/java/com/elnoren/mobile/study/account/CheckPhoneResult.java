package com.elnoren.mobile.study.account;

/**
 * Whether the account's phone number is checked (bound), with the number.
 */
public class CheckPhoneResult {
    private boolean bound;
    private String phone;

    public boolean isBound() {
        return bound;
    }

    public void setBound(boolean bound) {
        this.bound = bound;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
