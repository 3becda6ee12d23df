package reader.model;

/**
 * Told when the notes of the open book changed, with the display settings they are drawn in.
 */
public interface NoteListener {
    void onNoteChanged(DisplaySettings displaySettings);
}
