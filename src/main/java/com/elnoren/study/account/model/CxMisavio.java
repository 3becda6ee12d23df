/*
 * Plain holder of the course-platform login: its login id, the URLs to log in and to bind, and
 * three tip texts. The tip fields are spelled all lower case (tiptitle, tipuname, tippwd), unlike
 * tipTitle in AccountInfoMerge. Any mapping by field name depends on that exact spelling.
 */
package com.elnoren.study.account.model;

/**
 * The bound course-platform login of the account.
 */
public class CxMisavio {
    /**
     * A String, unlike the int loginId of Account; an unset value stays null.
     */
    private String loginId;
    private String loginUrl;
    private String boundUrl;
    private String tiptitle;
    private String tipuname;
    private String tippwd;

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public String getBoundUrl() {
        return boundUrl;
    }

    public void setBoundUrl(String boundUrl) {
        this.boundUrl = boundUrl;
    }

    public String getTiptitle() {
        return tiptitle;
    }

    public void setTiptitle(String tiptitle) {
        this.tiptitle = tiptitle;
    }

    public String getTipuname() {
        return tipuname;
    }

    public void setTipuname(String tipuname) {
        this.tipuname = tipuname;
    }

    public String getTippwd() {
        return tippwd;
    }

    public void setTippwd(String tippwd) {
        this.tippwd = tippwd;
    }
}
