package com.fanzhou.to;

/**
 * An answer with result (1 success), msg (the value), msgOK, error code and message, and the invited unit (JSON).
 */
public class TMsgNew<T> {
    private int result;
    private T msg;
    private String msgOK;
    private String errorCode;
    private String errorMsg;
    private String inviteUnitJson;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public T getMsg() {
        return msg;
    }

    public void setMsg(T msg) {
        this.msg = msg;
    }

    public String getMsgOK() {
        return msgOK;
    }

    public void setMsgOK(String msgOK) {
        this.msgOK = msgOK;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getInviteUnitJson() {
        return inviteUnitJson;
    }

    public void setInviteUnitJson(String inviteUnitJson) {
        this.inviteUnitJson = inviteUnitJson;
    }
}
