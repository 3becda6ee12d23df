package app.note.detail2;

import com.elnoren.mobile.note.Note;

import app.core.task.BackgroundTask;

public class TogglePinTask implements BackgroundTask<Object> {
    public final NoteListFragment fragment;
    public final Note note;

    public TogglePinTask(NoteListFragment fragment, Note note) {
        this.fragment = fragment;
        this.note = note;
    }

    @Override
    public Object doInBackground() {
        // Flips the pinned flag between 1 and 0; any other value becomes 1.
        note.setTop(note.getTop() == 1 ? 0 : 1);
        // The note is stored (and marked for sync) here, off the UI thread; the list is refreshed
        // on the UI thread when that worked.
        boolean needsRefresh = fragment.noteManager.saveNote(note, true);
        fragment.handler.post(new RefreshAfterPinTask(this, needsRefresh));
        return null;
    }
}
