package app.bookpage.note.core.notes.data;

import android.graphics.Point;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import app.bookpage.note.core.notes.contract.ShapePainter;
import app.core.reader.book.note.model.NoteShape2;
import note.core.NoteFactory;
import notes.shape.BaseNoteShape;

/**
 * A book note: what a drawn shape writes (toData: shape kind, size, content, tag) and what the note store
 * (BookNoteXmlParser, one xml element per note) reads and writes (page, tagName, noteType, pen width, text, datetime).
 * toRecord fills the store's names from the shape's; a stored note is known by its datetime, which the shape keeps as
 * its tag. The store's noteType: 1 highlight line, 2 text note, 3 line, 4 rect highlight, 5 freedom line.
 */
public class NoteData {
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

    /** noteType of the store for each shape kind of NoteShape2 (index). */
    private static final int[] STORE_TYPES = {0, 4, 2, 1, 5, 3};

    /** Kind of shape this note draws as: from shape, else from the store's element name. */
    public int shapeKind() {
        if (shape > 0) {
            return shape;
        }
        if ("Note".equals(tagName)) {
            return NoteShape2.SHAPE_NOTE;
        } else if ("FreedomLine".equals(tagName)) {
            return NoteShape2.SHAPE_FREEDOM_LINE;
        } else if ("HighLight".equals(tagName)) {
            // the store keeps a box for a rect highlight and flattens a highlight line
            boolean box = startPoint.x != endPoint.x && startPoint.y != endPoint.y;
            return box ? NoteShape2.SHAPE_RECT_HIGHLIGHT : NoteShape2.SHAPE_HIGHLIGHT_LINE;
        }
        return NoteShape2.SHAPE_LINE;
    }

    /** Fills the names the note store reads from those toData wrote, for a page of the given size. */
    public NoteData toRecord(Point pageSize) {
        pageNum = pageNo;
        pageWidth = String.valueOf(pageSize.x);
        pageHeight = String.valueOf(pageSize.y);
        tagName = type;
        noteType = STORE_TYPES[shapeKind()];
        penWidth = size;
        text = content;
        textColor = color;
        datetime = tag;
        return this;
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
        shape.tag = tag != null ? tag : (datetime != null ? datetime : "");
        shape.content = content != null ? content : (text != null ? text : "");
        if (shape.style.getShape() == NoteShape2.SHAPE_FREEDOM_LINE && points != null && !points.isEmpty()) {
            shape.points = new ArrayList<>(points);
            android.graphics.Path p = shape.buildPath();
            if (p != null) {
                shape.appendPath(p);
            }
            return shape;
        }
        // same order as the note board draws a shape: start, first point, drag to the end
        shape.startAt(startPoint.x, startPoint.y);
        shape.finishAt(startPoint.x, startPoint.y);
        PointF end = endPoint != null ? endPoint : startPoint;
        shape.extend(startPoint.x, startPoint.y, end.x, end.y);
        return shape;
    }
}
