/*
 * Holds an OPDS source's main address together with the username and password for it, as plain
 * mutable fields with matching getters and setters.
 */
package com.fanzhou.bookstore.document;

/**
 * Login of an OPDS book source.
 */
public class OpdsLoginInfo {
    public String mainUrl;
    public String username;
    public String password;

    public String getMainUrl() {
        return mainUrl;
    }

    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
    }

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
