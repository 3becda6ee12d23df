package com.elnoren.mobile.study.account.cache;

/**
 * A saved login: the phone number, the encrypted password and when it was saved.
 */
public class LoginCache {
    private String mobile;
    private String encryptPwd;
    private long createTime;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEncryptPwd() {
        return encryptPwd;
    }

    public void setEncryptPwd(String encryptPwd) {
        this.encryptPwd = encryptPwd;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
