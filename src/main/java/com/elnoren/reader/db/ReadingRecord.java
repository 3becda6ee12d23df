/*
 * Carries one user's last reading position in one book as a plain bean. The full constructor fills
 * every field at once, while the empty one leaves them to the setters.
 */
package com.elnoren.reader.db;

/**
 * Where a user stopped reading a book: the page's global index, its index in the chapter and the position (a Bookmark as JSON).
 */
public class ReadingRecord {

    private String userId;
    private String bookId;
    /**
     * Two indexes are kept: globalIndex counts pages across the whole book, pageIndex only within
     * the chapter.
     */
    private int globalIndex;
    private int pageIndex;
    /**
     * The Bookmark JSON is kept as an opaque string; this class never parses it.
     */
    private String mark;

    public ReadingRecord() {
    }

    public ReadingRecord(String userId, String bookId, int globalIndex, int pageIndex, String mark) {
        this.userId = userId;
        this.bookId = bookId;
        this.globalIndex = globalIndex;
        this.pageIndex = pageIndex;
        this.mark = mark;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public int getGlobalIndex() {
        return globalIndex;
    }

    public void setGlobalIndex(int globalIndex) {
        this.globalIndex = globalIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }
}
