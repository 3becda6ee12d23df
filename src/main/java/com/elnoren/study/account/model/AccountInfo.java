package com.elnoren.study.account.model;

/**
 * The accounts bound to the user: the OPAC and course-platform logins, and the IM account.
 */
public class AccountInfo {
    private CxOpac cx_opac;
    private CxMisavio cx_misavio;
    private ImAccount imAccount;

    public CxOpac getCx_opac() {
        return cx_opac;
    }

    public void setCx_opac(CxOpac cx_opac) {
        this.cx_opac = cx_opac;
    }

    public CxMisavio getCx_misavio() {
        return cx_misavio;
    }

    public void setCx_misavio(CxMisavio cx_misavio) {
        this.cx_misavio = cx_misavio;
    }

    public ImAccount getImAccount() {
        return imAccount;
    }

    public void setImAccount(ImAccount imAccount) {
        this.imAccount = imAccount;
    }
}
