/*
 * Declares the book-record operations, keyed mostly by ssid but also by file path and md5. Guice
 * binds it to SqliteBookDao unless another binding is given.
 */
package com.elnoren.dao;

import android.content.Context;

import com.elnoren.document.Book;

import com.google.inject.ImplementedBy;

import java.util.List;

import app.base.RowMapper;

/** The store of book records (t_books): what SqliteBookDao serves and SqliteShelfDao uses. */
@ImplementedBy(SqliteBookDao.class)
public interface BookDao {
    Book get(String ssid, RowMapper<Book> rowMapper);

    boolean exist(String ssid);

    boolean existPath(String bookPath);

    Book getBook(String ssid);

    boolean delete(String ssid);

    boolean deleteAllBooks();

    boolean insertIfNotExist(Book book);

    boolean insertIfNotExist(Book book, Context context);

    boolean update(Book book);

    /**
     * Returns a list, so several records may come back for one md5.
     */
    List<Book> getByMd5(String md5);

    boolean existMd5(String md5);

    boolean updateMd5(String bookSsid, String md5);
}
