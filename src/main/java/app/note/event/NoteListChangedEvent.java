/*
 * Event whose only value, the note's cid, stays null until setCid is called.
 */
package app.note.event;

/**
 * 笔记列表里的一条笔记变了（同步后）。
 */
public class NoteListChangedEvent {
    private String cid;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }
}
