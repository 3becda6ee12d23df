package com.elnoren.mobile.note;

/**
 * 笔记详情列表的头部项：笔记和回复数。
 */
public class NoteDetailHeader {
    private NoteInfo mNote;
    private int number;

    public NoteInfo getmNote() {
        return mNote;
    }

    public int getNumber() {
        return number;
    }

    public NoteDetailHeader(NoteInfo note, int number) {
        this.mNote = note;
        this.number = number;
    }
}
