/*
 * Process-wide registry that fans note and bookmark events out to registered listeners. Each
 * listener is kept once, null entries are skipped when notifying, and clearListeners drops both
 * lists together. getInstance returns the one shared instance.
 */
package app.bookpage;

import com.elnoren.reader.epub.nativeapi.Bookmark;

import reader.model.BookmarkListener;
import reader.model.DisplaySettings;
import reader.model.NoteListener;

import java.util.ArrayList;
import java.util.List;

public class NoteEventHub {

    public List<NoteListener> noteListeners = new ArrayList<>();
    public List<BookmarkListener> bookmarkListeners = new ArrayList<>();

    public void addNoteListener(NoteListener listener) {
        // contains uses equals, so registering the same listener twice keeps a single entry and a
        // single call per event.
        if (!noteListeners.contains(listener)) {
            noteListeners.add(listener);
        }
    }

    public void notifyNoteChanged(DisplaySettings displaySettings) {
        // Calls run in registration order on the caller's thread; a callback that adds or clears
        // listeners during the loop would break the iteration over the list.
        for (NoteListener listener : noteListeners) {
            if (listener != null) {
                listener.onNoteChanged(displaySettings);
            }
        }
    }

    public void addBookmarkListener(BookmarkListener listener) {
        if (!bookmarkListeners.contains(listener)) {
            bookmarkListeners.add(listener);
        }
    }

    public void notifyBookmarkAdded(Bookmark bookmark) {
        for (BookmarkListener listener : bookmarkListeners) {
            if (listener != null) {
                listener.onBookmarkAdded(bookmark);
            }
        }
    }

    public void notifyBookmarkRemoved(Bookmark bookmark) {
        for (BookmarkListener listener : bookmarkListeners) {
            if (listener != null) {
                listener.onBookmarkRemoved(bookmark);
            }
        }
    }

    public void clearListeners() {
        bookmarkListeners.clear();
        noteListeners.clear();
    }

    public static NoteEventHub getInstance(){
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class is loaded, and the instance built, on the first getInstance call.
     */
    public static final class SingletonHolder {
        public static final NoteEventHub INSTANCE = new NoteEventHub();
    }
}
