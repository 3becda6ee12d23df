/*
 * Event describing a finished sync with a message, a time and two flags, all fixed by the
 * constructor. The success and changed flags are independent, so one event can report a failed
 * sync together with changes.
 */
package app.note.event;

/**
 * 笔记同步结束：时间、是否成功、是否有变化。
 */
public class SyncStatusEvent {
    private String msg;
    private long time;
    private boolean success;
    private boolean changed;

    public String getMsg() {
        return msg;
    }

    public long getTime() {
        return time;
    }

    public boolean isSuccess() {
        return success;
    }

    public SyncStatusEvent(String msg, long time, boolean success, boolean changed) {
        this.msg = msg;
        this.time = time;
        this.success = success;
        this.changed = changed;
    }

    public boolean hasChanged() {
        return changed;
    }
}
