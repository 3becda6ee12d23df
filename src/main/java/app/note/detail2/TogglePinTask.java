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
        boolean needsRefresh = NoteListFragment.needsRefresh(fragment);
        // The refresh step is posted instead of run here, so the UI work runs on the thread that
        // handler belongs to.
        NoteListFragment.limitCount(fragment).post(new RefreshAfterPinTask(this, needsRefresh));
        return null;
    }
}
