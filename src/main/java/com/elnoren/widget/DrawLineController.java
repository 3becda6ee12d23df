package com.elnoren.widget;

import android.content.Context;

import com.elnoren.reader.view.BookView;

import app.reader.bean.BookReaderInfo;

/** Underlines the text selected in the book view as a note of the page on screen. */
public class DrawLineController {

    private final Context context;
    private BookView bookView;
    private BookReaderInfo bookReaderInfo;

    public DrawLineController(Context context) {
        this.context = context;
    }

    public void setBookView(BookView bookView) {
        this.bookView = bookView;
    }

    public void setBookReaderInfo(BookReaderInfo bookReaderInfo) {
        this.bookReaderInfo = bookReaderInfo;
    }

    public void drawLineOperation() {
        if (bookView != null && bookReaderInfo != null && bookReaderInfo.currentPage != null) {
            bookView.underlineSelection();
        }
    }
}
