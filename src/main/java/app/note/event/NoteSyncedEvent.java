/*
 * Event with two separate strings, cid and noteCid, each set through its own setter and null until
 * then.
 */
package app.note.event;

/**
 * 一条笔记同步完成。
 */
public class NoteSyncedEvent {
    private String cid;
    private String noteCid;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getNoteCid() {
        return noteCid;
    }

    public void setNoteCid(String noteCid) {
        this.noteCid = noteCid;
    }
}
