package com.elnoren.widget.readerex;

import app.reader.bean.BookReaderInfo;

/**
 * Posted by the reader when a book is closed: the book and the page it was left at, for a reading
 * job to check.
 */
public class JobBookEvent {
    private final BookReaderInfo bookReaderInfo;

    public JobBookEvent(BookReaderInfo bookReaderInfo) {
        this.bookReaderInfo = bookReaderInfo;
    }

    public BookReaderInfo getBookReaderInfo() {
        return bookReaderInfo;
    }
}
