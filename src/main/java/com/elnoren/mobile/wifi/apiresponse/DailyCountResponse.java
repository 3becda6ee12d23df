package com.elnoren.mobile.wifi.apiresponse;

import com.elnoren.mobile.wifi.bean.CountBean;

/**
 * Reply of the attendance server with the counts of one day (punched in/out, leave, late...).
 */
public class DailyCountResponse {
    public boolean success;
    public String msg;
    public CountBean data;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public CountBean getData() {
        return data;
    }
}
