/*
 * Turns a stored note's numeric shape code into a new drawing shape of the matching kind. Codes 1
 * to 4 each pick their own shape class, while code 5 and any unknown code both give a plain line
 * shape.
 */
package note.core;

import app.core.reader.book.note.model.NoteShape2;
import notes.shape.BaseNoteShape;
import notes.shape.FreedomLineShape;
import notes.shape.HighlightLineShape;
import notes.shape.LineShape;
import notes.shape.NoteIconShape;
import notes.shape.RectHighlightShape;

public class NoteFactory {

    // Maps the numeric shape type to the shape that draws it.
    public static BaseNoteShape createNoteItem(NoteShape2 shape) {
        switch (shape.getShape()) {
            case 1:
                return new RectHighlightShape();
            case 2:
                return new NoteIconShape();
            case 3:
                return new HighlightLineShape();
            case 4:
                return new FreedomLineShape();
            case 5:
                return new LineShape();
            // Unknown codes, such as 0 or 9, fall back to a line shape instead of failing.
            default:
                return new LineShape();
        }
    }
}
