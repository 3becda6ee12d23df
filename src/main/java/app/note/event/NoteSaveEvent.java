/*
 * Event pairing the saved NoteInfo with an isNew flag, both fixed by the constructor, so a
 * receiver can tell a first save from an update.
 */
package app.note.event;

import com.elnoren.mobile.note.NoteInfo;

/**
 * 保存了一条笔记：isNew 为新建。
 */
public class NoteSaveEvent {
    private NoteInfo noteInfo;
    private boolean isNew;

    public NoteInfo getNoteInfo() {
        return noteInfo;
    }

    public NoteSaveEvent(NoteInfo noteInfo, boolean isNew) {
        this.noteInfo = noteInfo;
        this.isNew = isNew;
    }

    public boolean isNew() {
        return isNew;
    }
}
