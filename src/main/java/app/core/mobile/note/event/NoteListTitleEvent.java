/*
 * Carries one title-bar group switch. The constructor sets all three fields once, and with no
 * setters a receiver cannot change what the sender posted.
 */
package app.core.mobile.note.event;

import com.elnoren.mobile.note.NoteGroup;

/**
 * 笔记列表标题栏切换了分组：type 列表类型，viewId 点击的视图，noteGroup 选中的分组。
 */
public class NoteListTitleEvent {
    private int type;
    private int viewId;
    private NoteGroup noteGroup;

    public int getType() {
        return type;
    }

    public int getViewId() {
        return viewId;
    }

    public NoteGroup getNoteGroup() {
        return noteGroup;
    }

    public NoteListTitleEvent(int type, int viewId, NoteGroup noteGroup) {
        this.type = type;
        this.viewId = viewId;
        this.noteGroup = noteGroup;
    }
}
