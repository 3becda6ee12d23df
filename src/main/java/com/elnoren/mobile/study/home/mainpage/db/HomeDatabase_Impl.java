/*
 * Concrete HomeDatabase that tells Room how to create, drop, check and clear its single
 * praiseTable and builds PraiseDaoImpl on demand. createOpenHelper wraps these steps in a
 * RoomOpenHelper for schema version 1 and hands it to the configured SQLite open-helper factory.
 * The invalidation tracker watches the same table, so Room can tell its observers about writes to
 * it.
 */
package com.elnoren.mobile.study.home.mainpage.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

/**
 * HomeDatabase's implementation, written in the form Room's compiler gives it (the project keeps these in the tree).
 */
public class HomeDatabase_Impl extends HomeDatabase {
  /**
   * volatile for the double-checked creation in praiseDao.
   */
  public volatile PraiseDao _praiseDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The version given to Delegate must match @Database's version. The identity hash passed after
    // the delegate is the one createAllTables stores, and Room compares the two when it opens an
    // existing file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id autoincrements, recommendId cannot be null and puid may be; validateMigration expects
        // exactly these columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `praiseTable` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `recommendId` INTEGER NOT NULL, `puid` TEXT)");
        // Room's own bookkeeping table, holding the schema identity hash.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"9fa0811de97f2c6ef8af1b0df8c82747\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the entity table; room_master_table stays.
        _db.execSQL("DROP TABLE IF EXISTS `praiseTable`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered, hence the guard.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open database and starts the invalidation tracker before user callbacks run,
        // so the callbacks see a ready database.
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
        // Expected shape of praiseTable: the arguments are name, type, not-null and primary-key
        // position, so id is key column 1 and the others are 0.
        final HashMap<String, TableInfo.Column> _columnsPraiseTable = new HashMap<String, TableInfo.Column>(3);
        _columnsPraiseTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsPraiseTable.put("recommendId", new TableInfo.Column("recommendId", "INTEGER", true, 0));
        _columnsPraiseTable.put("puid", new TableInfo.Column("puid", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPraiseTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPraiseTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPraiseTable = new TableInfo("praiseTable", _columnsPraiseTable, _foreignKeysPraiseTable, _indicesPraiseTable);
        final TableInfo _existingPraiseTable = TableInfo.read(_db, "praiseTable");
        // Any difference, such as a missing column or a changed type, aborts the open with an
        // exception that shows both shapes.
        if (! _infoPraiseTable.equals(_existingPraiseTable)) {
          throw new IllegalStateException("Migration didn't properly handle praiseTable(com.elnoren.mobile.study.home.mainpage.bean.PraiseItem).\n"
                  + " Expected:\n" + _infoPraiseTable + "\n"
                  + " Found:\n" + _existingPraiseTable);
        }
      }
    }, "9fa0811de97f2c6ef8af1b0df8c82747", "9fa0811de97f2c6ef8af1b0df8c82747");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Lists every table whose writes should notify observers.
    return new InvalidationTracker(this, "praiseTable");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // The delete runs inside a transaction, so it is all or nothing.
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `praiseTable`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint runs, then VACUUM shrinks the file;
      // VACUUM runs only outside a transaction, because SQLite rejects it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public PraiseDao praiseDao() {
    // Fast path with no lock once set; the synchronized block checks again so only one
    // PraiseDaoImpl is ever created.
    if (_praiseDao != null) {
      return _praiseDao;
    } else {
      synchronized(this) {
        if(_praiseDao == null) {
          _praiseDao = new PraiseDaoImpl(this);
        }
        return _praiseDao;
      }
    }
  }
}
