/*
 * Carries the answer to an invite-code submission, with error fields beside the payload.
 * InviteCodeRestoreActivity treats a present reply with result 1 as success and otherwise shows
 * errorMsg.
 */
package com.elnoren.mobile.study.home;

/**
 * Reply to entering an invite code: result 1 is success.
 */
public class InviteCodeResult {
    /**
     * An unset result stays 0, so it is never taken as success.
     */
    public int result;
    public int errorCode;
    public String errorMsg;
    public String msg;
    public String sysid;
    /**
     * Null until set, so readers must check it before use.
     */
    public InviteCodeResultData data;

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

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getSysid() {
        return sysid;
    }

    public void setSysid(String sysid) {
        this.sysid = sysid;
    }

    public InviteCodeResultData getData() {
        return data;
    }

    public void setData(InviteCodeResultData data) {
        this.data = data;
    }
}
