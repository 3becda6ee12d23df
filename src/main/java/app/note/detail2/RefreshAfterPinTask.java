package app.note.detail2;

public class RefreshAfterPinTask implements Runnable {
    public final TogglePinTask task;
    public final boolean needsRefresh;


    public RefreshAfterPinTask(TogglePinTask task, boolean needsRefresh) {
        this.task = task;
        this.needsRefresh = needsRefresh;
    }

    @Override
    public void run() {
        // Without a pending refresh, the header note is updated and the note deleted
        // asynchronously; the adapter is notified in either case.
        if (!needsRefresh) {
            NoteListFragment.updateHeaderView(task.fragment).updateNote(task.note, false);
            NoteListFragment.deleteNoteAsync(task.fragment, task.note.getCid(), true);
        }
        NoteListFragment.getNoteAdapter(task.fragment).notifyDataSetChanged();
    }
}
