package com.elnoren.mobile.resource;

import java.util.List;

/**
 * A list of flower (praise) counts with the server result.
 */
public class FlowerDataList<T> {
    public int result;
    public String errorMsg;
    public List<T> data;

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

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
