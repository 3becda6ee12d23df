/*
 * Event with a note cid and a status code, fixed by the constructor; getNoteId and getCid return
 * the same cid.
 */
package app.note.event;

/**
 * 笔记的上传状态变了（status 0 上传完成）。
 */
public class NoteStatusEvent {
    private String cid;
    private int status;

    public String getCid() {
        return cid;
    }

    public int getStatus() {
        return status;
    }

    public NoteStatusEvent(String cid, int status) {
        this.cid = cid;
        this.status = status;
    }

    public String getNoteId() {
        return cid;
    }
}
