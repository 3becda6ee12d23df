/*
 * Plain data holder for one bookmark, with a getter and setter per field and no logic of its own.
 * The operation field is an int, so an OPERATION value goes in as its ordinal, e.g. MODIFY as 2.
 * The version and createTime fields are set and read as given, with no checks.
 */
package com.elnoren.reader.epub.mark;

/**
 * A bookmark of an EPUB book: the page position (fileId, contentId, offset) it marks, the text that
 * starts the page, its owner and its sync state (operation, version).
 */
public class BookMarks {

    /** Sync state of a bookmark, stored by ordinal. */
    public enum OPERATION {
        /**
         * The ordinals are what gets stored, so reordering or inserting constants changes the
         * meaning of saved values.
         */
        DEFAULT, DELETE, MODIFY
    }

    private String uuid;
    private String bookId;
    private String userId;
    /**
     * Together, fileId, contentId and offset locate the start of the marked page: file, then
     * content node, then character offset.
     */
    private int fileId;
    private int contentId;
    private int offset;
    private String content;
    /**
     * Holds an OPERATION ordinal (0 DEFAULT, 1 DELETE, 2 MODIFY); setOperation accepts any int
     * without a range check.
     */
    private int operation;
    private int version;
    private long createTime;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public int getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
