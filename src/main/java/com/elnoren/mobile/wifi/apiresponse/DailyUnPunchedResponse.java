package com.elnoren.mobile.wifi.apiresponse;

import com.elnoren.mobile.wifi.bean.ClockUser;

import java.util.List;

/**
 * Reply of the attendance server with one page of the people who have not punched in that day.
 */
public class DailyUnPunchedResponse {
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
        public List<ClockUser> unpunchList;
        /** The number of people who have not punched in, over all pages. */
        public int total;

        public List<ClockUser> getUnpunchList() {
            return unpunchList;
        }

        public int getTotal() {
            return total;
        }
    }
}
