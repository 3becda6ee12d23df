/*
 * Implements PraiseDao on a RoomDatabase. Inserts go through a reusable insertion adapter, reads
 * for one puid map cursor columns into PraiseItem objects, and deletes by recommendation go
 * through a shared prepared statement. Writes run inside a transaction that is marked successful
 * only after the statement returns, so a thrown exception rolls it back; the read runs outside a
 * transaction. Every query, cursor and statement is released in a finally block.
 */
package com.elnoren.mobile.study.home.mainpage.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.elnoren.mobile.study.home.mainpage.bean.PraiseItem;

import java.util.ArrayList;
import java.util.List;

/**
 * PraiseDao's queries, in the form Room's compiler gives them (as the project's other DAO implementations).
 */
public class PraiseDaoImpl implements PraiseDao {
    public final RoomDatabase __db;
    public final EntityInsertionAdapter __insertionAdapterOfPraiseItem;
    public final SharedSQLiteStatement __preparedStmtOfUpdate;

    public PraiseDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // Binding id through nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a new row
        // id; any other id replaces the row with that id because of INSERT OR REPLACE.
        this.__insertionAdapterOfPraiseItem = new EntityInsertionAdapter<PraiseItem>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `praiseTable`(`id`,`recommendId`,`puid`) VALUES (nullif(?, 0),?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PraiseItem value) {
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getRecommendId());
                // A null puid is bound as SQL NULL, since bindString takes only a non-null string.
                if (value.getPuid() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getPuid());
                }
            }
        };
        // One statement object is shared across calls; update hands it out with acquire and
        // returns it with release.
        this.__preparedStmtOfUpdate = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The second parameter compares the bound status with 0, not a column: status 0
                // deletes every row with a matching recommendId, and any other status makes the
                // condition false, so update("17", 1) deletes nothing and returns 0.
                return "DELETE FROM praiseTable WHERE recommendId = ? AND ? = 0";
            }
        };
    }

    @Override
    public void insert(PraiseItem item) {
        __db.beginTransaction();
        try {
            __insertionAdapterOfPraiseItem.insert(item);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<PraiseItem> queryByPuid(String puid) {
        // Acquires a pooled query with one argument slot; it is released only after the cursor is
        // closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM praiseTable WHERE puid = ?", 1);
        // With a null puid the condition becomes "puid = NULL", which matches no row in SQL, so
        // the result is an empty list.
        if (puid == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, puid);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column indexes are looked up once by name before any row is read;
            // getColumnIndexOrThrow throws if a column is absent.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfRecommendId = _cursor.getColumnIndexOrThrow("recommendId");
            final int _cursorIndexOfPuid = _cursor.getColumnIndexOrThrow("puid");
            // The list is sized from getCount; an empty cursor gives an empty, non-null list.
            final List<PraiseItem> _result = new ArrayList<PraiseItem>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final PraiseItem _item = new PraiseItem();
                _item.setId(_cursor.getLong(_cursorIndexOfId));
                _item.setRecommendId(_cursor.getLong(_cursorIndexOfRecommendId));
                _item.setPuid(_cursor.getString(_cursorIndexOfPuid));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int update(String recommendId, int praiseStatus) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdate.acquire();
        __db.beginTransaction();
        try {
            if (recommendId == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, recommendId);
            }
            _stmt.bindLong(2, praiseStatus);
            // The returned count is the number of deleted rows.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            // The statement goes back for reuse only after the transaction has ended.
            __preparedStmtOfUpdate.release(_stmt);
        }
    }
}
