/*
 * Process-wide facade over BookDao that turns reader state into stored book records and rebuilds
 * Book objects from them. importBook derives the ssId from the book file before inserting. getBook
 * reads the lowercase-keyed map from BookDao.queryBook, and copyBookInfo moves the same field set
 * between two Books. Callers reach it through getInstance.
 */
package app.book.store;

import android.text.TextUtils;

import com.elnoren.document.Book;

import app.book.store.dao.BookDao;
import app.bookpage.provider.PageNames;
import app.lifecycle.AppManager;
import app.reader.model.ReaderState;
import app.util2.CommonUtils2;

import java.io.File;
import java.util.Map;

public class BookManager {
	/**
	 * Built once in the constructor from the application context held by AppManager.
	 */
	public BookDao store;
	
	public BookManager() {
		this.store = new BookDao(AppManager.getInstance().getApp());
	}

	public volatile static BookManager instance = null;

	/**
	 * Double-checked locking: the volatile field publishes a fully built instance, and the inner
	 * check stops two threads that both saw null from building two managers.
	 */
	public static BookManager getInstance() {
		if (instance == null) {
			synchronized (BookManager.class) {
				if (instance == null) {
					instance = new BookManager();
				}
			}
		}
		return instance;
	}

	public boolean hasBook(String ssId) {
		return this.store.hasBook(ssId);
	}

	public void updateBook(ReaderState reader) {
		this.store.updateBook(reader);
	}

	public void importBook(ReaderState reader) {
		Book b = reader.getBook();
		File file = new File(b.getBookPath());
		String ssId = PageNames.getSsId(file);
		// A file that yields no ssId is not stored, since the ssId is the record key; the title
		// becomes the file name, extension included.
		if (!TextUtils.isEmpty(ssId)) {
			b.setSsId(ssId);
			b.setTitle(file.getName());
			this.store.insertBook(reader);
		}
	}

	public Book getBook(String ssId) {
		Map<String, Object> data = this.store.queryBook(ssId);
		if (data == null) {
			return null;
		}
		Book b = new Book();
		b.setSsId((String) data.get("ssid"));
		b.setTitle((String) data.get("title"));
		b.setAuthor((String) data.get("author"));
		b.setBookType((Integer) data.get("booktype"));
		// The stored path is used only when the new Book has none; every key read here must match
		// one written by BookDao.queryBook.
		if (TextUtils.isEmpty(b.getBookPath())) {
			b.setBookPath((String) data.get("bookpath"));
		}
		b.setMd5((String) data.get("md5"));
		b.setPageUrl((String) data.get("pageurl"));
		return b;
	}

	public void copyBookInfo(Book dest, Book src) {
		dest.setSsId(src.getSsId());
		dest.setTitle(src.getTitle());
		dest.setAuthor(src.getAuthor());
		dest.setBookType(src.getBookType());
		// dest keeps its own path unless it is empty; subject, publisher and cover are not copied.
		if (CommonUtils2.isEmpty(dest.getBookPath())) {
			dest.setBookPath(src.getBookPath());
		}
		dest.setMd5(src.getMd5());
		dest.setPageUrl(src.getPageUrl());
	}
}
