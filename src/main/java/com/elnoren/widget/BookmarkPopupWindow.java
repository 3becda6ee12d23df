/*
 * Fills the shared reader popup with a list backed by a BookmarkAdapterEx. Tapping a row sends
 * that bookmark's page type and number to the reader listener and then closes the popup. The
 * adapter and the read mode must be set before initViews, which reads both once.
 */
package com.elnoren.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elnoren.reader.document.PageInfo;

import app.reader.bean.BookReaderInfo;

/** The EPUB reader's bookmarks popup: picking one goes to its page. */
public class BookmarkPopupWindow extends ReaderPopupWindow {

    private BookReaderInfo.BookmarkManager bookmarkMgr;
    private BookmarkAdapterEx bookmarkAdapter;
    private int readMode;

    public BookmarkPopupWindow(Activity activity, View parent, View view) {
        super(activity, parent, view);
    }

    public void setBookmarkMgr(BookReaderInfo.BookmarkManager bookmarkMgr) {
        this.bookmarkMgr = bookmarkMgr;
    }

    public void setBookmarkAdapter(BookmarkAdapterEx bookmarkAdapter) {
        this.bookmarkAdapter = bookmarkAdapter;
    }

    public void setReadMode(int readMode) {
        this.readMode = readMode;
    }

    public void initViews() {
        ListView list = new ListView(activity);
        list.setAdapter(bookmarkAdapter);
        // The position is looked up on the bookmarkAdapter field, so it must be the same adapter
        // the list shows.
        list.setOnItemClickListener((parent, view, position, id) -> {
            BookReaderInfo.BookmarkManager.Bookmark b = bookmarkAdapter.getItem(position);
            if (readerListener != null) {
                readerListener.goToPage(new PageInfo(b.pageType, b.pageNo));
            }
            // The popup closes even when no reader listener is set.
            dismiss();
        });
        // The list is added only when the content view is a ViewGroup; otherwise the popup shows
        // without it.
        if (getContentView() instanceof ViewGroup) {
            ((ViewGroup) getContentView()).addView(list);
        }
        changeBackground(readMode);
    }
}
