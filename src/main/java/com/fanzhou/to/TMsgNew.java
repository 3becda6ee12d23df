package com.fanzhou.to;

import android.content.Context;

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
    private long lastGetTime;
    private PagesOffset pagesOffset;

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

    /** The server time of this answer; a paged list asks for changes after it next time. */
    public long getLastGetTime() {
        return lastGetTime;
    }

    /** Where the next page of a paged list starts. */
    public PagesOffset getPagesOffset() {
        return pagesOffset;
    }

    /** A failed answer (result 0) with the exception's message, else the given message. */
    public static <T> TMsgNew<T> generateErrorResult(Context context, Exception e, String message) {
        TMsgNew<T> result = new TMsgNew<>();
        result.setResult(0);
        result.setErrorMsg(e != null ? e.getMessage() : message);
        return result;
    }
}
