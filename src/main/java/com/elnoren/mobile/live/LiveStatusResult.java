package com.elnoren.mobile.live;

import java.util.List;

/**
 * Answer of the live status query: result 1 and the statuses asked for.
 */
public class LiveStatusResult {
    private int result;
    private String errorMsg;
    private List<LiveStatus> data;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public List<LiveStatus> getData() {
        return data;
    }

    public void setData(List<LiveStatus> data) {
        this.data = data;
    }
}
