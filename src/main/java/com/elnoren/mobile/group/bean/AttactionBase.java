/*
 * A generic result wrapper with a raw List, an int result and an errorMsg. errorMsg has a setter
 * but no getter. The raw List type means callers must cast each element themselves.
 */
package com.elnoren.mobile.group.bean;

import java.util.List;

public class AttactionBase {

    private List data;
    private int result;
    private String errorMsg;

    public List getData() {
        return data;
    }

    public void setData(List data) {
        this.data = data;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
