/*
 * Wraps one species-page response: a result code, two message strings, and the page itself as a
 * MessageTList in data. The setters let the result code, error text or page be replaced after
 * parsing.
 */
package com.elnoren.mobile.chat;

/**
 * The server's answer with one page of a message species.
 */
public class MessageTDataList {
    private int result;
    private String msg;
    private String errorMsg;
    private MessageTList data;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public MessageTList getData() {
        return data;
    }

    public void setData(MessageTList data) {
        this.data = data;
    }
}
