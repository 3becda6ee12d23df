/*
 * Implements ScheduleInfoDao directly against a RoomDatabase. The constructor builds one insertion
 * adapter, one update adapter and one shared delete statement. Each write runs inside a
 * transaction that commits only when setTransactionSuccessful is reached, so an exception leaves
 * the table unchanged. Each column is bound as NULL or as a string.
 */
package app.schedule.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.elnoren.mobile.courseschedule.bean.ScheduleInfo;

public class ScheduleInfoDaoImpl implements ScheduleInfoDao {
    public final RoomDatabase database;
    public final EntityInsertionAdapter insertionAdapter;
    public final EntityDeletionOrUpdateAdapter updateAdapter;
    public final SharedSQLiteStatement deleteStatement;

    public ScheduleInfoDaoImpl(RoomDatabase database) {
        this.database = database;

        // INSERT OR REPLACE deletes any row with a clashing key and writes the new one, matching
        // the REPLACE strategy declared on the interface.
        this.insertionAdapter = new EntityInsertionAdapter<ScheduleInfo>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `schedule_info`(`puid`,`curriculum`,`curriculumCode`,`lessonCode`,`currentWeek`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ScheduleInfo value) {
                // Placeholders 1 to 5 follow the column list in createQuery. A null getter value
                // binds SQL NULL instead of going through bindString.
                if (value.getPuid() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getPuid());
                }

                if (value.getCurriculum() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getCurriculum());
                }

                if (value.getCurriculumCode() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getCurriculumCode());
                }

                if (value.getLessonCode() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getLessonCode());
                }

                if (value.getCurrentWeek() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getCurrentWeek());
                }
            }
        };
        // Binds puid twice: placeholders 1 to 5 set every column and placeholder 6 locates the
        // row, so the row is found by the puid held in the object. OR ABORT stops the statement on
        // a constraint violation.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<ScheduleInfo>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `schedule_info` SET `puid` = ?,`curriculum` = ?,`curriculumCode` = ?,`lessonCode` = ?,`currentWeek` = ? WHERE `puid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ScheduleInfo value) {
                if (value.getPuid() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getPuid());
                }

                if (value.getCurriculum() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getCurriculum());
                }

                if (value.getCurriculumCode() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getCurriculumCode());
                }

                if (value.getLessonCode() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getLessonCode());
                }

                if (value.getCurrentWeek() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getCurrentWeek());
                }

                if (value.getPuid() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getPuid());
                }
            }
        };
        // Compiled once; deleteByPuid borrows it per call through acquire and release.
        this.deleteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "delete from schedule_info where puid = ?";
            }
        };
    }

    @Override
    public long insert(ScheduleInfo scheduleInfo) {
        // Returns the SQLite row id of the written row. On an exception, endTransaction rolls back
        // before the exception propagates.
        database.beginTransaction();
        long id = 0;
        try {
            id = insertionAdapter.insertAndReturnId(scheduleInfo);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return id;
    }

    @Override
    public int update(ScheduleInfo scheduleInfo) {
        int total = 0;
        database.beginTransaction();
        try {
            // handle returns the number of changed rows, which is 0 when no row has this puid.
            total += updateAdapter.handle(scheduleInfo);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return total;
    }

    @Override
    public int deleteByPuid(String puid) {
        // Acquired before the transaction and released in finally after endTransaction, so the
        // shared statement is reusable again even when execution fails.
        SupportSQLiteStatement stmt = deleteStatement.acquire();
        database.beginTransaction();
        int updated = 0;
        try {
            // A null puid binds NULL. Since NULL = NULL is not true in SQL, no row is deleted and
            // 0 is returned.
            if (puid == null) {
                stmt.bindNull(1);
            } else {
                stmt.bindString(1, puid);
            }
            updated = stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteStatement.release(stmt);
        }
        return updated;
    }

    @Override
    public ScheduleInfo queryByPuid(String puid) {
        final String sql = "select * from schedule_info where puid = ?";
        // Borrows a pooled query with one argument slot; it is released in finally after the
        // cursor is closed.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 1);
        if (puid == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, puid);
        }

        Cursor cursor = database.query(query);
        try {
            // Columns are looked up by name, so the result does not depend on the column order of
            // select *; a missing column throws.
            int puidColumn = cursor.getColumnIndexOrThrow("puid");
            int curriculumColumn = cursor.getColumnIndexOrThrow("curriculum");
            int curriculumCodeColumn = cursor.getColumnIndexOrThrow("curriculumCode");
            int lessonCodeColumn = cursor.getColumnIndexOrThrow("lessonCode");
            int currentWeekColumn = cursor.getColumnIndexOrThrow("currentWeek");
            ScheduleInfo scheduleInfo = null;
            // Only the first matching row is read. With no match the method returns null rather
            // than an empty object.
            if (cursor.moveToFirst()) {
                scheduleInfo = new ScheduleInfo();
                scheduleInfo.setPuid(cursor.getString(puidColumn));
                scheduleInfo.setCurriculum(cursor.getString(curriculumColumn));
                scheduleInfo.setCurriculumCode(cursor.getString(curriculumCodeColumn));
                scheduleInfo.setLessonCode(cursor.getString(lessonCodeColumn));
                scheduleInfo.setCurrentWeek(cursor.getString(currentWeekColumn));
            }
            return scheduleInfo;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
