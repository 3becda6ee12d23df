/*
 * Stores and reads book records through a ContentResolver against BookProvider URIs, with the ssId
 * as the _id key. insertBook and updateBook build the same ContentValues from a ReaderState and
 * its Book. Each first calls hasBook, so inserts add only new ssIds and updates touch only
 * existing ones. queryBook returns the first matching row as a map with lowercase keys, which
 * BookManager.getBook reads back. Failures are caught and reported as false or null instead of
 * thrown.
 */
package app.book.store.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.elnoren.document.Book;
import com.google.inject.Inject;

import app.bookpage.provider.BookProvider;
import app.reader.model.ReaderState;

import java.util.HashMap;
import java.util.Map;

/**
 * 图书的存取操作
 */
public class BookDao {
	public ContentResolver resolver;

	/**
	 * 初始化
	 */
	@Inject
	public BookDao(Context context) {
		this.resolver = context.getContentResolver();
	}

	/**
	 * 插入图书
	 */
	public boolean insertBook(ReaderState r) {
		Book b = r.getBook();
		// An ssId already present returns false before any values are built, so the stored record
		// is left as is; updateBook is the path for changing it.
		if (this.hasBook(b.getSsId())) { // 图书已存在
			return false;
		}

		ContentValues values = new ContentValues();
		values.put("title", b.getTitle());
		values.put("author", b.getAuthor());
		values.put("subject", b.getSubject());
		values.put("publisher", b.getPublisher());
		values.put("publishdate", b.getPublishdate());
		values.put("pageNum", r.getFontSize());
		values.put("_id", b.getSsId());
		values.put("startPage", r.getLineCount());
		values.put("bookType", b.getBookType());
		values.put("bookPath", b.getBookPath());
		values.put("bookSource", b.getBook_source());
		// A null cover is simply not written.
		if (b.getCover() != null) {
			values.put("cover", b.getCover());
		}

		values.put("md5", b.getMd5());
		values.put("pageUrl", b.getPageUrl());

		// Any exception from the provider is printed and reported as false.
		try {
			this.resolver.insert(BookProvider.getBooksUri(), values);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;

	}

	public boolean hasBook(String ssId) {
		Cursor cur = null;
		try {
			// The ssId becomes the last path segment of the single-book URI; the book counts as
			// present when that query yields at least one row.
			Uri bUri = Uri.withAppendedPath(BookProvider.getBookUri(), ssId);
			cur = this.resolver.query(bUri, null, null, null, null);
			// A null cursor, like any exception, counts as absent.
			if (cur == null) {
				return false;
			}
			return cur.moveToNext() ? true : false;
		} catch (Exception e) {
			return false;
		} finally {
			// Closing in finally releases the cursor on every return path, including the early
			// false.
			if (cur != null) {
				cur.close();
			}
		}
	}

	/**
	 * 更新图书
	 */
	public boolean updateBook(ReaderState r) {
		Book b = r.getBook();
		// The reverse guard of insertBook: an unknown ssId returns false, so this never creates a
		// record.
		if (!this.hasBook(b.getSsId())) { // 图书不存在
			return false;
		}

		ContentValues values = new ContentValues();
		values.put("title", b.getTitle());
		values.put("author", b.getAuthor());
		values.put("subject", b.getSubject());
		values.put("publisher", b.getPublisher());
		values.put("publishdate", b.getPublishdate());
		values.put("_id", b.getSsId());
		values.put("pageNum", r.getFontSize());
		values.put("startPage", r.getPageState().getPageNumber());
		values.put("bookType", b.getBookType());
		values.put("bookPath", b.getBookPath());
		values.put("bookSource", b.getBook_source());
		// Leaving cover out of the values keeps the stored cover when the Book has none.
		if (b.getCover() != null) {
			values.put("cover", b.getCover());
		}

		values.put("md5", b.getMd5());
		values.put("pageUrl", b.getPageUrl());

		try {
			// String.valueOf turns a null ssId into the text "null" rather than failing.
			Uri bUri = Uri.withAppendedPath(BookProvider.getBookUri(), String.valueOf(b.getSsId()));
			this.resolver.update(bUri, values, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 查询图书记录
	 */
	public Map<String, Object> queryBook(String ssId) {
		Cursor cur = null;
		try {
			Uri bUri = Uri.withAppendedPath(BookProvider.getBookUri(), String.valueOf(ssId));
			cur = this.resolver.query(bUri, null, null, null, null);
			if (cur == null) {
				return null;
			}
			// Only the first row is read; map keys are lowercase while column names keep their
			// case, so bookPath is stored under bookpath.
			if (cur.moveToNext()) { // 找到记录
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("ssid", cur.getString(cur.getColumnIndex("_id")));
				map.put("title", cur.getString(cur.getColumnIndex("title")));
				map.put("author", cur.getString(cur.getColumnIndex("author")));
				// getInt autoboxes to Integer, which BookManager.getBook casts back.
				map.put("booktype", cur.getInt(cur.getColumnIndex("bookType")));
				map.put("bookpath", cur.getString(cur.getColumnIndex("bookPath")));
				map.put("md5", cur.getString(cur.getColumnIndex("md5")));
				map.put("pageurl", cur.getString(cur.getColumnIndex("pageUrl")));
				return map;
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		// Reached when the cursor has no rows.
		return null;
	}

}
