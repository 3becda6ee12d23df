package app.study.readerlib;

/** Told how a change of a reader note (saved or deleted) ended. */
public interface NoteCallback {
    void onSuccess(String noteId);

    default void onFailure(String message) {
    }
}
