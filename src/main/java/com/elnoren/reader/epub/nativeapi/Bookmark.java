package com.elnoren.reader.epub.nativeapi;

/**
 * A position in an EPUB book as the layout engine gives it: the spine file, the content node in
 * it, the character offset in that node, and the page number of the position in the file.
 */
public class Bookmark {
    public int fileId;
    public int contentId;
    public int offset;
    public int pageNumber;

    /** True when the other bookmark marks the same position (file, content node, offset). */
    public boolean location(Bookmark other) {
        return other != null && fileId == other.fileId && contentId == other.contentId
                && offset == other.offset;
    }

    public Bookmark copy() {
        Bookmark bookmark = new Bookmark();
        bookmark.fileId = fileId;
        bookmark.contentId = contentId;
        bookmark.offset = offset;
        bookmark.pageNumber = pageNumber;
        return bookmark;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Bookmark)) {
            return false;
        }
        return location((Bookmark) o);
    }

    @Override
    public int hashCode() {
        return (fileId * 31 + contentId) * 31 + offset;
    }
}
