package com.elnoren.mobile.wifi.apiresponse;

import com.elnoren.mobile.wifi.bean.MonthlyCountBean;

/**
 * Reply of the attendance server with a month's counts, day by day.
 */
public class MonthlyCountResponse {
    public boolean success;
    public String msg;
    public MonthlyCountBean data;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public MonthlyCountBean getData() {
        return data;
    }
}
