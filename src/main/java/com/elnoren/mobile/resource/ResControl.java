/*
 * Carries one channel's access settings as public fields with pass-through getters and setters.
 * Nothing here validates, converts or derives a value, so whatever a parser or caller stores is
 * returned unchanged, and unset fields stay null or zero.
 */
package com.elnoren.mobile.resource;

/**
 * Access control of a resource channel (cataid): whether it needs a login, and where.
 */
public class ResControl {
    public String accountKey;
    /**
     * An int, while usable further down is a String; the two are separate fields, and neither is
     * computed from the other.
     */
    public int available;
    public String cataid;
    public String cataName;
    public int loginId;
    /**
     * Only stored here; whether it is read depends on how callers treat needLogin, since this
     * class ties the two together in no way.
     */
    public String loginUrl;
    /**
     * An int rather than a boolean; this class gives its values no meaning, so callers must
     * compare it themselves.
     */
    public int needLogin;
    public String otherConfig;
    public String usable;

    public String getAccountKey() {
        return accountKey;
    }

    public void setAccountKey(String accountKey) {
        this.accountKey = accountKey;
    }

    public int getAvailable() {
        return available;
    }

    public void setAvailable(int available) {
        this.available = available;
    }

    public String getCataid() {
        return cataid;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public String getCataName() {
        return cataName;
    }

    public void setCataName(String cataName) {
        this.cataName = cataName;
    }

    public int getLoginId() {
        return loginId;
    }

    public void setLoginId(int loginId) {
        this.loginId = loginId;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public int getNeedLogin() {
        return needLogin;
    }

    public void setNeedLogin(int needLogin) {
        this.needLogin = needLogin;
    }

    public String getOtherConfig() {
        return otherConfig;
    }

    public void setOtherConfig(String otherConfig) {
        this.otherConfig = otherConfig;
    }

    public String getUsable() {
        return usable;
    }

    public void setUsable(String usable) {
        this.usable = usable;
    }
}
