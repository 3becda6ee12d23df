/*
 * Lists the book's BookMarks as text rows, each prefixed by a page number that the callback
 * computes. setMarkList, or a bookmark added or removed event, rebuilds every row and asks the
 * callback for each mark's page. Taps and long presses map the row position back into markList and
 * hand the mark to the callback.
 */
package com.elnoren.reader.epub;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.nativeapi.Bookmark;

import java.util.ArrayList;
import java.util.List;

import reader.model.BookmarkListener;
import reader.model.DisplaySettings;
import reader.model.NoteListener;
import reader.model.ReaderController;

/**
 * The bookmarks of the open EPUB book with their page numbers: a tap opens one, a long press
 * deletes it. Page numbers are filled in as the reader locates the bookmarks.
 */
public class BookmarkView extends ListView {

    private BookmarkCallback callback;
    /**
     * Held by reference, not copied; getMarkList returns this same list, so changes made through
     * it show only on the next rebuild.
     */
    private List<BookMarks> markList = new ArrayList<>();
    private final ArrayAdapter<String> adapter;

    /**
     * Handed out by getOnSettingsChangedListener so the list background follows the reader's
     * display settings.
     */
    private final NoteListener settingsListener = new NoteListener() {
        @Override
        public void onNoteChanged(DisplaySettings settings) {
            if (settings != null) {
                setBackgroundColor(settings.getBackgroundColor());
            }
        }
    };

    /**
     * Rebuilds all rows on any bookmark add or remove, which refreshes the page numbers.
     */
    private final BookmarkListener pageNumberCallback = new BookmarkListener() {
        @Override
        public void onBookmarkAdded(Bookmark bookmark) {
            bindMarks();
        }

        @Override
        public void onBookmarkRemoved(Bookmark bookmark) {
            bindMarks();
        }
    };

    public BookmarkView(Context context) {
        super(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        setAdapter(adapter);
        setOnItemClickListener((parent, view, position, id) -> {
            // Ignores positions past markList, since the adapter rows are only resynced on a
            // rebuild.
            if (callback != null && position < markList.size()) {
                callback.onBookmarkSelected(toBookmark(markList.get(position)));
            }
        });
        setOnItemLongClickListener((parent, view, position, id) -> {
            if (callback != null && position < markList.size()) {
                // Returning true consumes the long press, so no item click follows it.
                callback.onMarksChanged(markList.get(position));
                return true;
            }
            return false;
        });
    }

    /**
     * Builds a Bookmark from the mark's fileId, contentId and offset only.
     */
    static Bookmark toBookmark(BookMarks marks) {
        Bookmark bookmark = new Bookmark();
        bookmark.fileId = marks.getFileId();
        bookmark.contentId = marks.getContentId();
        bookmark.offset = marks.getOffset();
        return bookmark;
    }

    public void setBookmarkViewCallback(BookmarkCallback callback) {
        this.callback = callback;
    }

    public NoteListener getOnSettingsChangedListener() {
        return settingsListener;
    }

    public BookmarkListener getCalcPageNumberCallback() {
        return pageNumberCallback;
    }

    public List<BookMarks> getMarkList() {
        return markList;
    }

    public void setMarkList(List<BookMarks> markList) {
        this.markList = markList == null ? new ArrayList<BookMarks>() : markList;
        bindMarks();
    }

    private void bindMarks() {
        adapter.clear();
        for (BookMarks marks : markList) {
            // Pages are asked for while the rows are built, so rows bound before
            // setBookmarkViewCallback carry no number until the next rebuild.
            int page = callback == null ? 0 : callback.getPageNumber(toBookmark(marks));
            // A page of 12 with content "Intro" gives "12  Intro"; page 0 or below gives just
            // "Intro", and null content becomes "".
            adapter.add((page > 0 ? page + "  " : "") + (marks.getContent() == null ? "" : marks.getContent()));
        }
        adapter.notifyDataSetChanged();
    }

    public interface BookmarkCallback {
        ReaderController getReader();

        int getPageNumber(Bookmark bookmark);

        int onMarksChanged(BookMarks marks);

        void onBookmarkClick(Bookmark bookmark);

        void onBookmarkSelected(Bookmark bookmark);
    }
}
