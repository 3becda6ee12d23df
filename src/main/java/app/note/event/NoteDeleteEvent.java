/*
 * Event holding the deleted Note, set by the constructor and read through getNote.
 */
package app.note.event;

import com.elnoren.mobile.note.Note;

/**
 * 删除了一条笔记。
 */
public class NoteDeleteEvent {
    private Note note;

    public Note getNote() {
        return note;
    }

    public NoteDeleteEvent(Note note) {
        this.note = note;
    }
}
