/*
 * Callbacks from the page list to its host: note changes, scroll and tap gestures, the left and
 * right tap areas, and the load lifecycle of each page. The adapter drives that lifecycle through
 * onPageReload, onPageBind and onPageRecycled.
 */
package app.bookpage;

import android.graphics.Rect;
import android.view.MotionEvent;

import app.bookpage.loader.LoadResult;
import notes.shape.BaseNoteShape;
import app.reader.model.PageState;

public interface PageListener {
    /**
     * 页面缩放比例改变
     */
    void onPageScaleChanged(int position, float density);

    void onNoteAdded(BaseNoteShape shape);

    void onNoteUpdated(BaseNoteShape shape);

    void onNoteRemoved(BaseNoteShape shape);

    void onPageScroll();

    void onPageTap(MotionEvent e, int pos);

    Rect getLeftTapArea();

    Rect getRightTapArea();

    void onPageRecycled(LoadResult<PageState> loadResult, int position);

    void onPageReload(LoadResult<PageState> loadResult, int position);

    void onPageBind(LoadResult<PageState> loadResult, int position);
}
