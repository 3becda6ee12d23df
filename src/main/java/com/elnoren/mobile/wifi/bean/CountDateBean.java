package com.elnoren.mobile.wifi.bean;

/**
 * The count of one day of a month (date as yyyy-MM-dd).
 */
public class CountDateBean {
    public String date;
    public int count;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
