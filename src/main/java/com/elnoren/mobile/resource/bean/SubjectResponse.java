package com.elnoren.mobile.resource.bean;

/**
 * Reply of the special-topic server: result 1 is success; rawData keeps the "data" text so that the
 * caller can parse it into its own type.
 */
public class SubjectResponse<T> {
    public int result;
    public String msg;
    public String errorMsg;
    public String infor;
    public String rawData;
    public T data;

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

    public String getInfor() {
        return infor;
    }

    public void setInfor(String infor) {
        this.infor = infor;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
