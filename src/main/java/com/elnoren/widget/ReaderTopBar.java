/*
 * Builds the reader's top bar in code and drives it from the hosting Context, which has to
 * implement ReaderCallback for anything to happen. The title, the catalog label and the bookmark
 * button sit in one row. Clicks on the catalog label and the bookmark button are forwarded to the
 * callback. initData, setBookmarkBtnImage and changeReadMode each pull the current BookReaderInfo
 * from the callback to refresh the text, the selected state and the colours. When the Context is
 * not a ReaderCallback, clicks do nothing and the title stays blank.
 */
package com.elnoren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.reader.page.ReaderCallback;
import app.reader.bean.BookReaderInfo;

/** The top bar of the PDF/PDZ reader: back, the book's title, its table of contents and the bookmark button. */
public class ReaderTopBar extends LinearLayout {

    private final TextView title;
    private final TextView catalog;
    private final ImageView bookmark;

    public ReaderTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        title = new TextView(context);
        catalog = new TextView(context);
        catalog.setText("目录");
        bookmark = new ImageView(context);
        // Width 0 with weight 1 makes the title take all the space the other two views leave,
        // which keeps them at the right edge.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(catalog);
        addView(bookmark);
        catalog.setOnClickListener(v -> click(com.elnoren.reader.bookreader.EnumReaderButton.Catalog, v));
        bookmark.setOnClickListener(v -> click(com.elnoren.reader.bookreader.EnumReaderButton.BookMark, v));
    }

    /**
     * Looked up again on every call, never cached; null when the Context does not implement
     * ReaderCallback.
     */
    private ReaderCallback callback() {
        return getContext() instanceof ReaderCallback ? (ReaderCallback) getContext() : null;
    }

    private void click(com.elnoren.reader.bookreader.EnumReaderButton button, View v) {
        if (callback() != null) {
            callback().onClickButton(button, v, 0);
        }
    }

    public void initData() {
        BookReaderInfo info = callback() == null ? null : callback().getBookReaderInfo();
        // Shows the info's bookId field, or an empty string when there is no info or no id.
        title.setText(info == null || info.bookId == null ? "" : info.bookId);
        setBookmarkBtnImage();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hidden() {
        setVisibility(GONE);
    }

    public void showEpubCategory() {
        catalog.setVisibility(VISIBLE);
    }

    public void hiddenEpubCategory() {
        catalog.setVisibility(GONE);
    }

    /** The bookmark button is pressed while the page on screen has a bookmark. */
    public void setBookmarkBtnImage() {
        BookReaderInfo info = callback() == null ? null : callback().getBookReaderInfo();
        // Selected only when an info, a current page and a bookmark for that page all exist;
        // otherwise the button is cleared.
        bookmark.setSelected(info != null && info.currentPage != null && info.isBookmarked(info.currentPage));
    }

    public void changeReadMode() {
        BookReaderInfo info = callback() == null ? null : callback().getBookReaderInfo();
        // Read mode 1 picks the dark colours; with no info the light colours are used.
        boolean night = info != null && info.settings.getReadMode() == 1;
        setBackgroundColor(night ? 0xFF191919 : 0xFFF7F7F7);
        title.setTextColor(night ? 0xFFAAAAAA : 0xFF333333);
    }
}
