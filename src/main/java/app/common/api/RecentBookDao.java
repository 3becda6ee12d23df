package app.common.api;

import com.elnoren.document.Book;

import java.util.List;

import app.base.RowMapper;

/** The store of recently read books. */
public interface RecentBookDao {

    boolean updatePage(String ssid, int pageNo);

    boolean clear();

    List<Book> getAll(RowMapper<Book> rowMapper);

    boolean delete(String ssid);

    Book get(String ssid, RowMapper<Book> rowMapper);

    boolean insertOrUpdate(Book book);

    List<Book> getRecentLimited(int limit, RowMapper<Book> rowMapper);

    List<Book> getPreview(RowMapper<Book> rowMapper);
}
