/*
 * Implements PreloadNoteDao directly on a RoomDatabase. Writes go through transactions and
 * reusable statements: an EntityInsertionAdapter for insertNote and a SharedSQLiteStatement for
 * deleteNotesBefore, both built once in the constructor. Reads acquire a pooled RoomSQLiteQuery,
 * bind noteId, read a cursor and release both in finally.
 */
package app.webapp.preload.note.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.elnoren.mobile.webapp.preload.persistence.db.model.PreloadNote;

public class PreloadNoteDaoImpl implements PreloadNoteDao {
    public final RoomDatabase __db;
    public final EntityInsertionAdapter __insertionAdapterOfPreloadNote;
    public final SharedSQLiteStatement __preparedStmtOfDeleteNotesBefore;

    public PreloadNoteDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPreloadNote = new EntityInsertionAdapter<PreloadNote>(__db) {
            @Override
            public String createQuery() {
                // On a conflict the existing row is deleted and the new one inserted, instead of
                // the insert failing.
                return "INSERT OR REPLACE INTO `PreloadNote`(`noteId`,`data`,`version`,`createTime`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PreloadNote value) {
                // Placeholders are filled in column order noteId, data, version, createTime; null
                // strings are bound as SQL NULL because bindString does not accept null.
                if(value.getNoteId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getNoteId());
                }
                if(value.getData() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getData());
                }
                stmt.bindLong(3, value.getVersion());
                stmt.bindLong(4, value.getCreateTime());
            }
        };
        this.__preparedStmtOfDeleteNotesBefore = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "delete from PreloadNote where createTime<?";
                return _query;
            }
        };
    }

    @Override
    public void insertNote(PreloadNote preloadNote) {
        // The insert commits only if setTransactionSuccessful runs before endTransaction; an
        // exception from insert skips it, so endTransaction rolls the insert back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfPreloadNote.insert(preloadNote);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public PreloadNote getNote(String noteId) {
        final String _sql = "select * from PreloadNote where noteId=?";
        // The second argument is the number of bind parameters; the query object is pooled and
        // must be released after use.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (noteId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, noteId);
        }
        final Cursor _cursor = __db.query(_statement);
        //noinspection TryFinallyCanBeTryWithResources
        try {
            // getColumnIndexOrThrow fails if a column is absent from the result.
            final int _cursorIndexOfNoteId = _cursor.getColumnIndexOrThrow("noteId");
            final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
            final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
            final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
            final PreloadNote _result;
            // Only the first row is read; no row gives null, which callers treat as not cached.
            if(_cursor.moveToFirst()) {
                _result = new PreloadNote();
                _result.setNoteId(_cursor.getString(_cursorIndexOfNoteId));
                _result.setData(_cursor.getString(_cursorIndexOfData));
                _result.setVersion(_cursor.getInt(_cursorIndexOfVersion));
                _result.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the query returned to the pool even when reading throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteNotesBefore(long time) {
        // The shared statement is acquired before the transaction and released after it ends, so
        // the next call can reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteNotesBefore.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, time);
            // The number of deleted rows is not used.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteNotesBefore.release(_stmt);
        }
    }

    @Override
    public int getNoteVersion(String noteId) {
        final String _sql = "select version from PreloadNote where noteId=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (noteId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, noteId);
        }
        final Cursor _cursor = __db.query(_statement);
        //noinspection TryFinallyCanBeTryWithResources
        try {
            final int _result;
            if(_cursor.moveToFirst()) {
                // Column 0 is version, the only selected column.
                _result = _cursor.getInt(0);
            } else {
                // No matching row yields 0 rather than an error, so an uncached note reads as
                // version 0.
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
