/*
 * Stores and reads reminder rows in the punch_remind table through a Room database. Writes use
 * three pieces built once in the constructor: an insert-or-replace adapter, an update adapter and
 * a shared delete statement. Each write runs inside a transaction that commits only once
 * setTransactionSuccessful is reached, so an exception rolls it back. Reads take a pooled query,
 * bind their arguments, copy each column of each row into a new RemindInfo, and close the cursor
 * and release the query in finally. The thirteen columns appear in the same order in the insert,
 * the update and both readers.
 */
package remind.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.elnoren.mobile.wifi.bean.RemindInfo;

import java.util.ArrayList;
import java.util.List;

public class RemindDaoImpl implements RemindDao {
  /**
   * Database that every statement here is compiled against and every transaction is opened on.
   */
  public final RoomDatabase __db;

  /**
   * Reused for every insert; binds a RemindInfo into the INSERT OR REPLACE statement.
   */
  public final EntityInsertionAdapter __insertionAdapterOfRemindInfo;

  public final EntityDeletionOrUpdateAdapter __updateAdapterOfRemindInfo;

  /**
   * Compiled once and shared between calls; each acquire must be paired with a release, as
   * deleteByIdAndPuid does in its finally block.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteByIdAndPuid;

  public RemindDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRemindInfo = new EntityInsertionAdapter<RemindInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `punch_remind`(`remindId`,`puid`,`looperType`,`remindTime`,`happenTime`,`operation`,`remindType`,`title`,`content`,`read`,`priority`,`repeat`,`open`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RemindInfo value) {
        // Indexes are 1-based and follow the column list above; a remindId of 0 bound here becomes
        // NULL through nullif.
        stmt.bindLong(1, value.getRemindId());
        // Nullable text columns get bindNull because bindString does not accept null; title,
        // content and repeat repeat this pattern.
        if (value.getPuid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPuid());
        }
        stmt.bindLong(3, value.getLooperType());
        stmt.bindLong(4, value.getRemindTime());
        stmt.bindLong(5, value.getHappenTime());
        stmt.bindLong(6, value.getOperation());
        stmt.bindLong(7, value.getRemindType());
        if (value.getTitle() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getTitle());
        }
        if (value.getContent() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getContent());
        }
        stmt.bindLong(10, value.getRead());
        stmt.bindLong(11, value.getPriority());
        if (value.getRepeat() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getRepeat());
        }
        stmt.bindLong(13, value.getOpen());
      }
    };
    this.__updateAdapterOfRemindInfo = new EntityDeletionOrUpdateAdapter<RemindInfo>(__db) {
      @Override
      public String createQuery() {
        // The trailing placeholder is the WHERE key, so the SET list rewrites remindId to the same
        // value; ABORT stops only this statement on a constraint failure and raises an error.
        return "UPDATE OR ABORT `punch_remind` SET `remindId` = ?,`puid` = ?,`looperType` = ?,`remindTime` = ?,`happenTime` = ?,`operation` = ?,`remindType` = ?,`title` = ?,`content` = ?,`read` = ?,`priority` = ?,`repeat` = ?,`open` = ? WHERE `remindId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RemindInfo value) {
        stmt.bindLong(1, value.getRemindId());
        if (value.getPuid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPuid());
        }
        stmt.bindLong(3, value.getLooperType());
        stmt.bindLong(4, value.getRemindTime());
        stmt.bindLong(5, value.getHappenTime());
        stmt.bindLong(6, value.getOperation());
        stmt.bindLong(7, value.getRemindType());
        if (value.getTitle() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getTitle());
        }
        if (value.getContent() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getContent());
        }
        stmt.bindLong(10, value.getRead());
        stmt.bindLong(11, value.getPriority());
        if (value.getRepeat() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getRepeat());
        }
        stmt.bindLong(13, value.getOpen());
        // Parameter 14 feeds WHERE remindId = ?, so a RemindInfo whose id has no row updates
        // nothing.
        stmt.bindLong(14, value.getRemindId());
      }
    };
    this.__preparedStmtOfDeleteByIdAndPuid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Both conditions must hold; a row with the same id but a different puid is left alone.
        final String _query = "delete from punch_remind where remindId = ? and puid = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(RemindInfo remindInfo) {
    // Insert and commit are atomic: if insertAndReturnId throws, setTransactionSuccessful is
    // skipped and endTransaction rolls the insert back.
    __db.beginTransaction();
    try {
      // Returns the row id written; for a remindId of 0 this is the id SQLite assigned.
      long _result = __insertionAdapterOfRemindInfo.insertAndReturnId(remindInfo);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(RemindInfo remindInfo) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle returns the count of rows changed, 0 when no row has that remindId.
      _total += __updateAdapterOfRemindInfo.handle(remindInfo);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteByIdAndPuid(long remindId, String puid) {
    // Acquired before the transaction and released after endTransaction in finally, so the shared
    // statement is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByIdAndPuid.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, remindId);
      _argIndex = 2;
      // A bound NULL never satisfies puid = ? in SQL, so a null puid deletes nothing and returns
      // 0.
      if (puid == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, puid);
      }
      // Number of rows removed, for example 0 when the id exists only under another puid.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByIdAndPuid.release(_stmt);
    }
  }

  @Override
  public RemindInfo getByIdAndPuid(long remindId, String puid) {
    final String _sql = "select * from punch_remind where remindId = ? and puid = ?";
    // Pooled query sized for two arguments; the release in finally returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, remindId);
    _argIndex = 2;
    // With a null puid no row can match, so this method then returns null.
    if (puid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, puid);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once by name; a missing column throws before any row is
      // read, and finally still closes the cursor.
      final int _cursorIndexOfRemindId = _cursor.getColumnIndexOrThrow("remindId");
      final int _cursorIndexOfPuid = _cursor.getColumnIndexOrThrow("puid");
      final int _cursorIndexOfLooperType = _cursor.getColumnIndexOrThrow("looperType");
      final int _cursorIndexOfRemindTime = _cursor.getColumnIndexOrThrow("remindTime");
      final int _cursorIndexOfHappenTime = _cursor.getColumnIndexOrThrow("happenTime");
      final int _cursorIndexOfOperation = _cursor.getColumnIndexOrThrow("operation");
      final int _cursorIndexOfRemindType = _cursor.getColumnIndexOrThrow("remindType");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("read");
      final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
      final int _cursorIndexOfRepeat = _cursor.getColumnIndexOrThrow("repeat");
      final int _cursorIndexOfOpen = _cursor.getColumnIndexOrThrow("open");
      final RemindInfo _result;
      // Only the first row is read; with no match the result is null rather than an empty object.
      if(_cursor.moveToFirst()) {
        _result = new RemindInfo();
        final long _tmpRemindId;
        _tmpRemindId = _cursor.getLong(_cursorIndexOfRemindId);
        _result.setRemindId(_tmpRemindId);
        final String _tmpPuid;
        _tmpPuid = _cursor.getString(_cursorIndexOfPuid);
        _result.setPuid(_tmpPuid);
        final int _tmpLooperType;
        _tmpLooperType = _cursor.getInt(_cursorIndexOfLooperType);
        _result.setLooperType(_tmpLooperType);
        final long _tmpRemindTime;
        _tmpRemindTime = _cursor.getLong(_cursorIndexOfRemindTime);
        _result.setRemindTime(_tmpRemindTime);
        final long _tmpHappenTime;
        _tmpHappenTime = _cursor.getLong(_cursorIndexOfHappenTime);
        _result.setHappenTime(_tmpHappenTime);
        final int _tmpOperation;
        _tmpOperation = _cursor.getInt(_cursorIndexOfOperation);
        _result.setOperation(_tmpOperation);
        final int _tmpRemindType;
        _tmpRemindType = _cursor.getInt(_cursorIndexOfRemindType);
        _result.setRemindType(_tmpRemindType);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _result.setTitle(_tmpTitle);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _result.setContent(_tmpContent);
        final int _tmpRead;
        _tmpRead = _cursor.getInt(_cursorIndexOfRead);
        _result.setRead(_tmpRead);
        final int _tmpPriority;
        _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
        _result.setPriority(_tmpPriority);
        final String _tmpRepeat;
        _tmpRepeat = _cursor.getString(_cursorIndexOfRepeat);
        _result.setRepeat(_tmpRepeat);
        final int _tmpOpen;
        _tmpOpen = _cursor.getInt(_cursorIndexOfOpen);
        _result.setOpen(_tmpOpen);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<RemindInfo> getAllByPuid(String puid) {
    // A null puid matches no rows and yields an empty list.
    final String _sql = "select * from punch_remind where puid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (puid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, puid);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfRemindId = _cursor.getColumnIndexOrThrow("remindId");
      final int _cursorIndexOfPuid = _cursor.getColumnIndexOrThrow("puid");
      final int _cursorIndexOfLooperType = _cursor.getColumnIndexOrThrow("looperType");
      final int _cursorIndexOfRemindTime = _cursor.getColumnIndexOrThrow("remindTime");
      final int _cursorIndexOfHappenTime = _cursor.getColumnIndexOrThrow("happenTime");
      final int _cursorIndexOfOperation = _cursor.getColumnIndexOrThrow("operation");
      final int _cursorIndexOfRemindType = _cursor.getColumnIndexOrThrow("remindType");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("read");
      final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
      final int _cursorIndexOfRepeat = _cursor.getColumnIndexOrThrow("repeat");
      final int _cursorIndexOfOpen = _cursor.getColumnIndexOrThrow("open");
      // Sized from the row count up front; with no rows this empty list is returned, never null.
      final List<RemindInfo> _result = new ArrayList<RemindInfo>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits every row, including the
      // first.
      while(_cursor.moveToNext()) {
        final RemindInfo _item;
        _item = new RemindInfo();
        final long _tmpRemindId;
        _tmpRemindId = _cursor.getLong(_cursorIndexOfRemindId);
        _item.setRemindId(_tmpRemindId);
        final String _tmpPuid;
        _tmpPuid = _cursor.getString(_cursorIndexOfPuid);
        _item.setPuid(_tmpPuid);
        final int _tmpLooperType;
        _tmpLooperType = _cursor.getInt(_cursorIndexOfLooperType);
        _item.setLooperType(_tmpLooperType);
        final long _tmpRemindTime;
        _tmpRemindTime = _cursor.getLong(_cursorIndexOfRemindTime);
        _item.setRemindTime(_tmpRemindTime);
        final long _tmpHappenTime;
        _tmpHappenTime = _cursor.getLong(_cursorIndexOfHappenTime);
        _item.setHappenTime(_tmpHappenTime);
        final int _tmpOperation;
        _tmpOperation = _cursor.getInt(_cursorIndexOfOperation);
        _item.setOperation(_tmpOperation);
        final int _tmpRemindType;
        _tmpRemindType = _cursor.getInt(_cursorIndexOfRemindType);
        _item.setRemindType(_tmpRemindType);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item.setContent(_tmpContent);
        final int _tmpRead;
        _tmpRead = _cursor.getInt(_cursorIndexOfRead);
        _item.setRead(_tmpRead);
        final int _tmpPriority;
        _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
        _item.setPriority(_tmpPriority);
        final String _tmpRepeat;
        _tmpRepeat = _cursor.getString(_cursorIndexOfRepeat);
        _item.setRepeat(_tmpRepeat);
        final int _tmpOpen;
        _tmpOpen = _cursor.getInt(_cursorIndexOfOpen);
        _item.setOpen(_tmpOpen);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
