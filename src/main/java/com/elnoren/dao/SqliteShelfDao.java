/*
 * Keeps a book shelf in a content provider through a ContentResolver, one row per book keyed by
 * its ssid, with single-row and whole-table URIs taken from ShelfUris. Each insert first makes
 * sure a book record exists through bookDao, and the ssid-based delete and the delete-all method
 * also clear bookDao records. Reads go through two positional row mappers, and the mapper passed
 * in decides whether the lighter "simple" URI or the full shelf URI is queried. New books with no
 * order get the current maximum orderBy plus one. The Context-taking overloads fill in the
 * resolver and bookDao themselves when field injection has not set them.
 */
package com.elnoren.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.elnoren.document.Book;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import app.base.AbstractRowMapper;
import app.cache2.BaseDao;
import app.base.RowMapper;
import app.net.http2.StringUtils2;
import app.shelf.ShelfDao;

import java.util.List;

/**
 * Built either by Guice, through the no-arg constructor plus injection into the public fields, or
 * through the Context constructor, which sets both fields directly.
 */
@Singleton
public class SqliteShelfDao extends BaseDao implements ShelfDao {
	@Inject
	public ContentResolver contentResolver;
	@Inject
	public BookDao bookDao;

	public static final String[] BOOK_SIMPLE_INFO_COLS = { "t_shelf._id","completed", "classify"};

	
	/**
	 * Reads columns 0 to 3 by position, so the cursor must supply _id, completed, classify and
	 * bookProtocol in that order. Its identity is also what get and the classify queries compare
	 * against to choose the simple URI.
	 */
	public static final RowMapper<Book> BOOK_SIMPLE_INFO_MAPPER = new AbstractRowMapper<Book>() {
		@Override
		public Book mapRow(Cursor c) throws SQLiteException {
			Book book = new Book();
			book.ssid = c.getString(0);
			book.completed = c.getInt(1);
			book.classify = c.getString(2);
			book.bookProtocol = c.getString(3);
			return book;
		}
	};
	
	
	/**
	 * Each index in BOOK_INFO_MAPPER matches a position in this array, so adding or reordering a
	 * column means changing the mapper indices too.
	 */
	public static final String[] BOOK_INFO_COLS = { "t_shelf._id", "title", "author", "bookType", "bookPath","completed","classify","orderBy","bookProtocol", "cover","md5","bookSource","pageUrl", "downloadTime", "imported"};
	public static final RowMapper<Book> BOOK_INFO_MAPPER = new AbstractRowMapper<Book>() {
		@Override
		public Book mapRow(Cursor c) throws SQLiteException {
			Book book = new Book();
			book.ssid = c.getString(0);
			book.title = c.getString(1);
			book.author = c.getString(2);
			book.bookType = c.getInt(3);
			book.bookPath = c.getString(4);
			book.completed = c.getInt(5);
			book.classify = c.getString(6);
			// Both the stored and the pending order start from column 7.
			book.newOrderBy = book.orderBy = c.getInt(7);
			book.bookProtocol = c.getString(8);
			book.cover = c.getString(9);
			book.md5 = c.getString(10);
			book.book_source = c.getInt(11);
			book.pageUrl = c.getString(12);
			// downloadTime is stored as text and only parsed when every character is a digit. For
			// example "1700" gives 1700, while an empty string or "-5" leaves the Book's own
			// value.
			String downloadTime = c.getString(13);
			if (!TextUtils.isEmpty(downloadTime) && TextUtils.isDigitsOnly(downloadTime))
				book.downloadTime = Long.valueOf(downloadTime);
			book.isImport = c.getInt(14);
			return book;
		}
	};

	public SqliteShelfDao() {}

	/**
	 * Runs one aggregate query over the shelf table. When the cursor is null it returns 0, so the
	 * first book ordered automatically gets orderBy 1.
	 */
	private int getMaxOrder() {
		String[] columns = new String[] { "max(orderBy)" };
		Cursor cursor = contentResolver.query(ShelfUris.simpleShelfBooksUri, columns, null, null, null);
		int maxOrderBy = 0;
		if (cursor != null) {
			cursor.moveToFirst();
			maxOrderBy = cursor.getInt(cursor.getColumnIndex("max(orderBy)"));
			cursor.close();
		}
		return maxOrderBy;
	}

	@Override
	public boolean insert(Book book) {
		// The book record is made before the shelf row that refers to the same ssid.
		bookDao.insertIfNotExist(book);
		ContentValues values = new ContentValues();
		values.put("classify", book.classify);
		values.put("_id", book.ssid);
		values.put("completed", book.completed);
		values.put("bookProtocol", book.bookProtocol);
		// An orderBy of 0 means unset. With a current maximum of 7 the book gets 8, and because
		// lists sort by "orderBy desc" it then appears first.
		if (book.orderBy == 0) {
			values.put("orderBy", getMaxOrder() + 1);
		} else {
			values.put("orderBy", book.orderBy);
		}
		long nowTime = System.currentTimeMillis();
		values.put("insertTime", nowTime);
		values.put("updateTime", nowTime);
		// The column is written as a string and left out entirely when the time is zero or
		// negative.
		if (book.downloadTime > 0)
			values.put("downloadTime", book.downloadTime + "");
		values.put("imported", book.isImport);

		// Only IllegalArgumentException is caught and turned into false. Any other exception from
		// the provider reaches the caller.
		try {
			contentResolver.insert(ShelfUris.simpleShelfBooksUri, values);
			return true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean insertShelfAddBook(Book book) {
		bookDao.insertIfNotExist(book);
		ContentValues values = new ContentValues();
		values.put("classify", book.classify);
		values.put("_id", book.ssid);
		values.put("completed", book.completed);
		values.put("bookProtocol", book.bookProtocol);
		if (book.orderBy == 0) {
			values.put("orderBy", getMaxOrder() + 1);
		} else {
			values.put("orderBy", book.orderBy);
		}
		values.put("insertTime", book.insertTime);
		values.put("updateTime", book.updateTime);
		try {
			contentResolver.insert(ShelfUris.simpleShelfBooksUri, values);
			return true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public Book get(String ssid, RowMapper<Book> rowMapper) {
		Uri shelfBookUri;
		// A reference comparison: any mapper other than this exact instance uses the full
		// shelfBookUri. A null ssid becomes the path segment "null" through String.valueOf.
		if (rowMapper == BOOK_SIMPLE_INFO_MAPPER) {
			shelfBookUri = Uri.withAppendedPath(ShelfUris.simpleShelfBookUri, String.valueOf(ssid));
		} else {
			shelfBookUri = Uri.withAppendedPath(ShelfUris.shelfBookUri, String.valueOf(ssid));
		}
		Cursor cursor = contentResolver.query(shelfBookUri, null, null, null, null);
		// The inherited get(cursor, mapper) maps the row.
		return get(cursor, rowMapper);
	}


	@Override
	public void updateCompletedFlag(String ssid) {
		ContentValues values = new ContentValues();
		values.put("completed", 1);
		// The row is picked by the ssid appended to the URI, and the count of changed rows is
		// discarded.
		contentResolver.update(Uri.withAppendedPath(ShelfUris.simpleShelfBookUri, String.valueOf(ssid)), values, null, null);
	}
	@Override
	public void updateCompletedFlag(String ssid, int isCompleted) {
		ContentValues values = new ContentValues();
		values.put("completed", isCompleted);
		contentResolver.update(Uri.withAppendedPath(ShelfUris.simpleShelfBookUri, String.valueOf(ssid)), values, null, null);
	}


	@Override
	public boolean delete(String ssid) {
		// The book record is removed before the shelf row. The result only reflects whether a
		// shelf row was deleted.
		bookDao.delete(ssid);
		Uri shelfBookUri = Uri.withAppendedPath(ShelfUris.simpleShelfBookUri, String.valueOf(ssid));
		return contentResolver.delete(shelfBookUri, null, null) > 0;
	}
	@Override
	public boolean deleteAllShelfBooks() {
		bookDao.deleteAllBooks();
		return contentResolver.delete(ShelfUris.simpleShelfBooksUri, null, null) > 0;
	}
	
	@Override
	public void changeClassify(String src, String dest) {
		ContentValues values = new ContentValues();
		values.put("classify", dest);
		long now = System.currentTimeMillis();
		values.put("updateTime", now);
		String where = "classify=?";
		contentResolver.update(ShelfUris.simpleShelfBooksUri, values, where, new String[] { src });
	}

	@Override
	public List<Book> getAllshelfbooks() {
		// No selection or sort order is given, so rows come back in whatever order the provider
		// returns.
		Cursor cursor = contentResolver.query(ShelfUris.shelfBooksUri, null, null, null, null);
		return query(cursor, BOOK_INFO_MAPPER);
	}
	
	@Override
	public List<Book> getBooksByClassify(String classify, RowMapper<Book> rowMapper) {
		Uri uri;
		if (rowMapper == BOOK_SIMPLE_INFO_MAPPER) {
			uri = ShelfUris.simpleShelfBooksUri;
		} else {
			uri = ShelfUris.shelfBooksUri;
		}
		
		String where = "classify=?";
		Cursor cursor = contentResolver.query(uri, null, where, new String[] { classify }, "orderBy desc");
		return query(cursor, rowMapper);
	}
	@Override
	public List<Book> getBooksInClassifies(String[] classifys, RowMapper<Book> rowMapper) {
		Uri uri = null;
		if (rowMapper == BOOK_SIMPLE_INFO_MAPPER) {
			uri = ShelfUris.simpleShelfBooksUri;
		} else {
			uri = ShelfUris.shelfBooksUri;
		}
		// The names are joined straight into the SQL, so each element must already be a SQL
		// literal. For example "'a'" and "'b'" give classify in ('a','b').
		String where = "classify in (" + StringUtils2.join(classifys, ",") + ")";
		Cursor cursor = contentResolver.query(uri, null, where, null, "orderBy desc");
		return query(cursor, rowMapper);
	}

	@Override
	public void updateClassify(String ssid, String classify) {
		ContentValues values = new ContentValues();
		values.put("classify", classify);
		long now = System.currentTimeMillis();
		values.put("updateTime", now);
		contentResolver.update(Uri.withAppendedPath(ShelfUris.simpleShelfBookUri, String.valueOf(ssid)), values, null, null);
	}

	@Override
	public void updateOrder(String ssid, int orderBy) {
		ContentValues values = new ContentValues();
		values.put("orderBy", orderBy+"");
		long now = System.currentTimeMillis();
		values.put("updateTime", now);
		contentResolver.update(Uri.withAppendedPath(ShelfUris.simpleShelfBookUri, String.valueOf(ssid)), values, null, null);
	}

	@Override
	public boolean isExist(String ssid) {
		Uri shelfBookUri = Uri.withAppendedPath(ShelfUris.simpleShelfBookUri, String.valueOf(ssid));
		Cursor cursor = contentResolver.query(shelfBookUri, null, null, null, null);
		if (cursor == null) {
			if (cursor != null) {
				cursor.close();
			}
			return false;
		}
		try {
			return cursor.moveToNext();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public int update(Context context, String ssid, String bookProtocol, int completed) {
		ContentValues values = new ContentValues();
		values.put("bookProtocol", bookProtocol);
		values.put("completed", completed);
		// Returns the number of rows the provider reports as changed.
		return contentResolver.update(Uri.withAppendedPath(ShelfUris.simpleShelfBookUri, ssid), values, null, null);
	}

	@Override
	public boolean updateBookProtocol(String ssid, String pageUrl) {
		ContentValues values = new ContentValues();
		values.put("bookProtocol", pageUrl);
		return contentResolver.update(Uri.withAppendedPath(ShelfUris.simpleShelfBookUri, String.valueOf(ssid)), values, null, null) > 0;
	}
	@Override
	public void updateLastestTime(String ssid) {
		long now = System.currentTimeMillis();
		String nowTime = new String(now + "");
		ContentValues values = new ContentValues();
		values.put("updateTime", nowTime);
		contentResolver.update(Uri.withAppendedPath(ShelfUris.simpleShelfBookUri, String.valueOf(ssid)), values, null, null);
	}
	
	/**
	 * Builds its own SqliteBookDao from the context instead of using the injected one.
	 */
	public SqliteShelfDao(Context context) {
		super(context);
		this.contentResolver = context.getContentResolver();
		this.bookDao = new SqliteBookDao(context);
	}
	@Override
	public boolean delete(String ssid, Context context) {
		
		if (this.contentResolver == null) {
			this.contentResolver = context.getContentResolver();
		}
		Uri shelfBookUri = Uri.withAppendedPath(ShelfUris.simpleShelfBookUri, String.valueOf(ssid));
		return contentResolver.delete(shelfBookUri, null, null) > 0;
	}
	
	@Override
	public boolean isExist(String ssid, Context context) {
		Uri shelfBookUri = Uri.withAppendedPath(ShelfUris.simpleShelfBookUri, String.valueOf(ssid));
		if (this.contentResolver == null) {
			this.contentResolver = context.getContentResolver();
		}
		Cursor cursor = contentResolver.query(shelfBookUri, null, null, null, null);
		if (cursor == null) {
			if (cursor != null) {
				cursor.close();
			}
			return false;
		}
		try {
			return cursor.moveToNext();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public boolean insert(Book book, Context context) {
		if (this.bookDao == null)
			this.bookDao = new SqliteBookDao(context);
		if (this.contentResolver == null)
			this.contentResolver = context.getContentResolver();
		this.bookDao.insertIfNotExist(book, context);
		ContentValues values = new ContentValues();
		values.put("classify", book.classify);
		values.put("_id", book.ssid);
		values.put("completed", book.completed);
		values.put("bookProtocol", book.bookProtocol);
		if (book.orderBy == 0) {
			values.put("orderBy", getMaxOrder() + 1);
		} else {
			values.put("orderBy", book.orderBy);
		}
		long nowTime = System.currentTimeMillis();
		values.put("insertTime", nowTime);
		values.put("updateTime", nowTime);
		try {
			contentResolver.insert(ShelfUris.simpleShelfBooksUri, values);
			return true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return false;
	}
	@Override
	public void updateCompletedFlag(String ssid, long downloadTime) {
		ContentValues values = new ContentValues();
		values.put("completed", 1);
		values.put("downloadTime", downloadTime > 0 ? (downloadTime + "") : "");
		contentResolver.update(Uri.withAppendedPath(ShelfUris.simpleShelfBookUri, String.valueOf(ssid)), values, null, null);
	}
}
