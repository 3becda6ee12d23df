/*
 * Concrete PlayerDatabase that Room instantiates by name. It supplies an open helper whose
 * delegate creates the record_video table and Room's master table, checks the stored schema after
 * migrations, and wires the invalidation tracker and registered callbacks when the database opens.
 * It also lazily builds the single RecordDaoImpl and empties the table on clearAllTables.
 */
package com.elnoren.videoplayer.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import app.video.player.record.RecordDao;
import app.video.player.record.RecordDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class PlayerDatabase_Impl extends PlayerDatabase {
  /**
   * The field is volatile so the unlocked fast path in getPlayerDao sees a fully published DAO
   * reference.
   */
  public volatile RecordDao _playerDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 here must equal the version in the @Database annotation, or Room looks for a
    // migration.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The three-column primary key and the nullable video_name and extract columns mirror the
        // field annotations in PlayerRecord.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `record_video` (`video_id` TEXT NOT NULL, `ext_id` TEXT NOT NULL, `puid` TEXT NOT NULL, `video_name` TEXT, `duration` INTEGER NOT NULL, `playing_time` INTEGER NOT NULL, `insert_time` INTEGER NOT NULL, `extract` TEXT, PRIMARY KEY(`video_id`, `ext_id`, `puid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema identity hash, the same string passed as RoomOpenHelper's last
        // argument, which Room compares on open to detect a schema change.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"eba5db69571e09fca7c9a1fdab029825\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `record_video`");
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
        // The open database is kept before the tracker is set up, because the tracker needs it.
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
        // Builds the expected schema. The last Column argument is the primary-key position: 1 to 3
        // for video_id, ext_id and puid, and 0 for the others.
        final HashMap<String, TableInfo.Column> _columnsRecordVideo = new HashMap<String, TableInfo.Column>(8);
        _columnsRecordVideo.put("video_id", new TableInfo.Column("video_id", "TEXT", true, 1));
        _columnsRecordVideo.put("ext_id", new TableInfo.Column("ext_id", "TEXT", true, 2));
        _columnsRecordVideo.put("puid", new TableInfo.Column("puid", "TEXT", true, 3));
        _columnsRecordVideo.put("video_name", new TableInfo.Column("video_name", "TEXT", false, 0));
        _columnsRecordVideo.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0));
        _columnsRecordVideo.put("playing_time", new TableInfo.Column("playing_time", "INTEGER", true, 0));
        _columnsRecordVideo.put("insert_time", new TableInfo.Column("insert_time", "INTEGER", true, 0));
        _columnsRecordVideo.put("extract", new TableInfo.Column("extract", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecordVideo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecordVideo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecordVideo = new TableInfo("record_video", _columnsRecordVideo, _foreignKeysRecordVideo, _indicesRecordVideo);
        final TableInfo _existingRecordVideo = TableInfo.read(_db, "record_video");
        // Any difference in columns, types, nullability, key order, foreign keys or indices aborts
        // opening with both the expected and the found description.
        if (! _infoRecordVideo.equals(_existingRecordVideo)) {
          throw new IllegalStateException("Migration didn't properly handle record_video(com.elnoren.videoplayer.db.PlayerRecord).\n"
                  + " Expected:\n" + _infoRecordVideo + "\n"
                  + " Found:\n" + _existingRecordVideo);
        }
      }
    }, "eba5db69571e09fca7c9a1fdab029825");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Only record_video is observed, so invalidation notifications cover this single table.
    return new InvalidationTracker(this, "record_video");
  }

  @Override
  public RecordDao getPlayerDao() {
    // Unlocked check first and a second check under the lock, so concurrent first calls still
    // share one RecordDaoImpl.
    if (_playerDao != null) {
      return _playerDao;
    } else {
      synchronized(this) {
        if(_playerDao == null) {
          _playerDao = new RecordDaoImpl(this);
        }
        return _playerDao;
      }
    }
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `record_video`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Once the delete has committed, a full WAL checkpoint is run. VACUUM follows only if no
      // outer transaction is still open, since SQLite refuses VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }
}
