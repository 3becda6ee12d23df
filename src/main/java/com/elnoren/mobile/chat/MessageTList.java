/*
 * Carries one page of notifications plus the species counters as of that page; these match the
 * settable counters of MessageSpecies. setList lets the item list be replaced after loading.
 */
package com.elnoren.mobile.chat;

import java.util.List;

/**
 * One page of a message species: its messages and counters.
 */
public class MessageTList {
    private int allCount;
    private int noRead;
    private long updateTime;
    private List<MessageItem> list;

    public int getAllCount() {
        return allCount;
    }

    public int getNoRead() {
        return noRead;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public List<MessageItem> getList() {
        return list;
    }

    public void setList(List<MessageItem> list) {
        this.list = list;
    }
}
