/*
 * ListView that can float a dragged bitmap over its rows and that skips a scroll-to-position
 * request arriving just after its height changes. startDrag turns on drag mode; while it is on,
 * dispatchTouchEvent consumes every event, moves track the finger and dispatchDraw paints the
 * bitmap centred on it, until an up ends the drag and reports screen coordinates to the
 * DropListener, or a cancel ends it silently. Height changes are written as keyboard show or hide
 * timestamps into static fields of KeyboardUtil, which setSelectionFromTop reads and then clears.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import app.search.ui.KeyboardUtil;

/**
 * 支持拖拽图片，并在软键盘高度变化后短时间内忽略setSelectionFromTop的ListView
 */
public class CreateNoticeListView extends ListView {

    public boolean dragging;
    public Point dragPoint = new Point();
    public Bitmap dragBitmap;
    public DropListener dropListener;

    public CreateNoticeListView(Context context) {
        super(context);
    }

    public CreateNoticeListView(Context context,AttributeSet attrs){
        super(context,attrs);
    }

    private void updateDragPoint(MotionEvent event) {
        dragPoint.x = (int) event.getX();
        dragPoint.y = (int) event.getY();
        // Redraws so that dispatchDraw paints the bitmap at the new point.
        postInvalidate();
    }

    /**
     * Calls the ListView method directly, bypassing the keyboard-timing check in the override
     * below.
     */
    public void selectFromTop(int position, int top) {
        super.setSelectionFromTop(position, top);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!dragging) {
            return;
        }
        if (dragBitmap != null) {
            int bmpWidth = dragBitmap.getWidth();
            int bmpHeight = dragBitmap.getHeight();
            // Centring example: a 100x60 bitmap with the point at (200, 300) is drawn with its
            // top-left corner at (150, 270); it is drawn after super, so it sits above the rows.
            canvas.drawBitmap(dragBitmap, dragPoint.x - bmpWidth / 2.0f,
                    dragPoint.y - bmpHeight / 2.0f, null);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                updateDragPoint(ev);
                break;
            case MotionEvent.ACTION_UP:
                finishDrag(ev);
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                postInvalidate();
                break;
            default:
                break;
        }
        // In drag mode every event is consumed, so the rows get no touches until the drag ends.
        return true;
    }


    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 高度变大表示键盘收起
        if (h > oldh) {
            KeyboardUtil.keyboardHideTime = System.currentTimeMillis();
        } else {
            KeyboardUtil.keyboardShowTime = System.currentTimeMillis();
        }
    }

    private void finishDrag(MotionEvent ev) {
        dragging = false;
        postInvalidate();
        if (dropListener != null) {
            // Raw coordinates are relative to the screen, unlike the view-local ones used for
            // drawing.
            dropListener.onDrop((int) ev.getRawX(), (int) ev.getRawY());
        }
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    @Override
    public void setSelectionFromTop(int position, int y) {
        /**
         * 键盘弹出或收起后300毫秒内忽略该调用
         */
        if (System.currentTimeMillis() - KeyboardUtil.keyboardHideTime > 300 && System.currentTimeMillis() - KeyboardUtil.keyboardShowTime > 300) {
            super.setSelectionFromTop(position, y);
        }
        KeyboardUtil.keyboardHideTime = 0;
        KeyboardUtil.keyboardShowTime = 0;
    }


    public void startDrag(Bitmap bitmap, Point point) {
        dragBitmap = bitmap;
        dragging = true;
        // The caller's Point object is kept rather than copied, so later moves overwrite its x and
        // y.
        dragPoint = point;
        postInvalidate();
    }

    public interface DropListener {
        void onDrop(int x, int y);
    }

}
