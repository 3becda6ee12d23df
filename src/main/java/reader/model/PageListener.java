package reader.model;

import android.view.MotionEvent;
import android.view.View;

import com.elnoren.reader.epub.EpubPage;
import com.elnoren.reader.epub.nativeapi.Bookmark;

/**
 * Callbacks of the EPUB reader's page views, page adapter and paging controller to the reader
 * screen: touches on a page, page requests and selection, and the pagination progress. The
 * callbacks with a body are optional for the screen.
 */
public interface PageListener {

    void onTouchDown(View view, MotionEvent e);

    boolean onTouchMove(View view, MotionEvent e);

    boolean onFling(View view, MotionEvent e, MotionEvent e1, float velocityX, float velocityY);

    boolean isLayoutComputing();

    void onTouchUp(View view, MotionEvent e);

    void onTouchLongPress(View view, MotionEvent e);

    void onTouchEnd(View view, MotionEvent e);

    void onTouchEvent(View view, MotionEvent event);

    void onPageSelected(EpubPage page);

    void onBookmarkSelected(Bookmark bookmark);

    /** Pagination progress of the book in percent. */
    float getPagingProgress();

    /** Title shown on a page: its chapter's title, else the book's. */
    String getPageTitle(EpubPage page);

    /** Asks for a page's content (a FILE page: its whole chapter). */
    void onPageRequest(EpubPage page);

    boolean canTurnPage();

    default boolean isPagingComplete() {
        return getPagingProgress() >= 100;
    }

    default void onSingleTap(View view, MotionEvent e) {
    }

    default void onDoubleTap(View view, MotionEvent e) {
    }

    default void onMarkDown(View view, MotionEvent e) {
    }

    default void onMarkMove(View view, MotionEvent e) {
    }

    default void onMarkUp(View view, MotionEvent e) {
    }

    default void onCurrentPageChanged(EpubPage page) {
    }

    /** The page left the screen; its bitmap may be dropped. */
    default void releasePage(EpubPage page) {
    }
}
