/*
 * Holds the shared state of one shape drawn on a note sub-view: a Path, its bounding RectF,
 * recorded points, a style and a painter. During a gesture, subclasses build the geometry through
 * startAt, extend and finishAt. The base methods move the path and refresh its bounds, and they
 * draw it with the style's paint. They also map note coordinates to view coordinates with the
 * sub-view's note params. toData copies the sub-view offset, the style fields and the bounds into
 * a NoteData. Edit and removal events go to the NoteView that is the sub-view's parent.
 */
package notes.shape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import app.bookpage.note.core.notes.data.NoteData;
import app.bookpage.note.core.notes.contract.MovableShape;
import app.reader.lib.pdz.note.board.NoteShape;
import app.core.reader.book.note.model.NoteShape2;
import app.bookpage.note.core.notes.contract.ShapePainter;

import com.elnoren.reader.pdz.booknote.widget.NoteSubView;
import com.elnoren.reader.pdz.booknote.widget.NoteView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseNoteShape implements NoteShape, MovableShape {

    /**
     * Must be set through setSubView before toData, invalidate, refresh, toViewX or toViewY,
     * because each of them dereferences it without a null check.
     */
    public NoteSubView subView;
    public NoteShape2 style; //是一个渲染器
    public boolean selected;
    public Bitmap bitmap = null;
    public PointF startPoint = new PointF(); //记录起始点
    public PointF endPoint = new PointF(); //记录结束点
    public float size;
    public String content = "";
    public Path path = new Path();
    public RectF bounds = new RectF();
    public String tag = "";
    /**
     * Subclasses add startPoint and endPoint objects themselves to this list, so an entry can be
     * the same object as those fields.
     */
    public List<PointF> points = new ArrayList<>();

    public ShapePainter painter;


    @Override
    public void setSubView(NoteSubView subView) {
        this.subView = subView;
    }

    @Override
    public void removeFromParent() {
        // Removal only happens while the sub-view is attached; a detached shape is left alone.
        if (subView != null && subView.getParent() != null) {
           ((NoteView) subView.getParent()).removeNote(this);
        }
    }

    /**
     * 平移当前笔记
     */
    @Override
    public void translate(float l, float t) {
        // Bounds are recomputed right after the offset so hit tests and toData see the moved
        // position.
        path.offset(l, t);
        path.computeBounds(bounds, true);
    }

    @Override
    public NoteData toData() {
        final NoteData noteData = new NoteData();
        // The physical position is ratio times the sub-view offset, truncated by the int cast:
        // ratio 1.5 and offsetX 101 give 151.5, stored as "151".
        float toPhysicalX = subView.getNoteParams().ratio * subView.offsetX;
        noteData.x = String.valueOf((int)toPhysicalX);
        float toPhysicalY = subView.getNoteParams().ratio * subView.offsetY;
        noteData.y = String.valueOf((int)toPhysicalY);

        noteData.shape = getStyle().getShape();

        noteData.size = getStyle().getSize();
        noteData.painterType = getStyle().getPainter().getType();
        noteData.color = getStyle().getColor();

        // 与图标笔记有关的处理
        if(this instanceof NoteIconShape) {
            // Icon notes have an empty path, so their getBounds override builds the box from the
            // bitmap; every other shape recomputes bounds from its path.
            this.bounds = getBounds();
        }
        else{
            path.computeBounds(bounds, true);
        }

        // The bounding box corners are stored, not the drawn endpoints, so a line running right to
        // left is saved as left/top to right/bottom.
        noteData.startPoint.x = bounds.left;
        noteData.startPoint.y = bounds.top;
        noteData.endPoint.x = bounds.right;
        noteData.endPoint.y = bounds.bottom;
        noteData.tag = tag;
        return noteData;
    }

    @Override
    public List<PointF> getPoints() {
        return points;
    }

    @Override
    public void invalidate() {
        subView.redraw();
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public Path getPath() {
        return path;
    }

    @Override
    public float getSize() {
        return size;
    }

    @Override
    public Rect getHitRect() {
        Rect rect = new Rect();
        // The 10-unit pad is applied in note units before conversion, so with scale 2, offsetX 5
        // and bounds.left 100 the rect starts at (90*2)+5 = 185.
        rect.left = (int) (toViewX(bounds.left - 10));
        rect.top = (int) (toViewY(bounds.top - 10));
        rect.right = (int) (toViewX(bounds.right + 10));
        rect.bottom = (int) (toViewY(bounds.bottom + 10));
        return rect;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public NoteShape2 getStyle() {
        return style;
    }

    @Override
    public void notifyEdited() {
        if (subView != null && subView.getParent() != null) {
           ((NoteView)subView.getParent()).notifyNoteEdited(this);
        }
    }

    @Override
    public void refresh() {
       subView.refresh();
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void setStyle(NoteShape2 style) {
        // The stored style is whatever bindShape returns, not necessarily the argument itself.
        this.style = style.bindShape(this);
    }


    @Override
    public void setSize(float size) {
        this.size = size;
        // style must already be set. draw takes its stroke width from the style's size, so both
        // copies are kept in step here.
        this.style.setSize(size);
    }

    @Override
    public float toViewX(float x) {
        // View x is the note x times the scale plus the view offset; toViewY applies the same rule
        // on the y axis.
        return x * subView.getNoteParams().getScale() + subView.getNoteParams().offsetX;
    }

    @Override
    public float toViewY(float y) {
        return y * subView.getNoteParams().getScale() + subView.getNoteParams().offsetY;
    }

    abstract public void extend(float x, float y, float x1, float y1);

    @Override
    public RectF getBounds() {
        return bounds;
    }

    public void onSelectChanged(boolean sel) {
    }

    /**
     * The base version keeps the current bitmap; NoteIconShape overrides this to store it.
     */
    @Override
    public void setBitmap(Bitmap bitmap) {
    }

    @Override
    public void setPainter(ShapePainter painter) {
      // The painter is bound to the style current at this call, so setStyle has to come first.
      this.painter = painter.bindStyle(style);
    }


    /**
     * 笔迹绘制
     */
    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // Selection state and stroke width are pushed into the shared style on every draw, because
        // the same style may also hold another state.
        this.style.setSelected(isSelected());
        this.style.getPaint().setStrokeWidth(style.getSize());
        canvas.drawPath(path,this.style.getPaint());
        canvas.restore();
    }

    @Override
    public void appendPath(Path p) {
        // Replaces rather than appends: the old path is cleared before p is added, and bounds
        // follow the new geometry.
        path.reset();
        path.addPath(p);
        path.computeBounds(bounds, true);
    }

    @Override
    public void setTag(String str) {
        this.tag = str;
    }

    @Override
    public ShapePainter getPainter() {
        // With no explicit painter, the style's painter is cached on first request.
        if (painter == null) {
            painter = style.getPainter();
        }
        return painter;
    }

    public abstract void startAt(float x, float y) ;

    public abstract void finishAt(float x, float y);

    abstract public Path buildPath();

    @Override
    public boolean contains(float x, float y) {
        // The test uses the bare path bounds with no padding; subclasses that want a wider touch
        // area override this.
        path.computeBounds(bounds, true);
        return bounds.contains(x,y);
    }
}
