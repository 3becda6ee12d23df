/*
 * Stores search keywords in a one-table SQLite database, one row per entry with its kind of
 * search, a count and a time. A single shared instance owns the open helper, which creates the
 * table on first use. Callers look an entry up with find, then either insert a new row, which
 * fills in the entry's id, or update the existing row by id. queryByType lists one kind newest
 * first, and clear deletes that kind. Several other method names only forward to these.
 */
package search.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.core.mobile.search.SearchHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * The searched keywords, kept per kind of search in a database of their own, newest first.
 */
public class SearchHistoryDao {
    public static final String DB_NAME = "search_history.db";
    public static final String TABLE = "search_history";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_KEYWORD = "keyword";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_COUNT = "count";
    public static final String COLUMN_TIME = "time";

    /**
     * volatile so the double-checked lock in getInstance never hands a partly constructed instance
     * to another thread.
     */
    private static volatile SearchHistoryDao instance;

    private final SQLiteOpenHelper helper;

    private SearchHistoryDao(Context context) {
        // Version 1: onCreate runs only when the database file does not exist yet.
        helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + COLUMN_KEYWORD + " TEXT, " + COLUMN_TYPE + " INTEGER, " + COLUMN_COUNT + " INTEGER, "
                        + COLUMN_TIME + " INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Only the first call's context is used, reduced to the application context so the singleton
     * holds no Activity; later calls ignore their argument.
     */
    public static SearchHistoryDao getInstance(Context context) {
        if (instance == null) {
            synchronized (SearchHistoryDao.class) {
                if (instance == null) {
                    instance = new SearchHistoryDao(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * The id is left out, so insert lets AUTOINCREMENT assign it, and update rewrites every other
     * column of the row, keyword and type included.
     */
    private static ContentValues toValues(SearchHistory history) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_KEYWORD, history.getKeyword());
        values.put(COLUMN_TYPE, history.getType());
        values.put(COLUMN_COUNT, history.getCount());
        values.put(COLUMN_TIME, history.getTime());
        return values;
    }

    /**
     * Looks columns up by name, so the cursor must come from a query that selects all columns, as
     * the null column list in find and queryByType does.
     */
    private static SearchHistory fromCursor(Cursor cursor) {
        SearchHistory history = new SearchHistory();
        history.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
        history.setKeyword(cursor.getString(cursor.getColumnIndex(COLUMN_KEYWORD)));
        history.setType(cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE)));
        history.setCount(cursor.getInt(cursor.getColumnIndex(COLUMN_COUNT)));
        history.setTime(cursor.getLong(cursor.getColumnIndex(COLUMN_TIME)));
        return history;
    }

    /** Stores a new keyword; its id is set to the row's. */
    public boolean insert(SearchHistory history) {
        // SQLiteDatabase.insert returns -1 on failure; the entry then keeps its old id and the
        // method returns false.
        long id = helper.getWritableDatabase().insert(TABLE, null, toValues(history));
        if (id >= 0) {
            history.setId(id);
        }
        return id >= 0;
    }

    public boolean insertHistory(SearchHistory history) {
        return insert(history);
    }

    /** Stores the count and time of a keyword found before. */
    public boolean update(SearchHistory history) {
        // Matches on the id only; the result is false when no row has that id, e.g. for an entry
        // never inserted.
        return helper.getWritableDatabase().update(TABLE, toValues(history), COLUMN_ID + " = ?",
                new String[]{String.valueOf(history.getId())}) > 0;
    }

    public boolean updateHistory(SearchHistory history) {
        return update(history);
    }

    /** The stored entry of the keyword in the kind of search, or null. */
    public SearchHistory find(int type, String keyword) {
        // A null keyword is searched as the empty string. insert does not check for an existing
        // row, so if a keyword was stored twice, only the first matching row is returned.
        Cursor cursor = helper.getReadableDatabase().query(TABLE, null, COLUMN_TYPE + " = ? AND " + COLUMN_KEYWORD + " = ?",
                new String[]{String.valueOf(type), keyword == null ? "" : keyword}, null, null, null);
        try {
            return cursor.moveToFirst() ? fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public SearchHistory findHistory(int type, String keyword) {
        return find(type, keyword);
    }

    public SearchHistory findByTypeAndKeyword(int type, String keyword) {
        return find(type, keyword);
    }

    /** The keywords of the kind of search, the latest searched first. */
    public List<SearchHistory> queryByType(int type) {
        List<SearchHistory> list = new ArrayList<>();
        // Ordered by the time column descending, with no limit, so every row of the kind is
        // loaded; an unknown type gives an empty list.
        Cursor cursor = helper.getReadableDatabase().query(TABLE, null, COLUMN_TYPE + " = ?",
                new String[]{String.valueOf(type)}, null, null, COLUMN_TIME + " DESC");
        try {
            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public List<SearchHistory> getHistory(int type) {
        return queryByType(type);
    }

    public List<SearchHistory> getHistoryList(int type) {
        return queryByType(type);
    }

    /** Forgets the keywords of the kind of search. */
    public void clear(int type) {
        // Deletes every row of that type; rows of other types stay.
        helper.getWritableDatabase().delete(TABLE, COLUMN_TYPE + " = ?", new String[]{String.valueOf(type)});
    }
}
