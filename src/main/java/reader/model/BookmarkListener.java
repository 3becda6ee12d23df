package reader.model;

import com.elnoren.reader.epub.nativeapi.Bookmark;

/**
 * Told when a bookmark of the open book was added or removed.
 */
public interface BookmarkListener {
    void onBookmarkAdded(Bookmark bookmark);

    void onBookmarkRemoved(Bookmark bookmark);
}
