package com.elnoren.mobile.wifi.apiresponse;

import com.elnoren.mobile.wifi.bean.LateEarlyEntity;

import java.util.List;

/**
 * Reply of the attendance server with late arrivals or early leaves.
 */
public class LateEarlyListResponse {
    public boolean success;
    public String msg;
    public List<LateEarlyEntity> data;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public List<LateEarlyEntity> getData() {
        return data;
    }
}
