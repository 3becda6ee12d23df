/*
 * Wraps an inflated layout in a wrap-content popup and holds the state the caller sets before
 * showing it: the note being worked on, whether text is selected, and the arrow's side and
 * position. Its height is known before it is shown, because the content is measured once at
 * construction. Closing it clears the book view's selection.
 */
package com.elnoren.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elnoren.reader.pdz.bean.BookNote;
import com.elnoren.reader.view.BookView;

/**
 * The popup over text held down in the EPUB reader (copy, note ...), above or below the selection
 * with its arrow pointing at it.
 */
public class EpubContentLongPressPopupWindow extends PopupWindow {

    private BookView bookView;
    private BookNote bookNote;
    private boolean hasSelected;
    private boolean arrowUp;
    private int[] arrowLocation;

    public EpubContentLongPressPopupWindow(Context context, int layout) {
        super(LayoutInflater.from(context).inflate(layout, null), ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The content is measured without limits so getPopWindowHeight returns a real height
        // before the popup has ever been laid out.
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    }

    public void setBookView(BookView bookView) {
        this.bookView = bookView;
    }

    public void initData(BookNote bookNote, boolean hasSelected) {
        this.bookNote = bookNote;
        this.hasSelected = hasSelected;
    }

    public int getPopWindowHeight() {
        return getContentView().getMeasuredHeight();
    }

    public void setArrowUp(boolean arrowUp) {
        this.arrowUp = arrowUp;
    }

    public void setArrowLocation(int[] point) {
        this.arrowLocation = point;
    }

    @Override
    public void dismiss() {
        // The selection is cleared on every dismiss call, but only when a book view has been set.
        super.dismiss();
        if (bookView != null) {
            bookView.clearSelection();
        }
    }
}
