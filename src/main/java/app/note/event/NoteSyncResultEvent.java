/*
 * Event pairing a note cid with the server's TData reply, both fixed by the constructor and
 * returned as they are by the getters.
 */
package app.note.event;

import com.fanzhou.to.TData;

/**
 * 一条笔记的同步结果（服务器回复）。
 */
public class NoteSyncResultEvent {
    private String cid;
    private TData<String> data;

    public String getCid() {
        return cid;
    }

    public TData<String> getData() {
        return data;
    }

    public NoteSyncResultEvent(String cid, TData<String> data) {
        this.cid = cid;
        this.data = data;
    }
}
