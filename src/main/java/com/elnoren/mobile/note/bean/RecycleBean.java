package com.elnoren.mobile.note.bean;

/**
 * A note or notebook in the recycle bin (apis/recyclebin/getResource): its cid, title, kind
 * (0 note, 1 notebook) and when it was deleted.
 */
public class RecycleBean {
    private String cid;
    private String title;
    private int type;
    private long deleteTime;

    public String getCid() {
        return cid;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public long getDeleteTime() {
        return deleteTime;
    }
}
