/*
 * Event holding one success flag, set by the constructor and read with isSuccess.
 */
package app.note.event;

/**
 * 笔记提交到服务器的结果。
 */
public class NoteCommitEvent {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public NoteCommitEvent(boolean success) {
        this.success = success;
    }
}
