/*
 * A view that turns a long press followed by a drag into a range of text lines, mapping touch y to
 * a line through a fixed line height. The long-click listener sets a flag that onTouchEvent reads:
 * moves extend the range only while it is set, and the lift reports to the listener and clears it.
 * Callers read the range and its points, then clear it or keep it as red underlines.
 */
package com.elnoren.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elnoren.reader.pdz.bean.BookNote;

import app.core.reader.page.BookPageLoader;
import app.core.reader.page.PageShowMode;

/**
 * The page of the legacy reader. Holding text down selects lines of it; the listener is told so
 * that it can show the popup over the selection (its first, last and centre line points).
 */
public class BookView extends View {

    /** Text was held down: show the popup for the selection (or the note that was hit). */
    public interface SelectTextChangeListener {
        /**
         * hasSelected is true when a first line was recorded. This view always passes null for
         * bookNote.
         */
        void onShowPop(MotionEvent e, boolean hasSelected, BookNote bookNote);
    }

    /**
     * Pixel height of one line. Every touch-to-line and line-to-point conversion divides or
     * multiplies by it.
     */
    private static final int LINE_HEIGHT = 48;

    private BookPageLoader bookPageLoader;
    private PageShowMode pageMode;
    private SelectTextChangeListener selectListener;
    private int viewWidth;
    private int viewHeight;
    private boolean longPressState;
    private int firstLine = -1;
    private int lastLine = -1;
    private float downX;
    /**
     * Each entry is a {first, last} line pair.
     */
    private final java.util.List<int[]> underlines = new java.util.ArrayList<>();

    public BookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLongClickable(true);
        setOnLongClickListener(v -> {
            longPressState = true;
            return true;
        });
    }

    public void setViewSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    public void setBookPageLoader(BookPageLoader bookPageLoader) {
        this.bookPageLoader = bookPageLoader;
    }

    public void setPageMode(PageShowMode pageMode) {
        this.pageMode = pageMode;
        invalidate();
    }

    public void setOnSelectTextChangeListener(SelectTextChangeListener listener) {
        this.selectListener = listener;
    }

    public boolean getIsLongPressState() {
        return longPressState;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base handler runs first so that it can detect the long press that sets
        // longPressState.
        boolean handled = super.onTouchEvent(event);
        int line = (int) (event.getY() / LINE_HEIGHT);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                firstLine = line;
                lastLine = line;
                break;
            case MotionEvent.ACTION_MOVE:
                if (longPressState) {
                    lastLine = Math.max(firstLine, line);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (longPressState && selectListener != null) {
                    selectListener.onShowPop(event, firstLine >= 0, null);
                }
                // Cleared on every lift, so the next touch starts without selection dragging.
                longPressState = false;
                break;
            default:
                break;
        }
        return handled;
    }

    /** The first and last selected line. */
    public int[] getFirstLastLineIndex() {
        return new int[]{firstLine, lastLine};
    }

    public int[] getFirstLinePoint() {
        return new int[]{getWidth() / 2, firstLine * LINE_HEIGHT};
    }

    public int[] getLastLinePoint() {
        return new int[]{getWidth() / 2, (lastLine + 1) * LINE_HEIGHT};
    }

    public int[] getCenterLinePoint() {
        return new int[]{getWidth() / 2, (firstLine + lastLine + 1) * LINE_HEIGHT / 2};
    }

    public void clearSelection() {
        firstLine = -1;
        lastLine = -1;
        invalidate();
    }

    /** Keeps the selected lines underlined. */
    public void underlineSelection() {
        // No range is stored when nothing is selected, that is, when firstLine is -1.
        if (firstLine >= 0) {
            underlines.add(new int[]{firstLine, lastLine});
        }
        clearSelection();
    }

    public void redraw() {
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (firstLine >= 0 && longPressState) {
            canvas.drawColor(0x00000000);
        }
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setColor(0xFFE53935);
        for (int[] u : underlines) {
            for (int l = u[0]; l <= u[1]; l++) {
                // Draws two pixels above each line's bottom edge, across the full width.
                float y = (l + 1) * LINE_HEIGHT - 2;
                canvas.drawLine(0, y, getWidth(), y, paint);
            }
        }
    }
}
