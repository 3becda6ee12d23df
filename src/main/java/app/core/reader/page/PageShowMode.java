package app.core.reader.page;

import android.view.MotionEvent;

import com.elnoren.reader.document.PageInfo;
import com.elnoren.widget.ReadNoteManager;

/**
 * How pages are turned (scroll, slide or curl): holds the colours and margin of the page, and turns
 * touches into page changes told to the reader.
 */
public abstract class PageShowMode {

    /** What a page mode tells the reader screen. */
    public interface PageShowModeListener {
        boolean onDoubleTagUp(MotionEvent e);

        boolean onSingleTapUp(MotionEvent e);

        boolean onLongPress(MotionEvent e);

        void onLoadStatusChanged();

        void onPageTouch(MotionEvent event);

        void onPageChanged(PageInfo info);

        void loadingPageSuccess(BookPageInfo info);
    }

    public boolean loading;
    protected ReaderCallback readerCallback;
    protected ReadNoteManager noteManager;
    protected int marginPx;
    protected boolean animated = true;
    protected float shadowAlpha;
    protected int backgroundColor;
    protected int foregroundColor;
    protected float downX;

    public void setReaderCallback(ReaderCallback readerCallback) {
        this.readerCallback = readerCallback;
    }

    public void setNoteManager(ReadNoteManager noteManager) {
        this.noteManager = noteManager;
    }

    public void setMarginPx(int marginPx) {
        this.marginPx = marginPx;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public void setShadowAlpha(float shadowAlpha) {
        this.shadowAlpha = shadowAlpha;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setForegroundColor(int foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    public void onSizeChanged() {
    }

    public void onPageShown() {
        loading = false;
    }

    public void onPageReady() {
        loading = false;
    }

    public void refresh() {
    }

    /** A swipe of more than 20 px turns the page; its direction picks the next or the previous one. */
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && readerCallback != null) {
            float dx = event.getX() - downX;
            if (Math.abs(dx) > 20) {
                turnPage(dx < 0 ? 1 : -1);
            }
            return true;
        }
        return false;
    }

    /** Goes {@code step} pages on from the reader's current page. */
    protected void turnPage(int step) {
        if (readerCallback == null || readerCallback.getBookReaderInfo() == null) {
            return;
        }
        PageInfo current = readerCallback.getBookReaderInfo().currentPage;
        if (current != null && !readerCallback.isLoadingPage(true)) {
            readerCallback.goToPage(new PageInfo(current.pageType, current.pageNo + step));
        }
    }
}
