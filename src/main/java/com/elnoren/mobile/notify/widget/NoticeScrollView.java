/*
 * While dragging is true, every touch is consumed here, so neither the children nor the scrolling
 * see it. A move updates dragPoint and redraws, an up ends the drag and hands the raw screen point
 * to the listener, and a cancel ends it without a drop. dispatchDraw paints the bitmap over the
 * children on each redraw until dragging goes false.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * The notice editor's scroll view: while an image is dragged (startDrag) it draws the image
 * centred on the finger and reports the drop point, in screen coordinates, to the DropListener.
 */
public class NoticeScrollView extends ScrollView {

    public boolean dragging;
    /**
     * Holds view-relative coordinates (getX/getY), not screen ones. startDrag replaces this object
     * with the caller's Point, so later moves write into that same object.
     */
    public Point dragPoint = new Point();
    public Bitmap dragBitmap;
    public DropListener dropListener;

    public NoticeScrollView(Context context) {
        super(context);
    }

    public NoticeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragging && dragBitmap != null) {
            // drawn in content coordinates, so the scroll offset is added
            canvas.drawBitmap(dragBitmap, dragPoint.x - dragBitmap.getWidth() / 2.0f,
                    getScrollY() + dragPoint.y - dragBitmap.getHeight() / 2.0f, null);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                dragPoint.x = (int) ev.getX();
                dragPoint.y = (int) ev.getY();
                postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                // Redraws so the bitmap disappears now that dragging is false.
                postInvalidate();
                if (dropListener != null) {
                    dropListener.onDrop((int) ev.getRawX(), (int) ev.getRawY());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                postInvalidate();
                break;
            default:
                break;
        }
        // Returns true for every action, including DOWN, so this view keeps receiving the rest of
        // the gesture while the drag lasts.
        return true;
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    public void startDrag(Bitmap bitmap, Point point) {
        dragBitmap = bitmap;
        dragging = true;
        dragPoint = point;
        postInvalidate();
    }

    public interface DropListener {
        void onDrop(int x, int y);
    }
}
