/*
 * Draws a freehand stroke with quadratic smoothing: each extend adds a curve whose control point
 * is the previous touch point and which ends at the midpoint to the new one, and it records the
 * new point. buildPath reproduces the same curve from the saved points, and translation moves the
 * path and the points together.
 */
package notes.shape;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import app.bookpage.note.core.notes.data.NoteData;

/**
 * 自由曲线
 */
public class FreedomLineShape extends BaseNoteShape {

    @Override
    public Path buildPath() {
        if (points == null || points.isEmpty()) {
            return null;
        }
        Path path = new Path();

        // For points (0,0),(10,0),(10,10) this gives quadTo((0,0),(5,0)) and then
        // quadTo((10,0),(10,5)), so the curve ends at the midpoint of the last two points.
        PointF point = points.get(0);
        float lx = point.x;
        float ly = point.y;

        path.moveTo(lx, ly);
        for (int i = 1; i < points.size(); i++) {
            point = points.get(i);
            path.quadTo(lx, ly, (point.x + lx) / 2, (point.y + ly) / 2);
            lx = point.x;
            ly = point.y;
        }
        return path;
    }

    @Override
    public void untranslate(float l, float t) {
        translate(-l, -t);
    }

    @Override
    public void translate(float l, float t) {
        super.translate(l, t);


        // 由于点的坐标数据是由用户添加的点决定的，它不会随着笔记的位置而改变.
        for (PointF p : points) {
            // The points are changed in place, so a rebuild after a move uses the moved positions.
            p.x += l;
            p.y += t;
        }
    }

    @Override
    public void startAt(float x, float y) {
        path.moveTo(x,y);
        startPoint.x=x;
        startPoint.y=y;
    }

    @Override
    public void finishAt(float x, float y) {
        // The finishing coordinates are not used; only the start point object is recorded and the
        // bounds refreshed.
        points.add(startPoint); //记录标记点的坐标
        path.computeBounds(getBounds(), true);
    }

    @Override
    public void extend(float x, float y, float x1, float y1) {
        path.quadTo(x, y, (x + x1) / 2, (y + y1) / 2);
        points.add(new PointF(x1, y1));
        path.computeBounds(getBounds(), true);
    }

    @Override
    public boolean contains(float x, float y) {
        path.computeBounds(getBounds(), true);
        RectF bounds = new RectF(getBounds());
        // The hit area is padded by 10 on every side so a thin stroke can still be tapped.
        bounds.left = getBounds().left - 10;
        bounds.top = getBounds().top - 10;
        bounds.right = getBounds().right + 10;
        bounds.bottom = getBounds().bottom + 10;
        return bounds.contains(x, y);
    }

    @Override
    public NoteData toData() {
        final NoteData data = super.toData();
        data.type = "FreedomLine";
        // The list itself is handed to the data, not a copy.
        data.points = points;
        return data;
    }
}
