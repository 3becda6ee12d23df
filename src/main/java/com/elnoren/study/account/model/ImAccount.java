/*
 * Plain holder of the instant-messaging username and password. Both are Strings with no checks and
 * stay null when unset.
 */
package com.elnoren.study.account.model;

/**
 * The instant-messaging login of the account.
 */
public class ImAccount {
    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
