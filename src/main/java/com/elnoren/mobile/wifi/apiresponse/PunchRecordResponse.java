package com.elnoren.mobile.wifi.apiresponse;

import com.elnoren.mobile.wifi.bean.PunchRecordListBean;

/**
 * Reply of the attendance server with the day's punches.
 */
public class PunchRecordResponse {
    public boolean success;
    public String msg;
    public PunchRecordListBean data;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public PunchRecordListBean getData() {
        return data;
    }
}
