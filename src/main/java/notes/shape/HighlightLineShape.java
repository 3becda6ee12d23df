/*
 * Draws a straight highlight stroke that snaps to horizontal or vertical. startAt records the
 * press point, extend redraws the path from it on each move and updates endPoint, and finishAt
 * adds the start point to points and refreshes the bounds. buildPath later rebuilds the segment
 * from the first two stored points. translate shifts both endpoints after the base move, and
 * toData tags the record "HighLight".
 */
package notes.shape;

import android.graphics.Path;
import android.graphics.RectF;

import app.bookpage.note.core.notes.data.NoteData;

/**
 * 直线划线
 */
public class HighlightLineShape extends BaseNoteShape{
    @Override
    public Path buildPath() {
        // Needs at least two points; with fewer it returns null.
        if (points == null || points.size() < 2) {
            return null;
        }
        Path path = new Path();
        startPoint = points.get(0); //获取起点

        endPoint = points.get(1); //获取终点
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

        // startPoint和endPoint是笔记的位置数据，随笔记位置的移动而更新
        startPoint.x += l;
        startPoint.y += t;
        endPoint.x += l;
        endPoint.y += t;
    }

    @Override
    public void startAt(float x, float y) {
        path.moveTo(x,y);
        startPoint.x=x;
        startPoint.y=y;
    }

    @Override
    public void finishAt(float x, float y) {
        points.add(startPoint); //记录标记点的坐标
        path.computeBounds(getBounds(), true);
    }

    @Override
    public void extend(float x, float y, float x1, float y1) {
        if (Math.abs(startPoint.x - x1) < 2 && Math.abs(startPoint.y - y1) < 2) {
            return;
        }
        path.reset();
        path.moveTo(startPoint.x, startPoint.y);
        // 以垂直或水平的方式画出直线
        float cx = Math.abs(x1 - startPoint.x);
        float cy = Math.abs(y1 - startPoint.y);
        // Snaps to the dominant axis: start (0,0) and pointer (10,4) give cy/cx of 0.4, so y1
        // becomes 0 and the line ends at (10,0). Steeper drags and exact 45° drags keep x instead,
        // and a cx of 0 gives an infinite float ratio that lands in the vertical branch.
        if (cy == 0 || cy / cx < 1) {
            y1 = startPoint.y;
        } else if (cx == 0 || cy / cx > 1) {
            x1 = startPoint.x;
        } else {
            x1 = startPoint.x;
        }
        path.lineTo(x1, y1);

        endPoint.x=x1;
        endPoint.y=y1;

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
        // Pads the bounds by 20 on every side so a thin line stays easy to tap.
        bounds.left = getBounds().left - 20;
        bounds.top = getBounds().top - 20;
        bounds.right = getBounds().right + 20;
        bounds.bottom = getBounds().bottom + 20;
        return bounds.contains(x, y);
    }

    @Override
    public NoteData toData() {
        NoteData data = super.toData();
        data.type = "HighLight";
        return data;
    }
}
