package app.reader.lib.pdz.note.config;

import app.bookpage.note.core.notes.contract.ShapePainter;
import app.core.reader.book.note.model.NoteShape2;

/**
 * Pen of the page note editor: whether editing is on, the chosen note style (the shape kind of
 * NoteShape2: 1 rect highlight, 2 text/icon note, 3 highlight line, 4 freedom line, 5 line), its
 * colour and stroke width. While editing, the page list leaves touches to the note board.
 */
public class NoteConfig {

    public boolean editing;
    public int type;
    public int color;
    public int width;

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public boolean isEditMode() {
        return editing;
    }

    public boolean isTouchDisabled() {
        return editing;
    }

    public int getColor() {
        return color;
    }

    public float getStrokeWidth() {
        return width;
    }

    /** The style of a new note: the chosen shape kind, stroke width and colour, drawn with the pen. */
    public NoteShape2 getNoteData() {
        return new NoteShape2(type, width, color, new ShapePainter(ShapePainter.TYPE_PEN));
    }
}
