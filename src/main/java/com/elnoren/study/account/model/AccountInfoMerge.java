/*
 * Plain holder of one bound login laid out flat for pages: its id, its login and bind URLs, the
 * three tip texts, and the login as JSON text. Every field is a String with a getter and a setter
 * and no checks, so any of them may be null.
 */
package com.elnoren.study.account.model;

/**
 * One bound login of the account in the form the pages read: ids, URLs, tips and the JSON of the login.
 */
public class AccountInfoMerge {
    private String id;
    private String loginUrl;
    private String boundUrl;
    private String tipTitle;
    private String tipUname;
    private String tipPwd;
    /**
     * Holds JSON text of the login next to the flat fields. Nothing here keeps the two in step, so
     * changing one does not change the other.
     */
    private String jsonString;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getTipTitle() {
        return tipTitle;
    }

    public void setTipTitle(String tipTitle) {
        this.tipTitle = tipTitle;
    }

    public String getTipUname() {
        return tipUname;
    }

    public void setTipUname(String tipUname) {
        this.tipUname = tipUname;
    }

    public String getTipPwd() {
        return tipPwd;
    }

    public void setTipPwd(String tipPwd) {
        this.tipPwd = tipPwd;
    }

    public String getJsonString() {
        return jsonString;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }
}
