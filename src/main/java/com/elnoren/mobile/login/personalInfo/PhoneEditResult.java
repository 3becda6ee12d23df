package com.elnoren.mobile.login.personalInfo;

/**
 * The answer to changing the phone number: result 1 on success, else errorMsg.
 */
public class PhoneEditResult {
    private int result;
    private String errorMsg;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
