/*
 * Event holding the moved Note, set only by the constructor and read through getNote.
 */
package app.note.event;

import com.elnoren.mobile.note.Note;

/**
 * 笔记移动到了别的笔记本。
 */
public class NoteMoveEvent {
    private Note note;

    public Note getNote() {
        return note;
    }

    public NoteMoveEvent(Note note) {
        this.note = note;
    }
}
