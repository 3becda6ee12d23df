/*
 * Keeps the list of recently opened books by going through the injected ContentResolver to
 * RecentProvider's recents URIs, where each row is keyed by a book's ssid. Reads return Book lists
 * built by a RowMapper the caller passes in or by the shared bookMapper. Writes turn a Book into
 * ContentValues through toContentValues. insertOrUpdate first requires the book to exist in the
 * injected BookDao, then reads the recent row to decide between insert and update. Several methods
 * catch resolver failures and report them as false or null.
 */
package app.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.BaseColumns;

import com.elnoren.document.Book;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;

import com.elnoren.dao.BookDao;
import app.base.AbstractRowMapper;
import app.cache2.BaseDao;
import app.base.RowMapper;
import app.log.Logger;

@Singleton
public class RecentBookDao extends BaseDao implements app.common.api.RecentBookDao {
    public static final String TAG = RecentBookDao.class.getSimpleName();

    @Inject
    public BookDao bookDao;
    @Inject
    public ContentResolver contentResolver;

    @Override
    public boolean updatePage(String ssid, int pageNo) {
        return false;
    }

    @Override
    public boolean clear() {
        // No selection is given, so the provider deletes every recent row; any exception becomes
        // false.
        try {
            contentResolver.delete(RecentProvider.RECENTS_URI, null, null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public List<Book> getAll(final RowMapper<Book> rowMapper) {
        // Whatever projection, selection or order is passed, the provider returns its fixed
        // recents join, sorted by newest updateTime first.
        final Cursor cursor = contentResolver.query(RecentProvider.RECENTS_URI, null, null, null, null);
        if (cursor != null)
            return query(cursor, rowMapper);
        else
            return new ArrayList<Book>();
    }

    @Override
    public boolean delete(String ssid) {
        try {
            // The ssid is sent both as the last path segment and as a selection argument; the
            // provider's delete matches both.
            contentResolver.delete(Uri.withAppendedPath(RecentProvider.RECENTS_URI, ssid + ""), "ssid=?", new String[]{ssid + ""});
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public Book get(String ssid, RowMapper<Book> rowMapper) {
        try {
            // The ssid travels as the last path segment, which the provider uses for its match.
            // The provider's single-recent query does not apply the selection given here.
            Cursor cursor = contentResolver.query(Uri.withAppendedPath(RecentProvider.RECENTS_URI, ssid + ""), null, "ssid=?", new String[]{ssid + ""}, null);
            // Any exception, including one raised while querying, is turned into null.
            return get(cursor, rowMapper);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean insertOrUpdate(Book book) {
        Logger.d(TAG, "----insertOrUpdate----");
        // This check sits outside the try, so a missing book throws IllegalArgumentException to
        // the caller instead of returning false.
        if (!bookDao.exist(book.ssid)) {
            Logger.d(TAG, "------!bookDao.exist(book--");
            throw new IllegalArgumentException("No such book! (ssid=" + book.ssid + ")");
        }
        try {
            Logger.d(TAG, "-----BOOK_SIMPLE_INFO_MAPPER---");
            // The read with bookMapper only tells whether a recent row already exists; the Book it
            // returns is not used further.
            Book selectBook = get(book.getSsid(), bookMapper);
            if (selectBook == null) {//check 是否重复insert
                Logger.d(TAG, "-----*当增加一本新书的时候,将updateTime设置成InsertTime的值*--");
                book.setInsertTime(System.currentTimeMillis());
                book.setUpdateTime(book.getInsertTime());
                // A new row gets equal insertTime and updateTime, so it sorts among the newest in
                // the recents list.
                contentResolver.insert(RecentProvider.RECENTS_URI, toContentValues(book));
            } else {
                Logger.d(TAG, "----(selectBook!!=null)---");
                // An update refreshes only updateTime; the stored insertTime is left as it is.
                book.setUpdateTime(System.currentTimeMillis());
                ContentValues values = toContentValues(book);
                values.remove("insertTime");
                // The row is chosen by ssid in the selection, because the provider accepts updates
                // only on the whole recents URI.
                contentResolver.update(RecentProvider.RECENTS_URI, values, "ssid=?", new String[]{book.ssid + ""});
            }
            // Failures from the provider, such as insertOrThrow throwing, end as false in the
            // catch below.
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A single shared instance holds the column index fields. Indexes found in the first cursor it
     * ever maps are reused for every later cursor, so each such cursor must have the same columns
     * as the recents join.
     */
    public static final RowMapper<Book> bookMapper = new AbstractRowMapper<Book>() {
        public int ssidColumn = Integer.MAX_VALUE;

        public int bookTypeColumn;
        public int bookPathColumn;
        public int titleColumn;
        public int authorColumn;
        public int pageNumColumn;
        public int pageNoColumn;
        public int fromTypeColumn;
        public int extInfoColumn;

        @Override
        public Book mapRow(Cursor cursor) throws SQLiteException {
            // column indexes are resolved once, on the first row
            if (ssidColumn == Integer.MAX_VALUE) {
                // ssid is read from the _id column, which in the recents join is t_books._id. The
                // join condition makes it equal to t_recent.ssid.
                ssidColumn = cursor.getColumnIndex(BaseColumns._ID);
                bookTypeColumn = cursor.getColumnIndex("bookType");
                bookPathColumn = cursor.getColumnIndex("bookPath");
                titleColumn = cursor.getColumnIndex("title");
                authorColumn = cursor.getColumnIndex("author");
                pageNumColumn = cursor.getColumnIndex("pageNum");
                pageNoColumn = cursor.getColumnIndex("pageNo");
                fromTypeColumn = cursor.getColumnIndex("fromType");
                extInfoColumn = cursor.getColumnIndex("extInfo");
            }
            Book book = new Book();
            book.ssid = cursor.getString(ssidColumn);

            book.bookType = cursor.getInt(bookTypeColumn);
            book.bookPath = cursor.getString(bookPathColumn);
            book.title = cursor.getString(titleColumn);
            book.author = cursor.getString(authorColumn);
            book.pageNum = cursor.getInt(pageNumColumn);
            book.pageNo = cursor.getInt(pageNoColumn);
            book.fromType = cursor.getInt(fromTypeColumn);
            book.extInfo = cursor.getString(extInfoColumn);

            return book;
        }
    };

    /**
     * Only t_recent fields are written; title, author and path stay in t_books. insertTime is
     * included, so an update path has to remove it to keep the stored value.
     */
    private ContentValues toContentValues(Book book) {
        ContentValues values = new ContentValues();
        values.put("ssid", book.getSsid());
        values.put("pageType", book.pageType);
        values.put("pageNo", book.pageNo);
        values.put("fromType", book.fromType);
        values.put("extInfo", book.extInfo);
        values.put("insertTime", book.insertTime);
        values.put("updateTime", book.updateTime);
        return values;
    }


    @Override
    public List<Book> getRecentLimited(int limit , RowMapper<Book> rowMapper) {
        // The limit becomes the last path segment of the top URI, and the provider parses it and
        // appends it as the SQL limit. For example, 5 returns the five most recently updated rows.
        Cursor cursor  = contentResolver.query(Uri.withAppendedPath(RecentProvider.RECENTS_TOP_URI , limit+"") , null , null  , null  ,null);
        if (cursor != null && rowMapper != null){
            return query(cursor , rowMapper);
        }else {
            return new ArrayList<Book>();
        }
    }

    @Override
    public List<Book> getPreview(RowMapper<Book> rowMapper) {
        List<Book> allBooks =  getAll(rowMapper) ;
        // An empty list is returned as is, skipping the filter.
        if (allBooks.size() == 0){
            return  allBooks;
        }
        // Books with fromType 1 are removed in place, and stepping i back after a removal keeps
        // the element shifted into slot i from being skipped. Example [1,1,0]: at i=0 the first is
        // removed and i returns to 0, the next 1 is removed the same way, and the 0 stays.
        for (int i = 0; i < allBooks.size(); i++) {
            Book book = allBooks.get(i);
            if (book.fromType == 1){
                allBooks.remove(allBooks.get(i));
                i--;
            }
        }
        // At most eight books come back. Above eight the result is a subList view backed by the
        // filtered list, so a change to one shows in the other.
        return allBooks.size() > 8 ? allBooks.subList(0 , 8) : allBooks;
    }
}
