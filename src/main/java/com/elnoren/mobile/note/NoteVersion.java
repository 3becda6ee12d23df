/*
 * Carries a note's cid, its server version number and an int deleted flag; all three are read-only
 * here.
 */
package com.elnoren.mobile.note;

/**
 * 笔记的服务器版本（同步时比较）。
 */
public class NoteVersion {
    private String noteCid;
    private int version;
    private int deleted;

    public String getNoteCid() {
        return noteCid;
    }

    public int getVersion() {
        return version;
    }

    public int getDeleted() {
        return deleted;
    }
}
