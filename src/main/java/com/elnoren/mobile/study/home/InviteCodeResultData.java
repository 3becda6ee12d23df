/*
 * Plain holder mixing the new unit's identifiers (newfid, newdxfid, newfname), a nested InviteCode
 * as homeConfig, ValidateCodeParams from the login package, and a url with a toolbarType for a
 * page to open. Nothing in this class acts on bizType; the reader picks the action from it.
 */
package com.elnoren.mobile.study.home;

import com.elnoren.mobile.login.ValidateCodeParams;

/**
 * What an accepted invite code gives: the new unit of the account, a home page config, or a page to
 * open (bizType 1 opens the user info page).
 */
public class InviteCodeResultData {
    /**
     * The default 0 differs from 1, so an unset bizType does not select the user info page.
     */
    public int bizType;
    public int abandonFlag;
    public String des;
    public String field;
    public String invitecode;
    public int loginid;
    /**
     * An int, while InviteCode.fid is a long, so assigning this value to fid widens it without
     * loss.
     */
    public int newfid;
    public String newdxfid;
    public String newfname;
    /**
     * Typed from the login package; null unless the reply sets it.
     */
    public ValidateCodeParams params;
    public int toolbarType;
    public String url;
    /**
     * The same type as the entries in InviteCodeData.list, so it can sit beside them in that list.
     * It is null when the reply carries none.
     */
    public InviteCode homeConfig;

    public int getBizType() {
        return bizType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public int getAbandonFlag() {
        return abandonFlag;
    }

    public void setAbandonFlag(int abandonFlag) {
        this.abandonFlag = abandonFlag;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getInvitecode() {
        return invitecode;
    }

    public void setInvitecode(String invitecode) {
        this.invitecode = invitecode;
    }

    public int getLoginid() {
        return loginid;
    }

    public void setLoginid(int loginid) {
        this.loginid = loginid;
    }

    public int getNewfid() {
        return newfid;
    }

    public void setNewfid(int newfid) {
        this.newfid = newfid;
    }

    public String getNewdxfid() {
        return newdxfid;
    }

    public void setNewdxfid(String newdxfid) {
        this.newdxfid = newdxfid;
    }

    public String getNewfname() {
        return newfname;
    }

    public void setNewfname(String newfname) {
        this.newfname = newfname;
    }

    public ValidateCodeParams getParams() {
        return params;
    }

    public void setParams(ValidateCodeParams params) {
        this.params = params;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public InviteCode getHomeConfig() {
        return homeConfig;
    }

    public void setHomeConfig(InviteCode homeConfig) {
        this.homeConfig = homeConfig;
    }
}
