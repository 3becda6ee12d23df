package app.bookpage.note.core.notes.contract;

import android.graphics.Paint;

import app.core.reader.book.note.model.NoteShape2;

/**
 * Pen used for a drawn note: its type is stored with the note (painterType), and bindStyle applies the pen to a
 * style's paint (pen = solid stroke, marker = translucent wide stroke).
 */
public class ShapePainter {
    public static final int TYPE_PEN = 0;
    public static final int TYPE_MARKER = 1;

    private final int type;

    public ShapePainter(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public ShapePainter bindStyle(NoteShape2 style) {
        if (style != null) {
            Paint paint = style.getPaint();
            if (type == TYPE_MARKER) {
                paint.setAlpha(0x80);
                paint.setStrokeCap(Paint.Cap.SQUARE);
            } else {
                paint.setStrokeCap(Paint.Cap.ROUND);
            }
        }
        return this;
    }
}
