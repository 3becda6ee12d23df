/*
 * Carries the recycle bin's resource count as a read-only int, 0 if never filled.
 */
package com.elnoren.mobile.note.bean;

/**
 * 回收站里的资源数。
 */
public class NoteRecyclebinResouceCount {
    private int count;

    public int getCount() {
        return count;
    }
}
