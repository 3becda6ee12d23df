/*
 * Event with the opened NoteInfo and two independent flags, all fixed by the constructor. The
 * flags are read through isRefresh and needLoadDetail, so a receiver may refresh the list, reload
 * the detail, do both or do neither.
 */
package app.note.event;

import com.elnoren.mobile.note.NoteInfo;

/**
 * 打开了一条笔记：refresh 列表需刷新，needLoadDetail 需重新加载详情。
 */
public class NoteOpenEvent {
    private NoteInfo noteInfo;
    private boolean refresh;
    private boolean needLoadDetail;

    public NoteInfo getNoteInfo() {
        return noteInfo;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public NoteOpenEvent(NoteInfo noteInfo, boolean refresh, boolean needLoadDetail) {
        this.noteInfo = noteInfo;
        this.refresh = refresh;
        this.needLoadDetail = needLoadDetail;
    }

    public boolean needLoadDetail() {
        return needLoadDetail;
    }
}
