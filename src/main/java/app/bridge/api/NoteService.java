package app.bridge.api;


/**
 * Seam: Note editor hooks: note listeners, closing the note, the user's role.
 * DEFAULT does nothing and answers false/0/null.
 */
public interface NoteService {

    void addNoteListener(Object listener);
    void closeNote();
    int getRole();

    NoteService DEFAULT = new NoOpNoteService();

    class NoOpNoteService implements NoteService {
        @Override public void addNoteListener(Object listener) { }
        @Override public void closeNote() { }
        @Override public int getRole() { return 0; }
    }
}
