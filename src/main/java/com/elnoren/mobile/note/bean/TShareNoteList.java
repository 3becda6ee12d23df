/*
 * A plain result holder with private fields and getters. Apart from setList, nothing in the class
 * assigns a field. With the implicit constructor, the counts and flags therefore start at 0 and
 * the lists and puid at null until something fills them without going through these methods.
 */
package com.elnoren.mobile.note.bean;

import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ShareNoteBook;

import java.util.List;

/**
 * 一页分享：共享的笔记本和笔记，总数，以及所在笔记本的状态（开放状态、创建者、是否已删除）。
 */
public class TShareNoteList {
    private int allCount;
    private List<ShareNoteBook> folderList;
    private List<NoteInfo> list;
    private int openedState;
    private String createrPuid;
    private int notebookDeleted;

    public int getAllCount() {
        return allCount;
    }

    public List<ShareNoteBook> getFolderList() {
        return folderList;
    }

    public List<NoteInfo> getList() {
        return list;
    }

    public void setList(List<NoteInfo> list) {
        this.list = list;
    }

    public int getOpenedState() {
        return openedState;
    }

    public String getCreaterPuid() {
        return createrPuid;
    }

    public int getNotebookDeleted() {
        return notebookDeleted;
    }
}
