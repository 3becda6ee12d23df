/*
 * Draws a note icon as a bitmap whose top-left corner is at startPoint; its path stays empty.
 * Bounds, the hit rect and containment therefore all come from the bitmap size plus a 10-unit
 * margin, rebuilt on each request. startAt places the icon and records the point, while extend and
 * finishAt do nothing.
 */
package notes.shape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import app.bookpage.note.core.notes.data.NoteData;

/**
 * 笔记图标
 */
public class NoteIconShape extends BaseNoteShape {
    private int getRadius() {
        // Half the bitmap width, or 10 when no bitmap is set.
        return bitmap != null ? (bitmap.getWidth() / 2) : 10;
    }

    @Override
    public Path buildPath() {
        // Needs at least one saved point; it only restores the anchor, since drawing uses the
        // bitmap.
        startPoint = points.get(0);
        return new Path();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // A bitmap must be set before drawing; it is painted with no Paint at startPoint.
        canvas.drawBitmap(getBitmap(), startPoint.x, startPoint.y, null);
        canvas.restore();
    }

    @Override
    public void untranslate(float l, float t) {
        translate(-l, -t);
    }

    @Override
    public void translate(float l, float t) {
        // Only the anchor moves; the base translate is skipped because the path is empty.
        startPoint.x += l;
        startPoint.y += t;

        // 获取更新后的矩形位置数据
        getBounds();
    }

    @Override
    public void extend(float x, float y, float x1, float y1) {

    }

    @Override
    public void startAt(float x, float y) {
        startPoint.x = x;
        startPoint.y = y;
        points.add(startPoint);
    }

    @Override
    public void finishAt(float x, float y) {

    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public Rect getHitRect() {
        // 为RectF类型的bounds矩形赋值
        getBounds();

        Rect rect = new Rect();
        // No extra pad is added here because getBounds already includes the 10-unit margin.
        rect.left = (int) (toViewX(bounds.left));
        rect.top = (int) (toViewY(bounds.top));
        rect.right = (int) (toViewX(bounds.right));
        rect.bottom = (int) (toViewY(bounds.bottom));
        return rect;
    }


    @Override
    public boolean contains(float x, float y) {
        // 获取矩形数据
        getBounds();
        return bounds.contains(x, y);
    }

    @Override
    public RectF getBounds() {
        if (bitmap != null) {
            // An anchor at (100,50) with a 40x30 bitmap gives the bounds (90,40,150,90). Without a
            // bitmap, the previous bounds are returned unchanged.
            bounds = new RectF(startPoint.x - 10, startPoint.y - 10, startPoint.x + bitmap.getWidth() + 10,
                    startPoint.y + bitmap.getHeight() + 10);
        }
        return bounds;
    }

    @Override
    public NoteData toData() {
        NoteData data = super.toData();
        data.type = "Note";
        data.content = content;
        data.flag = 0;

        // Replaces the padded corners set by the base method with the bare bitmap box, for example
        // (100,50) to (140,80).
        data.startPoint.x = startPoint.x;
        data.startPoint.y = startPoint.y;
        data.endPoint.x = startPoint.x + bitmap.getWidth();
        data.endPoint.y = startPoint.y + bitmap.getHeight();
        return data;
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
