package app.core.user.shelf;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.fanzhou.document.SearchResultInfo;

import app.lib.util.SsnumUtils;
import app.shelf.ShelfDao;

/**
 * The bookshelf of one user: makes a book found by a search a shelf book (unless it is there); it goes on the shelf
 * when its download starts.
 */
public class BookShelfManager {

    private static BookShelfManager instance;

    private final Context context;
    private final String uid;
    private final ShelfDao shelfDao;

    private BookShelfManager(Context context, String uid) {
        this.context = context.getApplicationContext();
        this.uid = uid;
        this.shelfDao = new SqliteShelfDao(this.context);
    }

    public static synchronized BookShelfManager getInstance(Context context, String uid) {
        if (instance == null || !TextUtils.equals(instance.uid, uid)) {
            instance = new BookShelfManager(context, uid);
        }
        return instance;
    }

    /** The found book as a shelf book, to be downloaded; null when it is already there or has no number. */
    public Book addToShelf(SearchResultInfo info) {
        String ssnum = !TextUtils.isEmpty(info.getSsnum()) ? info.getSsnum() : SsnumUtils.getSsnum(info.getPdfUrl());
        if (TextUtils.isEmpty(ssnum) || shelfDao.isExist(ssnum, context)) {
            return null;
        }
        Book book = new Book();
        book.setSsid(ssnum);
        book.title = info.getTitle();
        book.author = info.getAuthor();
        book.cover = info.getCoverUrl();
        book.bookProtocol = info.getPdfUrl();
        book.pageUrl = info.getReferenceUrl();
        return book;
    }
}
