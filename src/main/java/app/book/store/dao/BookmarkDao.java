/*
 * Reads and writes the bookMark, bookFont and commentTable tables of the user database that
 * CReader's callback supplies, fetching it anew in each method. A book's bookMark rows, keyed by
 * ssid, are of two kinds. A default row with a NULL title holds the reading position, font and
 * read record; saveBookmark writes it and getBookmarkInfo reads it. Titled rows are added by
 * insertBookmarkWithTitle and listed by queryBookmarks. Lookups that take a title switch to "title
 * IS NULL" when it is null. Most methods catch exceptions and return a failure value instead of
 * throwing.
 */
package app.book.store.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.reader.CReader;

import app.bookpage.provider.PageNames;

import java.util.HashMap;
import java.util.Map;

/**
 * 图书书签操作类
 */
public class BookmarkDao {

	/**
	 * 获取页标题
	 */
	public String getPageTitle(int pageType) {
		return PageNames.getPageTitle(pageType);
	}

	/**
	 * 字符型页码位置标记。
	 * 
	 * @param pageNo
	 * @return 返回格式为"第99页"。
	 */
	public String formatPageLabel(int pageNo) {
		return String.format("第%d页", pageNo);
	}

	/**
	 * 查询当前图书的阅读笔记
	 * 
	 * @param ssid： 图书SSID
	 */
	public Cursor queryComments(String ssid) {
		// Stays null if the query throws, so callers must handle a null cursor; a non-null cursor
		// is theirs to close.
		Cursor cursor = null;
		try {
			String[] columns = { "ssid", "title", "timer", "publisher" };
			SQLiteDatabase db = CReader.get().getCallback().getCReaderUserDB();
			// DISTINCT query; the ORDER BY clause rides inside the selection string, and only rows
			// with a title are returned, oldest timer first.
			cursor = db.query(true, "commentTable", columns, "ssid=? AND title NOT NULL ORDER BY timer ASC",
					new String[] { String.valueOf(ssid) }, null, null, null, null);
			// Positions the cursor on its first row so callers can read without moving it; an
			// empty result leaves it unpositioned.
			if (cursor != null)
				cursor.moveToFirst();

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
		}

		return cursor;
	}

	/**
	 * 检查图书默认书签是否存在。
	 */
	public boolean hasBookmark(String ssid) {
		// True when the untitled default row for this ssid exists; saveBookmark uses it to choose
		// between update and insert.
		boolean result = false;
		Cursor cursor = null;

		try {
			String[] columns = { "ssid", "title", "pageType", "pageNo", "remark", "insertTime", "updateTime" };
			SQLiteDatabase db = CReader.get().getCallback().getCReaderUserDB();
			cursor = db.query(true, "bookMark", columns, "ssid=? AND title IS NULL",
					new String[] { String.valueOf(ssid) }, null, null, null, null);

			if (cursor.getCount() > 0) {
				result = true;
			}

			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	/**
	 * 检查图书书签是否存在。
	 */
	public boolean existsBookmark(String ssid, String title) {
		// Matches one titled bookmark exactly; a null title is bound as the text "null", so it
		// never finds the default row, which hasBookmark covers.
		boolean result = false;
		Cursor cursor = null;

		try {
			String[] columns = { "ssid", "title", "pageType", "pageNo", "remark", "insertTime", "updateTime" };
			SQLiteDatabase db = CReader.get().getCallback().getCReaderUserDB();
			cursor = db.query(true, "bookMark", columns, "ssid=? AND title=?",
					new String[] { String.valueOf(ssid), String.valueOf(title) }, null, null, null, null);

			if (cursor.getCount() > 0) {
				result = true;
			}

		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	/**
	 * 检查指定页码的书签是否存在。
	 */
	public boolean existsPageBookmark(String ssid, int pageType, int pageNo) {
		// True only for titled bookmarks on the given page; the default row is ignored by the
		// "title is not null" clause.
		boolean result = false;
		Cursor cursor = null;
		try {
			String[] columns = { "ssid", "title", "pageType", "pageNo", "remark", "insertTime", "updateTime" };
			SQLiteDatabase db = CReader.get().getCallback().getCReaderUserDB();
			// pageType and pageNo are ints, so they are concatenated into the clause while ssid
			// stays a bound argument.
			cursor = db.query(true, "bookMark", columns, "ssid=?"
					+ " AND pageType=" + pageType + " AND pageNo=" + pageNo + " AND title is not null",
					new String[] { String.valueOf(ssid) }, null, null, null, null);
			if (cursor.getCount() > 0) {
				result = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Raw insert of one bookMark row, used by saveBookmark with a null title to create the default
	 * row; returns the new row id, or -1 on any exception.
	 */
	public long insertBookmark(String ssid, String title, int pageType, int pageNo, String remark, int fontNo, String fontType, String readRecord) {
		try {
			// 插入书签
			ContentValues values = new ContentValues();
			values.put("ssid", ssid);
			// bmType is set to 1 only for titled rows; the default row leaves it unset.
			if (title != null) {
				values.put("title", title);
				values.put("bmType", 1);
			}

			values.put("pageType", pageType);
			values.put("pageNo", pageNo);
			values.put("remark", remark);
			// Both timestamps come from the same clock, so a fresh row has insertTime and
			// updateTime equal or within a millisecond.
			values.put("insertTime", System.currentTimeMillis());
			values.put("updateTime", System.currentTimeMillis());

			values.put("fontNo", fontNo);
			values.put("fontType", fontType);
			values.put("readRecord", readRecord);

			SQLiteDatabase db = CReader.get().getCallback().getCReaderUserDB();
			return db.insert("bookMark", null, values);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Matches SQLiteDatabase.insert's own -1 for failure, so callers test one value.
		return -1;
	}

	/**
	 * Adds a titled bookmark and returns its row id, -2 if that title already exists for the ssid,
	 * or -1 on failure.
	 */
	public long insertBookmarkWithTitle(String ssid, String title, int pageType, int pageNo, String readRecord, String remark) {
		try {
			// 插入书签
			if (title.equals(""))
				title = getPageTitle(pageType) + " " + formatPageLabel(pageNo);

			// An empty title is first replaced, e.g. pageNo 12 gives getPageTitle(pageType) + " "
			// + formatPageLabel(12), and the duplicate check then runs on that generated title.
			if (!existsBookmark(ssid, title)) {
				ContentValues values = new ContentValues();
				values.put("ssid", ssid);
				values.put("title", title);
				values.put("pageType", pageType);
				values.put("pageNo", pageNo);
				values.put("remark", remark);
				values.put("bmType", 1);
				values.put("readRecord", readRecord);
				values.put("insertTime", System.currentTimeMillis());
				values.put("updateTime", System.currentTimeMillis());

				SQLiteDatabase db = CReader.get().getCallback().getCReaderUserDB();
				return db.insert("bookMark", null, values);

			} else {
				// -2 keeps "duplicate title" apart from -1, an insert error.
				return -2;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return -1;
	}

	/**
	 * Lists titled bookmarks, oldest insertTime first; exceptions propagate, and the caller owns
	 * the returned cursor.
	 */
	public Cursor queryBookmarks(String ssid) {
		String[] columns = { "ssid", "title", "pageType", "pageNo", "readRecord", "remark", "insertTime", "updateTime" };
		SQLiteDatabase db = CReader.get().getCallback().getCReaderUserDB();
		Cursor cursor = db.query(true, "bookMark", columns, "ssid=? AND title NOT NULL ORDER BY insertTime ASC",
				new String[] { String.valueOf(ssid) }, null, null, null, null);

		return cursor;
	}

	/**
	 * Static, taking the database as a parameter so it can run on a database passed in by the
	 * caller; adds one bookFont row flagged fontDefault=1, which getDefaultFont then finds.
	 */
	public static void insertDefaultFont(SQLiteDatabase db) {
		try {
			StringBuilder sql = new StringBuilder("INSERT INTO bookFont (fontTitle, fontName, fontDefault, insertTime, updateTime) VALUES (");
			sql.append("'黑体', 'simhei.ttf', 1, " + System.currentTimeMillis() + ", " + System.currentTimeMillis());
			sql.append(");");

			db.execSQL(sql.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the default row into a map with keys pageType, pageNo, fontName, fontSize and
	 * readRecord; with no row or on error the map is empty, not null.
	 */
	public Map<String, Object> getBookmarkInfo(String ssid) {
		Map<String, Object> result = new HashMap<String, Object>();
		Cursor cursor = null;

		try {
			String[] columns = { "ssid", "title", "pageType", "pageNo", "remark", "fontType", "fontNo", "readRecord" };
			SQLiteDatabase db = CReader.get().getCallback().getCReaderUserDB();
			cursor = db.query(true, "bookMark", columns, "ssid=? AND title IS NULL",
					new String[] { String.valueOf(ssid) }, null, null, null, null);

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();

				// Indexes 2 and 3 are positions in the columns array, pageType and pageNo, so
				// reordering that array changes what these read.
				result.put("pageType", cursor.getInt(2));
				result.put("pageNo", cursor.getInt(3));
				result.put("fontName", cursor.getString(cursor.getColumnIndex("fontType")));
				result.put("fontSize", cursor.getInt(cursor.getColumnIndex("fontNo")));
				result.put("readRecord", cursor.getString(cursor.getColumnIndex("readRecord")));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	/**
	 * Fetches one titled bookmark, or the default row when title is null, positioned on its first
	 * row; SQLException propagates to the caller, who must close the cursor.
	 */
	public Cursor queryBookmark(String ssid, String title) throws SQLException {
		String[] columns = { "ssid", "title", "pageType", "pageNo", "readRecord", "remark", "insertTime", "updateTime" };

		Cursor cursor = null;
		SQLiteDatabase db = CReader.get().getCallback().getCReaderUserDB();

		if (title != null)
			cursor = db.query(true, "bookMark", columns, "ssid=? AND title=?",
					new String[] { String.valueOf(ssid), title }, null, null, null, null);
		else
			cursor = db.query(true, "bookMark", columns, "ssid=? AND title IS NULL",
					new String[] { String.valueOf(ssid) }, null, null, null, null);

		if (cursor != null)
			cursor.moveToFirst();

		return cursor;
	}

	/**
	 * Returns title and name of the first fontDefault=1 row, read by position 0 and 1 of the
	 * columns array; an empty map means no default font.
	 */
	public Map<String, Object> getDefaultFont() {
		Map<String, Object> result = new HashMap<String, Object>();
		Cursor cursor = null;

		try {
			String[] columns = { "fontTitle", "fontName" };
			SQLiteDatabase db = CReader.get().getCallback().getCReaderUserDB();
			cursor = db.query(true, "bookFont", columns, "fontDefault = 1", null,
					null, null, null, null);

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();

				result.put("title", cursor.getString(0));
				result.put("name", cursor.getString(1));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	/**
	 * Returns -1 for an empty fontName, 0 on success and -2 when the insert throws.
	 */
	public int insertFont(String title, String fontName) {
		// An empty title falls back to the font name, e.g. ("", "a.ttf") is stored with fontTitle
		// "a.ttf".
		if (fontName.equals("")) {
			return -1;
		} else if (title.equals("")) {
			title = fontName;
		}

		SQLiteDatabase db = CReader.get().getCallback().getCReaderUserDB();

		try {
			// fontDefault is left out, so added fonts are not picked up by getDefaultFont unless
			// the column's table default marks them.
			StringBuilder sql = new StringBuilder("INSERT INTO bookFont (fontTitle, fontName, insertTime, updateTime) VALUES (");
			sql.append("?, ?, " + System.currentTimeMillis() + ", " + System.currentTimeMillis());
			sql.append(");");

			db.execSQL(sql.toString(), new Object[] { title, fontName });

			return 0;

		} catch (Exception e) {
			return -2;
		}
	}

	/**
	 * No title condition here, so the untitled default row is removed too when it sits on the same
	 * page; returns true only if at least one row was deleted.
	 */
	public boolean deletePageBookmark(String ssid, int pageType, int pageNo) {
		try {
			SQLiteDatabase db = CReader.get().getCallback().getCReaderUserDB();
			int count = db.delete("bookMark", "ssid=? AND pageType=" + pageType + " AND pageNo=" + pageNo,
					new String[] { String.valueOf(ssid) });

			if (count > 0)
				return true;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * A null title is bound as the text "null", so the default row cannot be removed through this
	 * method.
	 */
	public boolean deleteBookmark(String ssid, String title) {
		try {
			SQLiteDatabase db = CReader.get().getCallback().getCReaderUserDB();
			int count = db.delete("bookMark", "ssid=? AND title=?",
					new String[] { String.valueOf(ssid), String.valueOf(title) });

			if (count > 0)
				return true;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 删除当前图书全部书签。
	 */
	public boolean deleteAllBookmarks(String ssid) {
		// Removes both the default row and every titled bookmark of the book.
		try {
			int count = CReader.get().getCallback().getCReaderUserDB().delete("bookMark", "ssid=?",
					new String[] { String.valueOf(ssid) });

			if (count > 0)
				return true;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 删除命名书签。
	 */
	public boolean deleteTitledBookmarks(String ssid) {
		try {
			// In SQL, NULL <> '' is not true, so the default row survives; rows whose title is the
			// empty string also stay.
			int count = CReader.get().getCallback().getCReaderUserDB().delete("bookMark", "ssid=? AND title<>''",
					new String[] { String.valueOf(ssid) });

			if (count > 0)
				return true;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Applies values to the titled row, or to the default row when title is null, and reports
	 * whether any row changed.
	 */
	public boolean updateBookmark(String ssid, String title, ContentValues values) {
		boolean result = false;

		try {
			SQLiteDatabase db = CReader.get().getCallback().getCReaderUserDB();
			int count = 0;

			// A null title needs "IS NULL", since "title = NULL" never matches in SQL.
			if (title != null)
				count = db.update("bookMark", values, "ssid=? AND title=?",
						new String[] { String.valueOf(ssid), title });
			else
				count = db.update("bookMark", values, "ssid=? AND title IS NULL",
						new String[] { String.valueOf(ssid) });

			if (count > 0)
				result = true;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Renames a titled bookmark and stamps updateTime; passing a null oldTitle would title the
	 * default row instead.
	 */
	public boolean updateBookmarkTitle(String ssid, String oldTitle, String newTitle) {
		try {
			ContentValues values = new ContentValues();
			values.put("title", newTitle);
			values.put("updateTime", System.currentTimeMillis());

			return updateBookmark(ssid, oldTitle, values);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Upserts the default row that stores where the book was left; returns true when a row was
	 * updated or a row id above 0 was inserted.
	 */
	public boolean saveBookmark(String ssid, int pageType, int pageNo, int fontNo, String fontType, String readRecord) {
		try {
			ContentValues values = new ContentValues();
			values.put("ssid", ssid);
			values.put("pageType", pageType);
			values.put("pageNo", pageNo);
			// remark is reset to "" on every save, and insertTime is not in these values, so an
			// update keeps the row's original insertTime.
			values.put("remark", "");
			values.put("updateTime", System.currentTimeMillis());

			values.put("fontNo", fontNo);
			values.put("fontType", fontType);
			values.put("readRecord", readRecord);

			// The existence check and the write are separate statements, so two concurrent saves
			// can both see no row and both insert.
			boolean exists = hasBookmark(ssid);

			if (exists) {
				return updateBookmark(ssid, null, values);

			} else {
				// A null title marks the inserted row as the default row, which hasBookmark and
				// getBookmarkInfo look for.
				return (insertBookmark(ssid, null, pageType, pageNo, "", fontNo, fontType, readRecord) > 0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Static, taking the database as a parameter; overwrites fontNo with 4 on every bookMark row,
	 * titled or not.
	 */
	public static void upgradeFontNo(SQLiteDatabase db) {
		try {
			db.execSQL("UPDATE bookMark SET fontNo=4");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
