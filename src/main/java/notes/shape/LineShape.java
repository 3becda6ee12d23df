/*
 * Builds a plain straight line note that snaps to horizontal or vertical from its press point
 * while it is dragged. The startAt, extend and finishAt sequence fills startPoint, endPoint and
 * the points list. buildPath recreates the segment from the first two stored points, contains
 * hit-tests the path bounds padded by 20, and toData tags the record "Line".
 */
package notes.shape;

import android.graphics.Path;
import android.graphics.RectF;

import app.bookpage.note.core.notes.data.NoteData;

/**
 * 直线
 */
public class LineShape extends BaseNoteShape {
    //实现获取规范化的路径　的方法
    @Override
    public Path buildPath() {
        // Needs two points; with fewer it returns null.
        if (points == null || points.size() < 2) {
            return null;
        }
        Path path = new Path();
        // Takes the stored point objects themselves, so a later translate also moves the saved
        // coordinates.
        startPoint = points.get(0);
        endPoint = points.get(1);
        path.moveTo(startPoint.x, startPoint.y);
        path.lineTo(endPoint.x, endPoint.y);
        return path;
    }

    @Override
    public void untranslate(float l, float t) {
        translate(-l, -t);
    }

    @Override
    public void translate(float l, float t) {
        super.translate(l, t);

        startPoint.x += l;
        startPoint.y += t;
        endPoint.x += l;
        endPoint.y += t;
    }

    @Override
    public void startAt(float x, float y) {
        path.moveTo(x, y);
        startPoint.x = x;
        startPoint.y = y;
    }

    @Override
    public void finishAt(float x, float y) {
        points.add(startPoint); //记录标记点的坐标
        path.computeBounds(getBounds(), true);
    }

    @Override
    public void extend(float x, float y, float x1, float y1) {
        // Skips moves under 2 units on both axes, which also means cx and cy are never both zero
        // in the ratio test below.
        if (Math.abs(startPoint.x - x1) < 2 && Math.abs(startPoint.y - y1) < 2) {
            return;
        }
        path.reset();
        path.moveTo(startPoint.x, startPoint.y);
        // 以垂直或水平的方式画出直线
        float cx = Math.abs(x1 - startPoint.x);
        float cy = Math.abs(y1 - startPoint.y);
        if (cy == 0 || cy / cx < 1) {
            y1 = startPoint.y;
        } else if (cx == 0 || cy / cx > 1) {
            x1 = startPoint.x;
        } else {
            x1 = startPoint.x;
        }
        path.lineTo(x1, y1);

        endPoint.x = x1;
        endPoint.y = y1;
        // endPoint enters the list only once; later drags change its fields in place, so extend
        // adds no further entries.
        if (points.size() == 1) //仅有起点时记录终点
        {
            points.add(endPoint);
        }
        path.computeBounds(getBounds(), true);
    }

    @Override
    public boolean contains(float x, float y) {
        path.computeBounds(getBounds(), true);
        RectF bounds = new RectF(getBounds());
        bounds.left = getBounds().left - 20;
        bounds.top = getBounds().top - 20;
        bounds.right = getBounds().right + 20;
        bounds.bottom = getBounds().bottom + 20;
        return bounds.contains(x, y);
    }

    @Override
    public NoteData toData() {
        NoteData data = super.toData();
        data.type = "Line";
        return data;
    }
}
