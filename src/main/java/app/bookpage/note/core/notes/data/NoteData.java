package app.bookpage.note.core.notes.data;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import app.bookpage.note.core.notes.contract.ShapePainter;
import app.core.reader.book.note.model.NoteShape2;
import note.core.NoteFactory;
import notes.shape.BaseNoteShape;

/**
 * A stored book note (one element of the note xml): page, shape kind, position, pen and text.
 * noteType: 1 rect highlight, 2 text note, 3 highlight line, 4 freedom line, 5 line (6 = line under highlight).
 */
public class NoteData {
    public String noteId;
    public String type;
    public String tagName;
    public int noteType;
    public String pageType;
    public String pageNum;
    public String pageNo;
    public String pageWidth;
    public String pageHeight;
    public String x;
    public String y;
    public float offsetX;
    public float offsetY;
    public PointF startPoint = new PointF();
    public PointF endPoint = new PointF();
    public List<PointF> points = new ArrayList<>();
    public float penWidth;
    public int color;
    public int textColor;
    public String text;
    public String content;
    public String datetime;
    public String tag;
    public int flag;
    public int shape;
    public float size;
    public int painterType;

    /** Kind of shape this note draws as (from shape, else from noteType). */
    public int shapeKind() {
        if (shape > 0) {
            return shape;
        }
        switch (noteType) {
            case 1:
                return NoteShape2.SHAPE_RECT_HIGHLIGHT;
            case 2:
                return NoteShape2.SHAPE_NOTE;
            case 3:
                return NoteShape2.SHAPE_HIGHLIGHT_LINE;
            case 4:
                return NoteShape2.SHAPE_FREEDOM_LINE;
            default:
                return NoteShape2.SHAPE_LINE;
        }
    }

    /** Rebuilds the drawn shape of this note; null when it has no position. */
    public BaseNoteShape toShape() {
        if (startPoint == null) {
            return null;
        }
        float width = size > 0 ? size : (penWidth > 0 ? penWidth : 5f);
        NoteShape2 style = new NoteShape2(shapeKind(), width, color, new ShapePainter(painterType));
        BaseNoteShape shape = NoteFactory.createNoteItem(style);
        shape.setStyle(style);
        shape.size = width;
        shape.tag = tag != null ? tag : (noteId != null ? noteId : "");
        shape.content = content != null ? content : (text != null ? text : "");
        if (shape.style.getShape() == NoteShape2.SHAPE_FREEDOM_LINE && points != null && !points.isEmpty()) {
            shape.points = new ArrayList<>(points);
            android.graphics.Path p = shape.buildPath();
            if (p != null) {
                shape.appendPath(p);
            }
            return shape;
        }
        shape.startAt(startPoint.x, startPoint.y);
        PointF end = endPoint != null ? endPoint : startPoint;
        shape.extend(startPoint.x, startPoint.y, end.x, end.y);
        shape.finishAt(end.x, end.y);
        return shape;
    }
}
