/*
 * Maps mission read marks between TaskRedCount objects and the task_red_count table of
 * TaskRedCountDatabase. Writes and the lookup of one mark run on the calling thread. query instead
 * hands queryNow to a private single-thread executor and posts the list into a fresh LiveData.
 * Account and mission ids pass through nonNull before every write, lookup and delete, so a null id
 * is stored and matched as an empty string.
 */
package com.elnoren.mobile.course.persistence.db;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Reads and writes the read marks of missions. insert() replaces the mark of the same account and
 * mission. findRedCount() is a blocking read; query() loads off the main thread into a LiveData.
 */
public class TaskRedCountDao {
    static final String TABLE = "task_red_count";

    private final TaskRedCountDatabase database;
    /**
     * One worker thread, so background queries run one at a time in the order they were called.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();

    TaskRedCountDao(TaskRedCountDatabase database) {
        this.database = database;
    }

    public void insert(TaskRedCount count) {
        if (count == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("puid", nonNull(count.getPuid()));
        values.put("aid", nonNull(count.getAid()));
        values.put("courseId", count.getCourseId());
        values.put("classId", count.getClassId());
        values.put("read", count.getRead());
        values.put("startTime", count.getStartTime());
        // CONFLICT_REPLACE removes any row with the same puid and aid before inserting, so a
        // replaced mark gets a new id. insertWithOnConflict returns -1 on failure, which leaves
        // the object's id untouched.
        long id = database.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (id > 0) {
            count.setId(id);
        }
    }

    /** The mark of this account for the mission, or null. */
    public TaskRedCount findRedCount(String puid, String aid) {
        Cursor c = database.getReadableDatabase().query(TABLE, null, "puid = ? AND aid = ?",
                new String[]{nonNull(puid), nonNull(aid)}, null, null, null, "1");
        try {
            return c.moveToFirst() ? read(c) : null;
        } finally {
            c.close();
        }
    }

    /** All marks of the account, loaded in the background. */
    public LiveData<List<TaskRedCount>> query(final String puid) {
        final MutableLiveData<List<TaskRedCount>> data = new MutableLiveData<>();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // postValue hands the list to the main thread, so observers never run the blocking
                // read themselves.
                data.postValue(queryNow(puid));
            }
        });
        return data;
    }

    public List<TaskRedCount> queryNow(String puid) {
        List<TaskRedCount> list = new ArrayList<>();
        Cursor c = database.getReadableDatabase().query(TABLE, null, "puid = ?", new String[]{nonNull(puid)},
                null, null, "startTime DESC");
        try {
            while (c.moveToNext()) {
                list.add(read(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public int delete(String puid, String aid) {
        return database.getWritableDatabase().delete(TABLE, "puid = ? AND aid = ?", new String[]{nonNull(puid), nonNull(aid)});
    }

    private static TaskRedCount read(Cursor c) {
        TaskRedCount t = new TaskRedCount();
        // getColumnIndexOrThrow throws if the table lacks a column, instead of reading index -1.
        t.setId(c.getLong(c.getColumnIndexOrThrow("id")));
        t.setPuid(c.getString(c.getColumnIndexOrThrow("puid")));
        t.setAid(c.getString(c.getColumnIndexOrThrow("aid")));
        t.setCourseId(c.getString(c.getColumnIndexOrThrow("courseId")));
        t.setClassId(c.getString(c.getColumnIndexOrThrow("classId")));
        t.setRead(c.getInt(c.getColumnIndexOrThrow("read")));
        t.setStartTime(c.getLong(c.getColumnIndexOrThrow("startTime")));
        return t;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
