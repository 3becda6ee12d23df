package lib.common.reader.ui;

import com.elnoren.reader.note.NoteLayer;
import com.elnoren.reader.note.TagLayer;

/** Draws the notes of a book page into the note container's layers. */
public interface PageRenderer {

    /** Fills one layer (note or tag; the other is null) with the notes of the page at the given size. */
    void loadLayer(NoteLayer noteLayer, TagLayer tagLayer, String bookId, String chapter, String width, String height);

    void loadNotes(String bookId, String chapter, int width, int height);

    void refreshNotes(String bookId, String chapter);
}
