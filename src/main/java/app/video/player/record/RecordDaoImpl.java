/*
 * Implements RecordDao directly against a RoomDatabase. The constructor builds two reusable
 * adapters that turn a PlayerRecord into the parameters of an INSERT OR REPLACE statement and of
 * an UPDATE OR REPLACE statement on record_video. insertRecord and updateRecord each run their
 * adapter inside a transaction, and queryRecord binds its two keys, reads the first matching row
 * into a new PlayerRecord and frees the cursor and statement. Column names and placeholder
 * positions must match the table, because every bind and read works by position or exact name.
 */
package app.video.player.record;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.elnoren.videoplayer.db.PlayerRecord;

public class RecordDaoImpl implements RecordDao {
    public final RoomDatabase database;
    public final EntityInsertionAdapter insertAdapter;
    public final EntityDeletionOrUpdateAdapter updateAdapter;

    public RecordDaoImpl(RoomDatabase database) {
        this.database = database;
        // Placeholders 1 to 8 follow the order of the column list, so adding or moving a column
        // means renumbering every bind call below.
        this.insertAdapter = new EntityInsertionAdapter<PlayerRecord>(database) {
            public String createQuery() {
                return "INSERT OR REPLACE INTO `record_video`(`video_id`,`ext_id`,`puid`,`video_name`,`duration`,`playing_time`,`insert_time`,`extract`) VALUES (?,?,?,?,?,?,?,?)";
            }

            public void bind(SupportSQLiteStatement stmt, PlayerRecord value) {
                // bindString does not accept null, so each string field goes through bindNull when
                // it is null.
                if (value.getVideoId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getVideoId());
                }
                if (value.getExtId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getExtId());
                }
                if (value.getPuid() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getPuid());
                }
                if (value.getVideoName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getVideoName());
                }
                // The three numeric fields are bound with bindLong and have no null branch.
                stmt.bindLong(5, value.getDuration());
                stmt.bindLong(6, value.getPlayingTime());
                stmt.bindLong(7, value.getInsertTime());
                if (value.getExtract() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getExtract());
                }
            }
        };
        // Eleven placeholders: 1 to 8 carry the new values and 9 to 11 form the WHERE key
        // (video_id, ext_id, puid), taken from the same record, so an update only reaches the row
        // whose key equals the record's own.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<PlayerRecord>(database) {
            public String createQuery() {
                return "UPDATE OR REPLACE `record_video` SET `video_id` = ?,`ext_id` = ?,`puid` = ?,`video_name` = ?,`duration` = ?,`playing_time` = ?,`insert_time` = ?,`extract` = ? WHERE `video_id` = ? AND `ext_id` = ? AND `puid` = ?";
            }

            public void bind(SupportSQLiteStatement stmt, PlayerRecord value) {
                if (value.getVideoId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getVideoId());
                }
                if (value.getExtId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getExtId());
                }
                if (value.getPuid() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getPuid());
                }
                if (value.getVideoName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getVideoName());
                }
                stmt.bindLong(5, value.getDuration());
                stmt.bindLong(6, value.getPlayingTime());
                stmt.bindLong(7, value.getInsertTime());
                if (value.getExtract() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getExtract());
                }
                // In SQL a comparison with NULL is never true, so a record whose videoId, extId or
                // puid is null matches no row and nothing changes.
                if (value.getVideoId() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getVideoId());
                }
                if (value.getExtId() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getExtId());
                }
                if (value.getPuid() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getPuid());
                }
            }
        };
    }

    public void insertRecord(PlayerRecord record) {
        // If the insert throws, setTransactionSuccessful is skipped and endTransaction in finally
        // rolls back; the exception still reaches the caller.
        this.database.beginTransaction();
        try {
            this.insertAdapter.insert(record);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    public void updateRecord(PlayerRecord record) {
        this.database.beginTransaction();
        try {
            // handle returns the number of rows changed, which is discarded here, so an update
            // matching no row passes silently.
            this.updateAdapter.handle(record);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    public PlayerRecord queryRecord(String videoId, String puid) {
        // The 2 is the number of arguments the pooled statement must hold, matching the two
        // placeholders.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM record_video WHERE video_id = ? AND puid = ?", 2);
        // Binding null gives "= NULL", which matches no row, so a null videoId or puid always
        // leads to a null result.
        if (videoId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, videoId);
        }
        if (puid == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, puid);
        }
        Cursor _cursor = this.database.query(_statement);
        try {
            // Each column index is looked up before any row is read, so a missing column throws at
            // once.
            int _cursorIndexOfVideoId = _cursor.getColumnIndexOrThrow("video_id");
            int _cursorIndexOfExtId = _cursor.getColumnIndexOrThrow("ext_id");
            int _cursorIndexOfPuid = _cursor.getColumnIndexOrThrow("puid");
            int _cursorIndexOfVideoName = _cursor.getColumnIndexOrThrow("video_name");
            int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
            int _cursorIndexOfPlayingTime = _cursor.getColumnIndexOrThrow("playing_time");
            int _cursorIndexOfInsertTime = _cursor.getColumnIndexOrThrow("insert_time");
            int _cursorIndexOfExtract = _cursor.getColumnIndexOrThrow("extract");
            PlayerRecord _result = null;
            // Only the first row is read; with no rows the method returns null. Rows sharing
            // videoId and puid but differing in ext_id come back in no defined order, since the
            // query has no ORDER BY.
            if (_cursor.moveToFirst()) {
                _result = new PlayerRecord();
                _result.setVideoId(_cursor.getString(_cursorIndexOfVideoId));
                _result.setExtId(_cursor.getString(_cursorIndexOfExtId));
                _result.setPuid(_cursor.getString(_cursorIndexOfPuid));
                _result.setVideoName(_cursor.getString(_cursorIndexOfVideoName));
                _result.setDuration(_cursor.getLong(_cursorIndexOfDuration));
                _result.setPlayingTime(_cursor.getLong(_cursorIndexOfPlayingTime));
                _result.setInsertTime(_cursor.getLong(_cursorIndexOfInsertTime));
                _result.setExtract(_cursor.getString(_cursorIndexOfExtract));
            }
            return _result;
        } finally {
            // Runs even when reading throws; after release the statement goes back to
            // RoomSQLiteQuery's pool and must not be used again.
            _cursor.close();
            _statement.release();
        }
    }
}
