package com.elnoren.study.account;

import com.elnoren.study.account.model.Account;

/**
 * The account service's answer (apis/login/userLogin4Uname.do): result 1 with the account in msg,
 * else an error code and message (-5: the account must open msg.url first; 2000: the login can't
 * be restored).
 */
public class LoginResult {
    private int result;
    private int errorCode;
    private String errorMsg;
    private Account msg;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public Account getMsg() {
        return msg;
    }

    public void setMsg(Account msg) {
        this.msg = msg;
    }
}
