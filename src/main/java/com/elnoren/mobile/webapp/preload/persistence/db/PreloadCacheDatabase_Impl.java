/*
 * Supplies the concrete database behind PreloadCacheDatabase. It creates the PreloadNote table and
 * its createTime index, checks an existing table against the expected shape after a migration, and
 * connects Room's open helper, invalidation tracker and DAO. Room calls createOpenHelper and
 * createInvalidationTracker while it sets the database up. The DAO is then built on first request
 * and shared.
 */
package com.elnoren.mobile.webapp.preload.persistence.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import app.webapp.preload.note.dao.PreloadNoteDao;
import app.webapp.preload.note.dao.PreloadNoteDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class PreloadCacheDatabase_Impl extends PreloadCacheDatabase {
  /**
   * Assigned once, under the lock in getNoteDao; volatile lets other threads see the finished DAO
   * without taking the lock.
   */
  public volatile PreloadNoteDao _preloadNoteDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 here matches the @Database version; the two trailing strings are the identity
    // hashes RoomOpenHelper compares with the value stored in room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PreloadNote` (`noteId` TEXT NOT NULL, `data` TEXT, `version` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, PRIMARY KEY(`noteId`))");
        // Index name and column must equal the index built in validateMigration, or that check
        // fails.
        _db.execSQL("CREATE  INDEX `index_PreloadNote_createTime` ON `PreloadNote` (`createTime`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema identity in row 42 so a later open can tell whether the stored schema
        // matches this code.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"1c97342cb47fadc04da063f21849a5b3\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `PreloadNote`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored first so the tracker and the registered callbacks run against an
        // open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void validateMigration(SupportSQLiteDatabase _db) {
        // Expected shape: noteId is the only primary-key column (position 1) and is NOT NULL, data
        // is nullable, and version and createTime are NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsPreloadNote = new HashMap<String, TableInfo.Column>(4);
        _columnsPreloadNote.put("noteId", new TableInfo.Column("noteId", "TEXT", true, 1));
        _columnsPreloadNote.put("data", new TableInfo.Column("data", "TEXT", false, 0));
        _columnsPreloadNote.put("version", new TableInfo.Column("version", "INTEGER", true, 0));
        _columnsPreloadNote.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPreloadNote = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPreloadNote = new HashSet<TableInfo.Index>(1);
        _indicesPreloadNote.add(new TableInfo.Index("index_PreloadNote_createTime", false, Arrays.asList("createTime")));
        final TableInfo _infoPreloadNote = new TableInfo("PreloadNote", _columnsPreloadNote, _foreignKeysPreloadNote, _indicesPreloadNote);
        final TableInfo _existingPreloadNote = TableInfo.read(_db, "PreloadNote");
        // Any difference from the real table read by TableInfo.read, whether in columns,
        // nullability, keys or index, throws with both shapes in the message.
        if (! _infoPreloadNote.equals(_existingPreloadNote)) {
          throw new IllegalStateException("Migration didn't properly handle PreloadNote(com.elnoren.mobile.webapp.preload.persistence.db.model.PreloadNote).\n"
                  + " Expected:\n" + _infoPreloadNote + "\n"
                  + " Found:\n" + _existingPreloadNote);
        }
      }
    }, "1c97342cb47fadc04da063f21849a5b3", "963743f1789b4f9e3c92d91d3e97984d");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Observers are notified only of writes to PreloadNote, the one table listed.
    return new InvalidationTracker(this, "PreloadNote");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, because the delete and VACUUM block on disk.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `PreloadNote`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction ends, even when the delete fails; the full checkpoint flushes
      // the write-ahead log, and the cursor is closed at once.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public PreloadNoteDao getNoteDao() {
    // Lock-free path once the DAO exists; the check inside the lock stops two threads from each
    // creating one.
    if (_preloadNoteDao != null) {
      return _preloadNoteDao;
    } else {
      synchronized(this) {
        if(_preloadNoteDao == null) {
          _preloadNoteDao = new PreloadNoteDaoImpl(this);
        }
        return _preloadNoteDao;
      }
    }
  }
}
