/*
 * Event pairing a Note with an isNew flag, both set only by the constructor and read through their
 * getters.
 */
package app.note.event;

import com.elnoren.mobile.note.Note;

/**
 * 本地新建（isNew）或修改了一条笔记。
 */
public class NoteChangeEvent {
    private Note note;
    private boolean isNew;

    public Note getNote() {
        return note;
    }

    public NoteChangeEvent(Note note, boolean isNew) {
        this.note = note;
        this.isNew = isNew;
    }

    public boolean isNew() {
        return isNew;
    }
}
