/*
 * Event holding an Activity and a target NoteBook, both fixed by the constructor and read through
 * their getters; it keeps a reference to the Activity for as long as the event itself is held.
 */
package app.note.event;

import android.app.Activity;

import com.elnoren.mobile.note.NoteBook;

/**
 * 回到笔记本（noteBook 为空时回到根目录）。
 */
public class ToNoteBookEvent {
    private Activity activity;
    private NoteBook noteBook;

    public Activity getActivity() {
        return activity;
    }

    public NoteBook getNoteBook() {
        return noteBook;
    }

    public ToNoteBookEvent(Activity activity, NoteBook noteBook) {
        this.activity = activity;
        this.noteBook = noteBook;
    }
}
