/*
 * Event with three values, count, noteId and type, all set only by the constructor; there are no
 * setters, so an event never changes after it is built.
 */
package app.note.event;

/**
 * 笔记的计数变了：count 新的数，noteId 笔记，type 2 阅读数。
 */
public class NoteCountEvent {
    private int count;
    private String noteId;
    private int type;

    public int getCount() {
        return count;
    }

    public String getNoteId() {
        return noteId;
    }

    public int getType() {
        return type;
    }

    public NoteCountEvent(int count, String noteId, int type) {
        this.count = count;
        this.noteId = noteId;
        this.type = type;
    }
}
