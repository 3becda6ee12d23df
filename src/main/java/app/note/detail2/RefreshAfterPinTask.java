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
        // A stored change reorders the list (pinned notes first); the adapter is notified in
        // either case.
        if (needsRefresh) {
            NoteListFragment.reloadNoteList(task.fragment);
        }
        task.fragment.noteAdapter.notifyDataSetChanged();
    }
}
