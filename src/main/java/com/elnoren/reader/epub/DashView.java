/*
 * Lists the book's PageMarks as text rows prefixed by a page number from the callback; the rows
 * are rebuilt on setPageMarkList and on every bookmark add or remove event. A tap sends a mark
 * with a note cid to onMarkOpen and any other mark to onBookmarkSelected as a Bookmark, and a long
 * press hands it to onMarkDelete. Row positions map straight into pageMarkList.
 */
package com.elnoren.reader.epub;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.epub.nativeapi.Bookmark;

import java.util.ArrayList;
import java.util.List;

import reader.model.BookmarkListener;
import reader.model.DisplaySettings;
import reader.model.NoteListener;
import reader.model.ReaderController;

/**
 * The marks (highlights and notes) of the open EPUB book: a tap opens the mark's place (its note
 * when it has one), a long press deletes it.
 */
public class DashView extends ListView {

    private DashCallback callback;
    /**
     * Stored by reference from setPageMarkList; a null list is replaced by an empty one.
     */
    private List<PageMark> pageMarkList = new ArrayList<>();
    private final ArrayAdapter<String> adapter;

    /**
     * Exposed through getOnSettingsChangedListener so the background follows the display settings.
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
     * Any bookmark change triggers a full rebuild, so the page numbers are recomputed.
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

    public DashView(Context context) {
        super(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        setAdapter(adapter);
        setOnItemClickListener((parent, view, position, id) -> {
            // Positions past pageMarkList are ignored, since the rows are only resynced on a
            // rebuild.
            if (callback == null || position >= pageMarkList.size()) {
                return;
            }
            PageMark mark = pageMarkList.get(position);
            // A null or empty note cid counts as no note, so the tap jumps to the mark's place
            // instead.
            if (mark.getNoteCid() != null && !mark.getNoteCid().isEmpty()) {
                callback.onMarkOpen(mark);
            } else {
                callback.onBookmarkSelected(toBookmark(mark));
            }
        });
        setOnItemLongClickListener((parent, view, position, id) -> {
            if (callback != null && position < pageMarkList.size()) {
                callback.onMarkDelete(pageMarkList.get(position));
                // Consumes the long press so no item click fires after it.
                return true;
            }
            return false;
        });
    }

    /**
     * Takes fileId, contentId and offset from the mark; no other fields are carried over.
     */
    private static Bookmark toBookmark(PageMark mark) {
        Bookmark bookmark = new Bookmark();
        bookmark.fileId = mark.getFileId();
        bookmark.contentId = mark.getContentId();
        bookmark.offset = mark.getOffset();
        return bookmark;
    }

    public void setOnDashViewCallBack(DashCallback callback) {
        this.callback = callback;
    }

    public NoteListener getOnSettingsChangedListener() {
        return settingsListener;
    }

    public BookmarkListener getCalcPageNumberCallback() {
        return pageNumberCallback;
    }

    public void setPageMarkList(List<PageMark> pageMarkList) {
        this.pageMarkList = pageMarkList == null ? new ArrayList<PageMark>() : pageMarkList;
        bindMarks();
    }

    private void bindMarks() {
        adapter.clear();
        for (PageMark mark : pageMarkList) {
            // Without a callback every page is 0, and the rows show content only.
            int page = callback == null ? 0 : callback.getPageNumber(toBookmark(mark));
            // Page 7 with content "Hello" gives "7  Hello"; null content shows as an empty string
            // after the number.
            adapter.add((page > 0 ? page + "  " : "") + (mark.getContent() == null ? "" : mark.getContent()));
        }
        adapter.notifyDataSetChanged();
    }

    public interface DashCallback {
        ReaderController getReader();

        int getPageNumber(Bookmark bookmark);

        void onBookmarkClick(Bookmark bookmark);

        void onBookmarkSelected(Bookmark bookmark);

        int onMarkDelete(PageMark pageMark);

        void onMarkOpen(PageMark pageMark);
    }
}
