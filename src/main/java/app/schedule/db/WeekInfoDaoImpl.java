/*
 * Implements WeekInfoDao on a RoomDatabase. The insertion adapter, the update adapter and two
 * shared delete statements are built once in the constructor. Writes run inside a transaction that
 * commits only after setTransactionSuccessful. Queries read the cursor by column name and release
 * their pooled query in finally. Rows are addressed by puid alone or by puid and week together.
 */
package app.schedule.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.elnoren.mobile.courseschedule.bean.WeekInfo;

import java.util.ArrayList;
import java.util.List;

public class WeekInfoDaoImpl implements WeekInfoDao {
    public final RoomDatabase database;
    public final EntityInsertionAdapter insertionAdapter;
    public final EntityDeletionOrUpdateAdapter updateAdapter;
    public final SharedSQLiteStatement deleteByPuidStatement;
    public final SharedSQLiteStatement deleteByPuidAndWeekStatement;

    public WeekInfoDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        // INSERT OR REPLACE with placeholders 1 to 3 in the order puid, week, lesson; a clashing
        // row is replaced, not kept.
        this.insertionAdapter = new EntityInsertionAdapter<WeekInfo>(roomDatabase) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `week_info`(`puid`,`week`,`lesson`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, WeekInfo value) {
                if (value.getPuid() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getPuid());
                }

                if (value.getWeek() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getWeek());
                }

                if (value.getLesson() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getLesson());
                }
            }
        };
        // Placeholders 1 to 3 set the new values, and 4 and 5 repeat puid and week to locate the
        // row. The row is therefore found by the object's own puid and week, and only lesson
        // effectively changes.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<WeekInfo>(roomDatabase) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `week_info` SET `puid` = ?,`week` = ?,`lesson` = ? WHERE `puid` = ? AND `week` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, WeekInfo value) {
                if (value.getPuid() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getPuid());
                }

                if (value.getWeek() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getWeek());
                }

                if (value.getLesson() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getLesson());
                }

                if (value.getPuid() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getPuid());
                }

                if (value.getWeek() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getWeek());
                }
            }
        };
        // Both delete statements are created once and lent out per call through acquire and
        // release.
        this.deleteByPuidAndWeekStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "delete from week_info where puid = ? and week = ?";
            }
        };
        this.deleteByPuidStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "delete from week_info where puid = ?";
            }
        };
    }

    @Override
    public void insertAll(List<WeekInfo> infoList) {
        database.beginTransaction();
        try {
            // Writes every list element inside one transaction, so a failure on any element leaves
            // none of the list inserted.
            insertionAdapter.insert(infoList);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int deleteByPuidAndWeek(String puid, String week) {
        SupportSQLiteStatement statement = deleteByPuidAndWeekStatement.acquire();
        database.beginTransaction();
        int updated = 0;
        try {
            // Null arguments bind NULL. A NULL compared with = matches nothing, so such a call
            // deletes 0 rows.
            if (puid == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, puid);
            }

            if (week == null) {
                statement.bindNull(2);
            } else {
                statement.bindString(2, week);
            }

            // Returns the number of deleted rows: for example, 1 for an existing puid and week,
            // and 0 when none matches.
            updated = statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteByPuidAndWeekStatement.release(statement);
        }

        return updated;
    }

    @Override
    public int update(WeekInfo weekInfo) {
        int updated = 0;
        database.beginTransaction();
        try {
            // handle returns the number of changed rows. 0 means no row with this puid and week
            // exists, and nothing is inserted in its place.
            updated += updateAdapter.handle(weekInfo);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return updated;
    }

    @Override
    public int deleteByPuid(String puid) {
        SupportSQLiteStatement statement = deleteByPuidStatement.acquire();
        database.beginTransaction();
        int updated = 0;
        try {
            if (puid == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, puid);
            }

            updated = statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            // Released after endTransaction in finally, so the shared statement can be reused even
            // after an error.
            database.endTransaction();
            deleteByPuidStatement.release(statement);
        }
        return updated;
    }

    @Override
    public List<WeekInfo> queryByPuid(String puid) {
        final String sql = "select * from week_info where puid = ?";
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 1);
        if (puid == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, puid);
        }

        Cursor cursor = database.query(query);
        try {
            final int puidColumnIndex = cursor.getColumnIndexOrThrow("puid");
            final int weekColumnIndex = cursor.getColumnIndexOrThrow("week");
            final int lessonColumnIndex = cursor.getColumnIndexOrThrow("lesson");
            // Sized from the cursor's row count. Rows come in the order SQLite returns them, since
            // the query has no ORDER BY.
            final List<WeekInfo> result = new ArrayList<>(cursor.getCount());
            // The cursor starts before the first row, so an empty result yields an empty list,
            // never null.
            while (cursor.moveToNext()) {
                final WeekInfo item = new WeekInfo();
                item.setPuid(cursor.getString(puidColumnIndex));
                item.setWeek(cursor.getString(weekColumnIndex));
                item.setLesson(cursor.getString(lessonColumnIndex));
                result.add(item);
            }
            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public WeekInfo queryByPuidAndWeek(String puid, String week) {
        final String sql = "select * from week_info where puid = ? and week = ?";
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 2);
        if (puid == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, puid);
        }

        if (week == null) {
            query.bindNull(2);
        } else {
            query.bindString(2, week);
        }

        Cursor cursor = database.query(query);
        try {
            WeekInfo result = null;
            int puidColumn = cursor.getColumnIndexOrThrow("puid");
            int weekColumn = cursor.getColumnIndexOrThrow("week");
            int lessonColumn = cursor.getColumnIndexOrThrow("lesson");
            // Reads only the first row and returns null when puid and week match nothing.
            if (cursor.moveToFirst()) {
                result = new WeekInfo();
                result.setPuid(cursor.getString(puidColumn));
                result.setWeek(cursor.getString(weekColumn));
                result.setLesson(cursor.getString(lessonColumn));
            }
            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
