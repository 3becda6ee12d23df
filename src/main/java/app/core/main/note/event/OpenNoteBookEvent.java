package app.core.main.note.event;

import android.app.Activity;

import com.elnoren.mobile.note.NoteBook;

/**
 * Asks the pages of an activity to open a note book (null for the root of the notes), posted on
 * the EventBus.
 */
public class OpenNoteBookEvent {

    private final Activity activity;
    private final NoteBook noteBook;

    public OpenNoteBookEvent(Activity activity, NoteBook noteBook) {
        this.activity = activity;
        this.noteBook = noteBook;
    }

    public Activity getActivity() {
        return activity;
    }

    public NoteBook getNoteBook() {
        return noteBook;
    }
}
