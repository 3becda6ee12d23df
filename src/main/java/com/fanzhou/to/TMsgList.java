/*
 * Holds a reply whose payload is a list under msg, with a numeric result and an error message. The
 * list stays null until set or parsed.
 */
package com.fanzhou.to;

import java.util.List;

/**
 * A reply whose "msg" is a list of items.
 */
public class TMsgList<T> {
    private int result;
    private List<T> msg;
    private String errorMsg;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public List<T> getMsg() {
        return msg;
    }

    public void setMsg(List<T> msg) {
        this.msg = msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
