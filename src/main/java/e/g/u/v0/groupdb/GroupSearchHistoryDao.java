/*
 * Keeps one process-wide DAO that owns its own SQLite file for group search keywords. The table is
 * created through DbUtils when the file is first opened. The DAO lists keywords newest first or
 * deletes all of them.
 */
package e.g.u.v0.groupdb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import app.base.db.DbUtils;

/**
 * The keywords searched for among groups (GroupSearchHistoryTable), newest first.
 */
public class GroupSearchHistoryDao {
    private static GroupSearchHistoryDao instance;

    public final SQLiteOpenHelper dbHelper;

    private GroupSearchHistoryDao(Context context) {
        // Uses the application context, so the singleton holds no activity.
        dbHelper = new SQLiteOpenHelper(context.getApplicationContext(), "group_search_history.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Runs only when group_search_history.db is first created.
                DbUtils.createTable(db, new GroupSearchHistoryTable(), GroupSearchHistoryTable.tableName);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized GroupSearchHistoryDao getInstance(Context context) {
        if (instance == null) {
            instance = new GroupSearchHistoryDao(context);
        }
        return instance;
    }

    public List<SearchHistoryItem> listAll() {
        List<SearchHistoryItem> list = new ArrayList<>();
        // Only the keyword column is fetched, so column 0 of each row is the keyword; rows sort by
        // searchTime descending, newest first.
        Cursor c = dbHelper.getReadableDatabase().query(GroupSearchHistoryTable.tableName, new String[]{GroupSearchHistoryTable.keyword},
                null, null, null, null, GroupSearchHistoryTable.searchTime + " DESC");
        try {
            while (c.moveToNext()) {
                SearchHistoryItem item = new SearchHistoryItem();
                item.setKeyword(c.getString(0));
                list.add(item);
            }
        } finally {
            // Closing in finally frees the cursor even if reading a row throws.
            c.close();
        }
        return list;
    }

    public void clearAll() {
        // A null where clause deletes every row.
        dbHelper.getWritableDatabase().delete(GroupSearchHistoryTable.tableName, null, null);
    }
}
