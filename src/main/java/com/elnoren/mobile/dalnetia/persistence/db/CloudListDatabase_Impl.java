/*
 * Supplies the concrete Room database for CloudListDatabase. It opens the SQLite file through a
 * RoomOpenHelper, creates or checks the cloud_belrafen table, tracks changes to it and lazily
 * builds the one DAO. On a fresh file createAllTables writes the version 6 layout directly. On an
 * upgrade Room runs the registered migrations, and validateMigration then compares the table with
 * the expected layout. clearAllTables empties the table inside a transaction and then compacts the
 * file.
 */
package com.elnoren.mobile.dalnetia.persistence.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import dalnetia.db.DalneTiaDao;
import dalnetia.db.DalneTiaDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

public class CloudListDatabase_Impl extends CloudListDatabase {
  /**
   * Cached DAO; volatile so a thread that reads it outside the lock in getDalneTiaDao sees a fully
   * built object.
   */
  public volatile DalneTiaDao _dalneTiaDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 6 given to the delegate is the schema version and must match the version in the
    // @Database annotation.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The column list must match the layout checked in validateMigration, since a fresh
        // install skips the migrations and keeps this table as is.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `cloud_belrafen` (`puid` TEXT, `size` TEXT, `uploadDate` TEXT, `crc` TEXT, `isfile` INTEGER NOT NULL, `name` TEXT, `resid` TEXT NOT NULL, `objectId` TEXT, `downUrl` TEXT, `parentPath` TEXT, `isempty` INTEGER NOT NULL, `suffix` TEXT, `thumbnail` TEXT, `local_path` TEXT, `preview` TEXT, `restype` TEXT, `filetype` TEXT, `filepath` TEXT, `cfid` TEXT, `cloudUserId` TEXT, `cloudType` INTEGER NOT NULL, `sort` INTEGER NOT NULL, `topsort` INTEGER NOT NULL, `extinfo` TEXT, `duration` INTEGER NOT NULL, `restypevalue` TEXT, `folder_share_owner` TEXT, `folder_share_restype` TEXT, `folder_share_fType` TEXT, `folder_share_weburl` TEXT, `folder_share_name` TEXT, `folder_share_shareid` TEXT, `folder_share_end` TEXT, `folder_share_type` TEXT, `folder_share_begin` INTEGER, `folder_share_folder_share_rw_joinpage` TEXT, `folder_share_folder_share_rw_inviteCode` TEXT, `folder_share_folder_share_rw_shareid` TEXT, `folder_share_folder_share_rw_startTime` INTEGER, `folder_share_folder_share_rw_endTime` INTEGER, `folder_share_folder_share_rw_resid` TEXT, PRIMARY KEY(`resid`))");
        // room_master_table holds the identity hash; the value inserted next must equal the first
        // hash passed to RoomOpenHelper, which compares them when the database is opened.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"b165db979be8734d3a4964e2aa5941ab\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the entity table is dropped; room_master_table stays, and INSERT OR REPLACE
        // rewrites its row when createAllTables runs again.
        _db.execSQL("DROP TABLE IF EXISTS `cloud_belrafen`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callback was added to the builder, hence the check; callbacks
        // run in list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The opened database is stored and the invalidation tracker set up before user callbacks
        // run, so callbacks that query or observe find both ready.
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
        // The expected cloud_belrafen layout after any migration is 41 columns. For each column, the
        // third argument means NOT NULL and the fourth is its position in the primary key, 1 only
        // for resid.
        final HashMap<String, TableInfo.Column> _columnsDalneTia = new HashMap<String, TableInfo.Column>(41);
        _columnsDalneTia.put("puid", new TableInfo.Column("puid", "TEXT", false, 0));
        _columnsDalneTia.put("size", new TableInfo.Column("size", "TEXT", false, 0));
        _columnsDalneTia.put("uploadDate", new TableInfo.Column("uploadDate", "TEXT", false, 0));
        _columnsDalneTia.put("crc", new TableInfo.Column("crc", "TEXT", false, 0));
        _columnsDalneTia.put("isfile", new TableInfo.Column("isfile", "INTEGER", true, 0));
        _columnsDalneTia.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsDalneTia.put("resid", new TableInfo.Column("resid", "TEXT", true, 1));
        _columnsDalneTia.put("objectId", new TableInfo.Column("objectId", "TEXT", false, 0));
        _columnsDalneTia.put("downUrl", new TableInfo.Column("downUrl", "TEXT", false, 0));
        _columnsDalneTia.put("parentPath", new TableInfo.Column("parentPath", "TEXT", false, 0));
        _columnsDalneTia.put("isempty", new TableInfo.Column("isempty", "INTEGER", true, 0));
        _columnsDalneTia.put("suffix", new TableInfo.Column("suffix", "TEXT", false, 0));
        _columnsDalneTia.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", false, 0));
        _columnsDalneTia.put("local_path", new TableInfo.Column("local_path", "TEXT", false, 0));
        _columnsDalneTia.put("preview", new TableInfo.Column("preview", "TEXT", false, 0));
        _columnsDalneTia.put("restype", new TableInfo.Column("restype", "TEXT", false, 0));
        _columnsDalneTia.put("filetype", new TableInfo.Column("filetype", "TEXT", false, 0));
        _columnsDalneTia.put("filepath", new TableInfo.Column("filepath", "TEXT", false, 0));
        _columnsDalneTia.put("cfid", new TableInfo.Column("cfid", "TEXT", false, 0));
        _columnsDalneTia.put("cloudUserId", new TableInfo.Column("cloudUserId", "TEXT", false, 0));
        _columnsDalneTia.put("cloudType", new TableInfo.Column("cloudType", "INTEGER", true, 0));
        _columnsDalneTia.put("sort", new TableInfo.Column("sort", "INTEGER", true, 0));
        _columnsDalneTia.put("topsort", new TableInfo.Column("topsort", "INTEGER", true, 0));
        _columnsDalneTia.put("extinfo", new TableInfo.Column("extinfo", "TEXT", false, 0));
        _columnsDalneTia.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0));
        _columnsDalneTia.put("restypevalue", new TableInfo.Column("restypevalue", "TEXT", false, 0));
        _columnsDalneTia.put("folder_share_owner", new TableInfo.Column("folder_share_owner", "TEXT", false, 0));
        _columnsDalneTia.put("folder_share_restype", new TableInfo.Column("folder_share_restype", "TEXT", false, 0));
        _columnsDalneTia.put("folder_share_fType", new TableInfo.Column("folder_share_fType", "TEXT", false, 0));
        _columnsDalneTia.put("folder_share_weburl", new TableInfo.Column("folder_share_weburl", "TEXT", false, 0));
        _columnsDalneTia.put("folder_share_name", new TableInfo.Column("folder_share_name", "TEXT", false, 0));
        _columnsDalneTia.put("folder_share_shareid", new TableInfo.Column("folder_share_shareid", "TEXT", false, 0));
        _columnsDalneTia.put("folder_share_end", new TableInfo.Column("folder_share_end", "TEXT", false, 0));
        _columnsDalneTia.put("folder_share_type", new TableInfo.Column("folder_share_type", "TEXT", false, 0));
        _columnsDalneTia.put("folder_share_begin", new TableInfo.Column("folder_share_begin", "INTEGER", false, 0));
        _columnsDalneTia.put("folder_share_folder_share_rw_joinpage", new TableInfo.Column("folder_share_folder_share_rw_joinpage", "TEXT", false, 0));
        _columnsDalneTia.put("folder_share_folder_share_rw_inviteCode", new TableInfo.Column("folder_share_folder_share_rw_inviteCode", "TEXT", false, 0));
        _columnsDalneTia.put("folder_share_folder_share_rw_shareid", new TableInfo.Column("folder_share_folder_share_rw_shareid", "TEXT", false, 0));
        _columnsDalneTia.put("folder_share_folder_share_rw_startTime", new TableInfo.Column("folder_share_folder_share_rw_startTime", "INTEGER", false, 0));
        _columnsDalneTia.put("folder_share_folder_share_rw_endTime", new TableInfo.Column("folder_share_folder_share_rw_endTime", "INTEGER", false, 0));
        _columnsDalneTia.put("folder_share_folder_share_rw_resid", new TableInfo.Column("folder_share_folder_share_rw_resid", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDalneTia = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDalneTia = new HashSet<TableInfo.Index>(0);
        // The expected layout has no foreign keys and no indices; TableInfo.read takes the table
        // as it is on disk, and the two are then compared.
        final TableInfo _infoDalneTia = new TableInfo("cloud_belrafen", _columnsDalneTia, _foreignKeysDalneTia, _indicesDalneTia);
        final TableInfo _existingDalneTia = TableInfo.read(_db, "cloud_belrafen");
        if (! _infoDalneTia.equals(_existingDalneTia)) {
          // A mismatch, such as a migration that left out a column or added sort without NOT NULL,
          // fails the open with both layouts in the message.
          throw new IllegalStateException("Migration didn't properly handle cloud_disk(com.elnoren.mobile.dalnetia.bean.DalneTiaFile1).\n"
                  + " Expected:\n" + _infoDalneTia + "\n"
                  + " Found:\n" + _existingDalneTia);
        }
      }
    }, "b165db979be8734d3a4964e2aa5941ab", "758eafb08ef24d152f49af5b389e9b30");
    // The helper is built from the file name given to the builder and the open callback above; the
    // factory held in the configuration decides the concrete SQLite helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Only cloud_belrafen is tracked, so observers are notified only for writes to that table.
    return new InvalidationTracker(this, "cloud_belrafen");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless main-thread queries were allowed on the builder, since this
    // writes to and vacuums the whole file.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // The delete runs in a transaction, so either every row goes or, on failure, none.
      _db.execSQL("DELETE FROM `cloud_belrafen`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes logged pages back into the main
      // file; the cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction on
      // this connection is still open; otherwise it shrinks the file after the delete.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DalneTiaDao getDalneTiaDao() {
    // Fast path without locking once the DAO exists; the check is repeated under the lock so
    // concurrent first calls build only one DalneTiaDaoImpl.
    if (_dalneTiaDao != null) {
      return _dalneTiaDao;
    } else {
      synchronized(this) {
        if(_dalneTiaDao == null) {
          _dalneTiaDao = new DalneTiaDaoImpl(this);
        }
        return _dalneTiaDao;
      }
    }
  }
}
