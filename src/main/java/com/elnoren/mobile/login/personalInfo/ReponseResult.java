package com.elnoren.mobile.login.personalInfo;

/**
 * A plain answer of the profile service: result 1 on success, else errorMsg.
 */
public class ReponseResult {
    private int result;
    private String errorMsg;
    private String msg;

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

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
