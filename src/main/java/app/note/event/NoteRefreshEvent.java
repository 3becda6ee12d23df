/*
 * Event carrying a note id and an untyped payload, both fixed by the constructor; a receiver must
 * cast the payload to the type its sender used.
 */
package app.note.event;

/**
 * 笔记在别处处理完（如发布），payload 为处理结果。
 */
public class NoteRefreshEvent {
    private String noteId;
    private Object payload;

    public String getNoteId() {
        return noteId;
    }

    public Object getPayload() {
        return payload;
    }

    public NoteRefreshEvent(String noteId, Object payload) {
        this.noteId = noteId;
        this.payload = payload;
    }
}
