/*
 * Holds a note's drawing style and keeps a stroke Paint in step with it. The constructor sets
 * round joins and caps plus the colour and width, and setSize, setColor and setSelected update the
 * paint. bindShape makes a per-shape copy and lets the painter bind it, and getPainter creates a
 * pen painter when none is set.
 */
package app.core.reader.book.note.model;

import android.graphics.Paint;

import app.bookpage.note.core.notes.contract.ShapePainter;

/**
 * Drawing style of a book note: shape type (1 rect highlight, 2 note icon, 3 highlight line, 4 freedom line,
 * 5 line), stroke size, colour and pen. bindShape gives a style of its own to each shape.
 */
public class NoteShape2 {
    public static final int SHAPE_RECT_HIGHLIGHT = 1;
    public static final int SHAPE_NOTE = 2;
    public static final int SHAPE_HIGHLIGHT_LINE = 3;
    public static final int SHAPE_FREEDOM_LINE = 4;
    public static final int SHAPE_LINE = 5;

    private int shape;
    private float size;
    private int color;
    private boolean selected;
    private ShapePainter painter;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Object boundShape;

    public NoteShape2() {
        // Defaults: a line of width 5 in opaque blue, drawn with a pen painter.
        this(SHAPE_LINE, 5f, 0xff0000ff, new ShapePainter(ShapePainter.TYPE_PEN));
    }

    public NoteShape2(int shape, float size, int color, ShapePainter painter) {
        this.shape = shape;
        this.size = size;
        this.color = color;
        this.painter = painter;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(color);
        paint.setStrokeWidth(size);
    }

    /** A copy of this style tied to the given shape. */
    public NoteShape2 bindShape(Object shape) {
        // The copy shares the painter instance and starts unselected, whatever this style's
        // selection is.
        NoteShape2 copy = new NoteShape2(this.shape, size, color, painter);
        copy.boundShape = shape;
        if (painter != null) {
            painter.bindStyle(copy);
        }
        return copy;
    }

    public Object getBoundShape() {
        return boundShape;
    }

    public int getShape() {
        return shape;
    }

    public void setShape(int shape) {
        this.shape = shape;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
        paint.setStrokeWidth(size);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }

    public ShapePainter getPainter() {
        if (painter == null) {
            // Made on first use, so a style built with a null painter still returns one.
            painter = new ShapePainter(ShapePainter.TYPE_PEN);
        }
        return painter;
    }

    public void setPainter(ShapePainter painter) {
        this.painter = painter;
    }

    public boolean isSelected() {
        return selected;
    }

    /** Selected notes draw in a darker, opaque tone. */
    public void setSelected(boolean selected) {
        this.selected = selected;
        // Only the alpha changes: OR with 0xff000000 makes 0x800000ff draw as 0xff0000ff, and an
        // already opaque colour stays the same. A later setColor writes the raw colour back to the
        // paint even while selected.
        paint.setColor(selected ? (color | 0xff000000) : color);
    }

    public Paint getPaint() {
        return paint;
    }
}
