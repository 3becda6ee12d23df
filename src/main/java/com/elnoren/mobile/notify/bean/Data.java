package com.elnoren.mobile.notify.bean;

/**
 * One notice of a read-count request: its id and the time it was sent.
 */
public class Data {

    private int id;
    private long insertTime;

    public Data(int id, long insertTime) {
        this.id = id;
        this.insertTime = insertTime;
    }

    public int getId() {
        return id;
    }

    public long getInsertTime() {
        return insertTime;
    }
}
