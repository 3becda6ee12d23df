package com.elnoren.mobile.wifi.apiresponse;

import com.elnoren.mobile.wifi.bean.LeaveTypeBean;

import java.util.List;

/**
 * Reply of the attendance server with the leave counts by leave type.
 */
public class LeaveTypeResponse {
    public boolean success;
    public String msg;
    public List<LeaveTypeBean> data;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public List<LeaveTypeBean> getData() {
        return data;
    }
}
