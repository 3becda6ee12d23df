/*
 * Data-access contract for the bookshelf, keyed by ssid. Guice's @ImplementedBy makes
 * SqliteShelfDao the implementation injected when no other binding is given.
 */
package app.shelf;

import android.content.Context;

import com.elnoren.document.Book;

import com.google.inject.ImplementedBy;
import com.elnoren.dao.SqliteShelfDao;

import java.util.List;

import app.base.RowMapper;

/**
 * The bookshelf store: books by ssid, their download state, classify and order.
 */
@ImplementedBy(SqliteShelfDao.class)
public interface ShelfDao {

    boolean insert(Book book);

    boolean insertShelfAddBook(Book book);

    Book get(String ssid, RowMapper<Book> rowMapper);

    /**
     * Three overloads share this name and are picked by argument type. updateCompletedFlag(ssid,
     * 1) calls the int version, and updateCompletedFlag(ssid, 1L) calls the long downloadTime
     * version.
     */
    void updateCompletedFlag(String ssid);

    void updateCompletedFlag(String ssid, int isCompleted);

    boolean delete(String ssid);

    boolean deleteAllShelfBooks();

    void changeClassify(String src, String dest);

    List<Book> getAllshelfbooks();

    List<Book> getBooksByClassify(String classify, RowMapper<Book> rowMapper);

    List<Book> getBooksInClassifies(String[] classifys, RowMapper<Book> rowMapper);

    void updateClassify(String ssid, String classify);

    void updateOrder(String ssid, int orderBy);

    boolean isExist(String ssid);

    boolean updateBookProtocol(String ssid, String pageUrl);

    void updateLastestTime(String ssid);

    /**
     * These Context-taking methods overload delete, isExist and insert above; the call chosen
     * depends on whether a Context is passed.
     */
    boolean delete(String ssid, Context context);

    boolean isExist(String ssid, Context context);

    boolean insert(Book book, Context context);

    void updateCompletedFlag(String ssid, long downloadTime);
}
