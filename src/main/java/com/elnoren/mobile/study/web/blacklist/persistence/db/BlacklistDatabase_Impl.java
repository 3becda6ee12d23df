/*
 * Connects the two entity tables to SQLite. createOpenHelper supplies callbacks that create, drop,
 * validate and open the schema, and the helper factory from the configuration builds the open
 * helper around them. The invalidation tracker watches both tables. clearAllTables empties both
 * tables in a single transaction, then checkpoints and vacuums the file. Each DAO is created on
 * its first request and is then cached for the life of this database object.
 */
package com.elnoren.mobile.study.web.blacklist.persistence.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import app.api.study.whitelist.list.persistence.db.dao.BlacklistDao;
import app.api.study.whitelist.list.persistence.db.dao.BlacklistDaoImpl;
import app.api.study.whitelist.list.persistence.db.dao.WhitelistDao;
import app.api.study.whitelist.list.persistence.db.dao.WhitelistDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

public class BlacklistDatabase_Impl extends BlacklistDatabase {
  public volatile BlacklistDao blacklistDao;

  public volatile WhitelistDao whitelistDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 2 is the schema version. The first hash string passed after this delegate must equal the
    // identity hash that createAllTables writes, because RoomOpenHelper compares the two when it
    // opens the file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BlacklistEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `blackData` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `WhitelistEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `blackData` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps the table to a single identity row, even if
        // creation runs again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"5cf8775b9444a7064da449469ca4fa18\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `BlacklistEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `WhitelistEntity`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks stays null when no callbacks were registered on the builder. The loop runs
        // them in the order they were registered.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored before the invalidation tracker is set up and before the user
        // callbacks run, so that both see an open connection.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs after migrations. It builds the expected TableInfo for each table and compares it
      // with the schema read from the file. A mismatch in column type, not-null flag or
      // primary-key position throws and reports both sides. For example, id is INTEGER, not null
      // and key position 1, while blackData is nullable TEXT with position 0, meaning it is not
      // part of the key.
      @Override
      public void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsBlacklistEntity = new HashMap<String, TableInfo.Column>(2);
        _columnsBlacklistEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsBlacklistEntity.put("blackData", new TableInfo.Column("blackData", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBlacklistEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBlacklistEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBlacklistEntity = new TableInfo("BlacklistEntity", _columnsBlacklistEntity, _foreignKeysBlacklistEntity, _indicesBlacklistEntity);
        // If the table is absent, the read yields no columns, so the equality check fails and the
        // exception is thrown.
        final TableInfo _existingBlacklistEntity = TableInfo.read(_db, "BlacklistEntity");
        if (! _infoBlacklistEntity.equals(_existingBlacklistEntity)) {
          throw new IllegalStateException("Migration didn't properly handle BlacklistEntity(com.elnoren.mobile.study.web.blacklist.model.BlacklistEntity).\n"
                  + " Expected:\n" + _infoBlacklistEntity + "\n"
                  + " Found:\n" + _existingBlacklistEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsWhitelistEntity = new HashMap<String, TableInfo.Column>(2);
        _columnsWhitelistEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsWhitelistEntity.put("blackData", new TableInfo.Column("blackData", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWhitelistEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWhitelistEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWhitelistEntity = new TableInfo("WhitelistEntity", _columnsWhitelistEntity, _foreignKeysWhitelistEntity, _indicesWhitelistEntity);
        final TableInfo _existingWhitelistEntity = TableInfo.read(_db, "WhitelistEntity");
        if (! _infoWhitelistEntity.equals(_existingWhitelistEntity)) {
          throw new IllegalStateException("Migration didn't properly handle WhitelistEntity(com.elnoren.mobile.study.web.blacklist.model.WhitelistEntity).\n"
                  + " Expected:\n" + _infoWhitelistEntity + "\n"
                  + " Found:\n" + _existingWhitelistEntity);
        }
      }
    }, "5cf8775b9444a7064da449469ca4fa18", "7eb11d25fab2a6712d872e7a6fabbfff");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // These names must match the tables in createAllTables, because the tracker reports writes
    // only for the tables listed here.
    return new InvalidationTracker(this, "BlacklistEntity","WhitelistEntity");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, since the deletes and the VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes commit together or not at all.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `BlacklistEntity`");
      _db.execSQL("DELETE FROM `WhitelistEntity`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction ends and folds the write-ahead log into the main file. VACUUM
      // cannot run inside a transaction, so it is skipped when the caller still holds an outer
      // one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public BlacklistDao blacklistDao() {
    // Lazy double-checked creation. The volatile field lets the unlocked read see a fully
    // constructed DAO, and both DAO getters lock on this same object.
    if (blacklistDao != null) {
      return blacklistDao;
    } else {
      synchronized(this) {
        if(blacklistDao == null) {
          blacklistDao = new BlacklistDaoImpl(this);
        }
        return blacklistDao;
      }
    }
  }

  @Override
  public WhitelistDao whitelistDao() {
    // Uses the same lazy pattern as blacklistDao and locks the same monitor, so only one DAO is
    // ever created per field.
    if (whitelistDao != null) {
      return whitelistDao;
    } else {
      synchronized(this) {
        if(whitelistDao == null) {
          whitelistDao = new WhitelistDaoImpl(this);
        }
        return whitelistDao;
      }
    }
  }
}
