/*
 * Draws a rectangular highlight spanning the press point and the current pointer. startAt records
 * one corner, extend rebuilds an axis-aligned rectangle on each move, and finishAt adds the start
 * point to points and refreshes the bounds. buildPath recreates the rectangle from the first two
 * stored points, translate shifts both corners after the base move, and toData tags the record
 * "HighLight".
 */
package notes.shape;

import android.graphics.Path;

import app.bookpage.note.core.notes.data.NoteData;

/**
 * 矩形高光
 */
public class RectHighlightShape extends BaseNoteShape{
    @Override
    public Path buildPath() {
        if (points == null || points.size() < 2) {
            return null;
        }
        Path path = new Path();
        // Needs two points; with fewer it returns null above.
        startPoint = points.get(0);
        endPoint = points.get(1);

        // Orders the corners so addRect always receives left, top, right, bottom: start (50,80)
        // and end (10,20) fall to the last branch and give addRect(10,20,50,80).
        if (startPoint.x < endPoint.x) {
            if (startPoint.y < endPoint.y) {
                path.addRect(startPoint.x, startPoint.y, endPoint.x, endPoint.y, Path.Direction.CCW);
            } else {
                path.addRect(startPoint.x, endPoint.y, endPoint.x, startPoint.y, Path.Direction.CCW);
            }
        } else {
            if (startPoint.y < endPoint.y) {
                path.addRect(endPoint.x, startPoint.y, startPoint.x, endPoint.y, Path.Direction.CCW);
            } else {
                path.addRect(endPoint.x, endPoint.y, startPoint.x, startPoint.y, Path.Direction.CCW);
            }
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
        // Ignores pointer moves within 2 units of the start corner on both axes, so small jitter
        // does not redraw the rectangle.
        if (Math.abs(startPoint.x - x1) < 2 && Math.abs(startPoint.y - y1) < 2) {
            return;
        }
        path.reset();

        if (startPoint.x < x1) {
            if (startPoint.y < y1) {
                path.addRect(startPoint.x, startPoint.y, x1, y1, Path.Direction.CCW);
            } else {
                path.addRect(startPoint.x, y1, x1, startPoint.y, Path.Direction.CCW);
            }
        } else {
            if (startPoint.y < y1) {
                path.addRect(x1, startPoint.y, startPoint.x, y1, Path.Direction.CCW);
            } else {
                path.addRect(x1, y1, startPoint.x, startPoint.y, Path.Direction.CCW);
            }
        }
        endPoint.x = x1;
        endPoint.y = y1;
        // The end corner is appended only while the list holds just the start; later moves update
        // it in place.
        if (points.size() == 1) //仅有起点时记录终点
        {
            points.add(endPoint);
        }
        path.computeBounds(getBounds(), true);
    }


    @Override
    public NoteData toData() {
        NoteData data = super.toData();
        // Uses the same type string as the straight highlight line, so the type alone does not
        // tell the two shapes apart.
        data.type = "HighLight";
        return data;
    }
}
