package com.elnoren.mobile.notify.bean;

/**
 * The read count of one notice (batch read details).
 */
public class NoticeReadInfo {

    private int id;
    private int count_read;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCount_read() {
        return count_read;
    }

    public void setCount_read(int count_read) {
        this.count_read = count_read;
    }
}
