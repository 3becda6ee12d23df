/*
 * Reads and writes book metadata rows through the Android ContentResolver, addressing one record
 * by appending an ssid, an encoded file path or an md5 to the base URIs held in ShelfUris. Two
 * static mappers turn a cursor row into a Book by column name: a short one with id, title, author,
 * type, path, md5 and page URL, and a full one that also carries publisher, dates, page counts,
 * source and cover. Inserts and updates first check the ssid with isExist, so an insert is skipped
 * for a present ssid and an update is skipped for a missing one. The resolver is injected or taken
 * from a Context, and the Context overloads fill it in when it is still null.
 */
package com.elnoren.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.elnoren.document.Book;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import app.base.AbstractRowMapper;
import app.cache2.BaseDao;
import app.base.RowMapper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

@Singleton
public class SqliteBookDao extends BaseDao implements BookDao {

	/**
	 * Set by injection when built through the no-arg constructor, or from the Context in the other
	 * constructor.
	 */
	@Inject
	public ContentResolver contentResolver;
	
	/**
	 * Used by getBook and getByMd5; fills only identity, type, path, md5 and page URL, so other
	 * Book fields keep their defaults.
	 */
	public static final RowMapper<Book> BOOK_SIMPLE_INFO_MAPPER = new AbstractRowMapper<Book>() {
		@Override
		public Book mapRow(Cursor c) throws SQLiteException {
			Book book = new Book();
			book.ssid = getString(c, "_id");
			book.title = getString(c, "title");
			book.author = getString(c, "author");
			book.author = getString(c, "author");
			book.bookType = getInt(c, "bookType");
			book.bookPath = getString(c, "bookPath");
			book.md5 = getString(c, "md5");
			book.pageUrl = getString(c, "pageUrl");
			return book;
			
		}
	};
	
	/**
	 * Full mapper; note the stored column is named bookSource while the Book field is book_source.
	 */
	public static final RowMapper<Book> BOOK_INFO_MAPPER = new AbstractRowMapper<Book>() {
		@Override
		public Book mapRow(Cursor c) throws SQLiteException {
			Book book = new Book();
			book.ssid = getString(c, "_id");
			book.title = getString(c, "title");
			book.author = getString(c, "author");
			book.publisher = getString(c, "publisher");
			book.publishdate = getString(c, "publishdate");
			book.subject = getString(c, "subject");
			book.pageNum = getInt(c, "pageNum");
			book.startPage = getInt(c, "startPage");
			book.bookType = getInt(c, "bookType");
			book.bookPath = getString(c, "bookPath");
			book.book_source = getInt(c, "bookSource");
			book.cover = getString(c, "cover");
			book.md5 = getString(c, "md5");
			book.pageUrl = getString(c, "pageUrl");
			return book;
		}
	};
	public SqliteBookDao() {}
	@Override
	public Book get(String ssid, RowMapper<Book> rowMapper) {
		// String.valueOf turns a null ssid into the text "null", so the query still runs against
		// that segment.
		Uri shelfBookUri = Uri.withAppendedPath(ShelfUris.bookContentUri, String.valueOf(ssid));
		Cursor cursor = contentResolver.query(shelfBookUri, null, null, null, null);
		// A null cursor from the provider yields null rather than an exception.
		if (cursor != null)
			return get(cursor, rowMapper);
		return null;
	}

	@Override
	public boolean exist(String ssid) {
		Uri shelfBookUri = Uri.withAppendedPath(ShelfUris.bookContentUri, String.valueOf(ssid));
		Cursor cursor = contentResolver.query(shelfBookUri, null, null, null, null);
		if (cursor != null)
			return exist(cursor);
		return false;
	}
	@Override
	public boolean existPath(String bookPath) {
		try {
			// Encoding keeps the path as one URI segment, e.g. "/sdcard/a b.pdf" becomes
			// "%2Fsdcard%2Fa+b.pdf"; if encoding throws, the raw path is appended instead.
			bookPath = URLEncoder.encode(bookPath, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Uri pathUri = Uri.withAppendedPath(ShelfUris.bookPathUri, bookPath);
		Cursor cursor = contentResolver.query(pathUri, null, null, null, null);
		if (cursor == null)
			return false;
		return exist(cursor);
	}
	
	@Override
	public Book getBook(String ssid) {
		return get(ssid, BOOK_SIMPLE_INFO_MAPPER);
	}
	
	@Override
	public boolean delete(String ssid) {
		Uri shelfBookUri = Uri.withAppendedPath(ShelfUris.bookContentUri, String.valueOf(ssid));
		// The resolver returns the deleted row count, so true means at least one row went away.
		return contentResolver.delete(shelfBookUri, null, null) > 0;
	}
	
	@Override
	public boolean deleteAllBooks() {
		// Clears every row under the collection URI, not one ssid.
		return contentResolver.delete(ShelfUris.booksUri, null, null) > 0;
	}
	
	@Override
	public boolean insertIfNotExist(Book book) {
		// A book already stored under this ssid is left untouched and the call returns false.
		if (!isExist(book.ssid)) {
			ContentValues values = new ContentValues();
			values.put("title", book.title);
			values.put("author", book.author);
			values.put("subject", book.subject);
			values.put("publisher", book.publisher);
			values.put("publishdate", book.publishdate);
			values.put("_id", book.ssid);
			values.put("pageNum", book.pageNum);
			values.put("startPage", book.startPage);
			values.put("bookType", book.bookType);
			values.put("bookPath", book.bookPath);
			values.put("bookSource", book.book_source);
			// A null cover is left out of the values, so the provider's default for that column
			// applies on insert.
			if (book.cover != null)
				values.put("cover", book.cover);
			values.put("md5", book.md5);
			values.put("pageUrl", book.pageUrl);
			// Only IllegalArgumentException is turned into false; any other exception from the
			// provider propagates.
			try {
				contentResolver.insert(ShelfUris.booksUri, values);
				return true;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * moveToNext is true only when the cursor has at least one row; the finally block closes the
	 * cursor before the result is returned.
	 */
	public boolean isExist(String ssid){
		Uri shelfBookUri = Uri.withAppendedPath(ShelfUris.bookContentUri, ssid);
		Cursor cursor = contentResolver.query(shelfBookUri, null, null, null, null);
		if (cursor != null) {
			try {
				return cursor.moveToNext();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return false;
	}
	@Override
	public boolean update(Book book) {
		// Updating a missing ssid does nothing and returns false.
		if (isExist(book.ssid)) {
			ContentValues values = new ContentValues();
			values.put("title", book.title);
			values.put("author", book.author);
			values.put("subject", book.subject);
			values.put("publisher", book.publisher);
			values.put("publishdate", book.publishdate);
			values.put("_id", book.ssid);
			values.put("pageNum", book.pageNum);
			values.put("startPage", book.startPage);
			values.put("bookType", book.bookType);
			values.put("bookPath", book.bookPath);
			values.put("bookSource", book.book_source);
			// Leaving a null cover out of the values keeps the cover already stored.
			if (book.cover != null)
				values.put("cover", book.cover);
			values.put("md5", book.md5);
			values.put("pageUrl", book.pageUrl);
			try {
				Uri shelfBookUri = Uri.withAppendedPath(ShelfUris.bookContentUri, String.valueOf(book.ssid));
				// The updated row count is not checked; true means only that the call returned
				// without IllegalArgumentException.
				contentResolver.update(shelfBookUri, values, null, null);
				return true;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	@Override
	public List<Book> getByMd5(String md5) {
		// Several books can share one md5, so this returns a list mapped with the short mapper.
		Uri md5Uri = Uri.withAppendedPath(ShelfUris.bookMd5Uri, md5);
		Cursor cursor = contentResolver.query(md5Uri, null, null, null, null);
		return query(cursor, BOOK_SIMPLE_INFO_MAPPER);
	}
	@Override
	public boolean existMd5(String md5) {
		Uri md5Uri = Uri.withAppendedPath(ShelfUris.bookMd5Uri, md5);
		Cursor cursor = contentResolver.query(md5Uri, null, null, null, null);
		return exist(cursor);
	}
	@Override
	public boolean updateMd5(String bookSsid, String md5) {
		// Writes only the md5 column, leaving the rest of the row as stored.
		if (isExist(bookSsid)) {
			ContentValues values = new ContentValues();
			values.put("md5", md5);
			try {
				Uri shelfBookUri = Uri.withAppendedPath(ShelfUris.bookContentUri, bookSsid);
				contentResolver.update(shelfBookUri, values, null, null);
				return true;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Builds the resolver from the Context so this instance works without injection.
	 */
	public SqliteBookDao(Context context) {
		super(context);
		this.contentResolver = context.getContentResolver();
		
	}
	
	/**
	 * Unlike isExist(String), the result comes from the inherited exist helper on the cursor.
	 */
	public boolean isExist(String ssid, Context context){
		Uri shelfBookUri = Uri.withAppendedPath(ShelfUris.bookContentUri, String.valueOf(ssid));
		if (this.contentResolver == null) {
			this.contentResolver = context.getContentResolver();
		}
		Cursor cursor = contentResolver.query(shelfBookUri, null, null, null, null);
		return exist(cursor);
	}

	@Override
	public boolean insertIfNotExist(Book book, Context context) {
		// Calling isExist with the Context first means the resolver is already filled before the
		// insert below.
		if (!isExist(book.ssid, context)) {
			ContentValues values = new ContentValues();
			values.put("title", book.title);
			values.put("author", book.author);
			values.put("subject", book.subject);
			values.put("publisher", book.publisher);
			values.put("publishdate", book.publishdate);
			values.put("_id", book.ssid);
			values.put("pageNum", book.pageNum);
			values.put("startPage", book.startPage);
			values.put("bookType", book.bookType);
			values.put("bookPath", book.bookPath);
			values.put("bookSource", book.book_source);
			if (book.cover != null)
				values.put("cover", book.cover);
			values.put("md5", book.md5);
			values.put("pageUrl", book.pageUrl);
			try {
				if (this.contentResolver == null) {
					this.contentResolver = context.getContentResolver();
				}
				contentResolver.insert(ShelfUris.booksUri, values);
				return true;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

}
