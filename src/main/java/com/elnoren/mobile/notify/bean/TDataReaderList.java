/*
 * Holds a server reply: result, msg and errorMsg, plus a ReaderList page in data. It follows the
 * same field layout as TDataListLastId, but with a fixed data type.
 */
package com.elnoren.mobile.notify.bean;

/**
 * The reply with a page of the readers of a notice.
 */
public class TDataReaderList {

    private int result;
    private String msg;
    private String errorMsg;
    /**
     * data is a separate object from result. Callers should check result before they use it.
     */
    private ReaderList data;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public ReaderList getData() {
        return data;
    }

    public void setData(ReaderList data) {
        this.data = data;
    }
}
