package com.elnoren.mobile.wifi.apiresponse;

import com.elnoren.mobile.wifi.bean.PunchRecord;

import java.util.List;

/**
 * Reply of the attendance server with one page of the day's punch records.
 */
public class DailyDetailsResponse {
    public boolean success;
    public String msg;
    public Data data;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        public List<PunchRecord> punchList;

        public List<PunchRecord> getPunchList() {
            return punchList;
        }
    }
}
