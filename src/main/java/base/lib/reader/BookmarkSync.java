package base.lib.reader;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.elnoren.reader.epub.mark.BookMarks;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;

import base.lib.reader.util.BookIdStore;
import reader.model.font.FontDatabase;

/**
 * Syncs the EPUB reader's bookmarks with the reader's sync server. A deletion the
 * server took is handed to the handler with arg1 0 (the screen then removes its row); after a
 * whole book is synced the handler gets arg1 3 (the screen reloads the marks).
 */
public class BookmarkSync {

    private final Context context;

    private BookmarkSync(Context context) {
        this.context = context.getApplicationContext();
    }

    public static BookmarkSync from(Context context) {
        return new BookmarkSync(context);
    }

    /** Sends one mark (added, changed or deleted). */
    public void sync(final BookMarks mark, final Handler handler) {
        final String bookId = BookIdStore.getCurrentBookId(context);
        ReadingSync.EXECUTOR.execute(() -> {
            try {
                ReadingSync.post("syncBookmark", "bookId", bookId, "mark", ReadingSync.GSON.toJson(mark));
                // A deletion the server took is settled (its row removed); other marks are reloaded.
                handler.sendMessage(Message.obtain(handler, 0,
                        mark.getOperation() == BookMarks.OPERATION.DELETE.ordinal() ? 0 : 3, 0, mark));
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    /** Takes the server's marks of the book changed since syncTime ("" for all) and sends the local ones. */
    public void syncBook(Activity activity, final String syncTime, final String bookId, final Handler handler) {
        ReadingSync.EXECUTOR.execute(() -> {
            try {
                JsonObject data = ReadingSync.post("getBookmarks", "bookId", bookId, "syncTime", syncTime);
                if (data.has("bookmarks")) {
                    List<BookMarks> marks = ReadingSync.GSON.fromJson(data.get("bookmarks"), new TypeToken<List<BookMarks>>() {
                    }.getType());
                    for (BookMarks mark : marks) {
                        FontDatabase.getInstance(context).addMarks(mark);
                    }
                }
                for (BookMarks mark : FontDatabase.getInstance(context).getBookMarks(bookId)) {
                    ReadingSync.post("syncBookmark", "bookId", bookId, "mark", ReadingSync.GSON.toJson(mark));
                }
                ReadingSync.SyncTimes.save(context, ReadingSync.SyncTimes.BOOKMARK, bookId);
                handler.sendMessage(Message.obtain(handler, 0, 3, 0, new BookMarks()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }
}
