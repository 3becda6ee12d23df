/*
 * Holds a password-change outcome as three independent fields. Nothing in this class ties mes or
 * errorMsg to the value of result, so which one is filled depends on whoever sets them.
 */
package com.elnoren.mobile.settings.loader;

/**
 * The answer to setting the password: result, with mes or errorMsg.
 */
public class SetPwdResult {
    private boolean result;
    private String mes;
    private String errorMsg;

    public boolean getResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getMes() {
        return mes;
    }

    public void setMes(String mes) {
        this.mes = mes;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
