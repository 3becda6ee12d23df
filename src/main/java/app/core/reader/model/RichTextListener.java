package app.core.reader.model;

import com.elnoren.reader.epub.MarkNote;

import java.util.List;

/** Gets the app's notes that belong to the reader's marks: one loaded note, or the notes of a page. */
public interface RichTextListener {
    void onNoteSelected(MarkNote note);

    void onNotesChanged(List<MarkNote> list);

    /** The note loaded for one mark. */
    default void onResult(MarkNote note) {
        onNoteSelected(note);
    }
}
