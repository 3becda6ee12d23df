package app.core.download.shelf;

import android.content.Context;

import com.elnoren.dao.SqliteShelfDao;

import app.shelf.ShelfDao;

/**
 * Writes the outcome of a book download back to the bookshelf (the shelf row of the book).
 */
public class BookshelfUpdater {

    /** The shelf's "completed" value of a download that failed (1 is done, 0 not yet). */
    public static final int COMPLETED_FAILED = 2;

    private static BookshelfUpdater instance;

    private final ShelfDao shelfDao;

    private BookshelfUpdater(Context context) {
        shelfDao = new SqliteShelfDao(context.getApplicationContext());
    }

    public static synchronized BookshelfUpdater getInstance(Context context) {
        if (instance == null) {
            instance = new BookshelfUpdater(context);
        }
        return instance;
    }

    /** The download of the book (its ssid is the task id) failed. */
    public void markFailed(String ssid) {
        shelfDao.updateCompletedFlag(ssid, COMPLETED_FAILED);
    }
}
