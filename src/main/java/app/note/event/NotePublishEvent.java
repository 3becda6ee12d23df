/*
 * Event pairing the NoteInfo with a success flag, both fixed by the constructor; the constructor
 * takes a null NoteInfo without checking.
 */
package app.note.event;

import com.elnoren.mobile.note.NoteInfo;

/**
 * 发布（公开）了一条笔记。
 */
public class NotePublishEvent {
    private NoteInfo noteInfo;
    private boolean success;

    public NoteInfo getNoteInfo() {
        return noteInfo;
    }

    public boolean isSuccess() {
        return success;
    }

    public NotePublishEvent(NoteInfo noteInfo, boolean success) {
        this.noteInfo = noteInfo;
        this.success = success;
    }
}
