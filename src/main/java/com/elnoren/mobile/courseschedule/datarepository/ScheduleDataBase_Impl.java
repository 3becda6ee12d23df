/*
 * Supplies the concrete Room wiring for ScheduleDataBase. createOpenHelper attaches an open
 * callback that creates, drops and validates the two tables. createInvalidationTracker watches
 * those same tables, clearAllTables empties them, and each DAO getter lazily creates one DAO per
 * database. When the connection opens, onOpen stores it in mDatabase before starting invalidation
 * tracking. The identity hash written into room_master_table is the same string passed to
 * RoomOpenHelper, so that an existing file can be matched against this schema.
 */
package com.elnoren.mobile.courseschedule.datarepository;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import app.schedule.db.ScheduleInfoDao;
import app.schedule.db.ScheduleInfoDaoImpl;
import app.schedule.db.WeekInfoDao;
import app.schedule.db.WeekInfoDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

public class ScheduleDataBase_Impl extends ScheduleDataBase {
  /**
   * Cached DAOs. volatile lets the unlocked null check in the getters see a DAO that another
   * thread created.
   */
  public volatile ScheduleInfoDao scheduleInfoDaoInstance;

  public volatile WeekInfoDao weekInfoDaoInstance;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) carries schema version 1, matching the version in the Database annotation on
    // ScheduleDataBase.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The column types, NOT NULL flags and keys here must agree with the expected TableInfo in
        // validateMigration, or validation throws.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `schedule_info` (`puid` TEXT NOT NULL, `curriculum` TEXT, `curriculumCode` TEXT, `lessonCode` TEXT, `currentWeek` TEXT, PRIMARY KEY(`puid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `week_info` (`puid` TEXT NOT NULL, `week` TEXT NOT NULL, `lesson` TEXT, PRIMARY KEY(`puid`, `week`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Records the schema's identity hash, the same string passed to RoomOpenHelper below, so
        // later opens can compare the file with this schema.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"a0d91505641839326ec64b3f0aac32fa\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops both entity tables but leaves room_master_table in place.
        _db.execSQL("DROP TABLE IF EXISTS `schedule_info`");
        _db.execSQL("DROP TABLE IF EXISTS `week_info`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // build2 registers no callbacks, so for databases built there this loop has nothing to
        // call.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Storing the connection first gives the invalidation tracker and the DAOs a live database
        // to work on.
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
        final HashMap<String, TableInfo.Column> _columnsScheduleInfo = new HashMap<String, TableInfo.Column>(5);
        // The last Column argument is the position in the primary key. puid is 1 and every other
        // column here is 0, meaning it is outside the key.
        _columnsScheduleInfo.put("puid", new TableInfo.Column("puid", "TEXT", true, 1));
        _columnsScheduleInfo.put("curriculum", new TableInfo.Column("curriculum", "TEXT", false, 0));
        _columnsScheduleInfo.put("curriculumCode", new TableInfo.Column("curriculumCode", "TEXT", false, 0));
        _columnsScheduleInfo.put("lessonCode", new TableInfo.Column("lessonCode", "TEXT", false, 0));
        _columnsScheduleInfo.put("currentWeek", new TableInfo.Column("currentWeek", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysScheduleInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesScheduleInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoScheduleInfo = new TableInfo("schedule_info", _columnsScheduleInfo, _foreignKeysScheduleInfo, _indicesScheduleInfo);
        final TableInfo _existingScheduleInfo = TableInfo.read(_db, "schedule_info");
        // A difference such as a changed NOT NULL flag or key column aborts the open. The message
        // carries both the expected and the found layout.
        if (! _infoScheduleInfo.equals(_existingScheduleInfo)) {
          throw new IllegalStateException("Migration didn't properly handle schedule_info(com.elnoren.mobile.courseschedule.bean.ScheduleInfo).\n"
                  + " Expected:\n" + _infoScheduleInfo + "\n"
                  + " Found:\n" + _existingScheduleInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsWeekInfo = new HashMap<String, TableInfo.Column>(3);
        _columnsWeekInfo.put("puid", new TableInfo.Column("puid", "TEXT", true, 1));
        // week is position 2 of the composite key, after puid at 1, which mirrors PRIMARY
        // KEY(puid, week) in createAllTables.
        _columnsWeekInfo.put("week", new TableInfo.Column("week", "TEXT", true, 2));
        _columnsWeekInfo.put("lesson", new TableInfo.Column("lesson", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWeekInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWeekInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWeekInfo = new TableInfo("week_info", _columnsWeekInfo, _foreignKeysWeekInfo, _indicesWeekInfo);
        final TableInfo _existingWeekInfo = TableInfo.read(_db, "week_info");
        if (! _infoWeekInfo.equals(_existingWeekInfo)) {
          throw new IllegalStateException("Migration didn't properly handle week_info(com.elnoren.mobile.courseschedule.bean.WeekInfo).\n"
                  + " Expected:\n" + _infoWeekInfo + "\n"
                  + " Found:\n" + _existingWeekInfo);
        }
      }
    }, "a0d91505641839326ec64b3f0aac32fa", "0e9a0f9545b8655d5b366a7eeaf67c34");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration picks the concrete SQLite helper. The file name comes
    // from configuration.name, which build2 sets to course_schedule.db.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Lists both tables so that writes to either one reach observers of that table.
    return new InvalidationTracker(this, "schedule_info","week_info");
  }

  @Override
  public void clearAllTables() {
    // The thread check runs before the transaction opens, so a call it rejects leaves both tables
    // untouched.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so a failure in the second leaves the first table
      // unchanged as well.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `schedule_info`");
      _db.execSQL("DELETE FROM `week_info`");
      super.setTransactionSuccessful();
    } finally {
      // The finally block ends the transaction even when a delete throws. The checkpoint and
      // VACUUM then try to return the freed space to disk.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM is skipped while an outer transaction is still open, because SQLite rejects VACUUM
      // inside a transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ScheduleInfoDao scheduleInfoDao() {
    // Once a DAO exists, this fast path skips the lock. The check inside the lock stops two
    // threads that both saw null from each creating a DAO.
    if (scheduleInfoDaoInstance != null) {
      return scheduleInfoDaoInstance;
    } else {
      synchronized(this) {
        if(scheduleInfoDaoInstance == null) {
          scheduleInfoDaoInstance = new ScheduleInfoDaoImpl(this);
        }
        return scheduleInfoDaoInstance;
      }
    }
  }

  @Override
  public WeekInfoDao weekInfoDao() {
    // Same lazy pattern as scheduleInfoDao, guarded by the same lock on this database object.
    if (weekInfoDaoInstance != null) {
      return weekInfoDaoInstance;
    } else {
      synchronized(this) {
        if(weekInfoDaoInstance == null) {
          weekInfoDaoInstance = new WeekInfoDaoImpl(this);
        }
        return weekInfoDaoInstance;
      }
    }
  }
}
