package app.video.upload.course.persistence.db.dao;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.course.persistence.db.ClazzCache;
import com.elnoren.mobile.course.persistence.db.ClazzCacheDatabase;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Reads and writes the cached classes. insert() replaces the row of the same account and class.
 * findClazzCache() is a blocking read; getClazzCache() loads off the main thread into a LiveData.
 */
public class ClazzCacheDao {
    public static final String TABLE = "clazz_cache";

    private final ClazzCacheDatabase database;
    private final Executor executor = Executors.newSingleThreadExecutor();

    public ClazzCacheDao(ClazzCacheDatabase database) {
        this.database = database;
    }

    public void insert(ClazzCache cache) {
        if (cache == null) {
            return;
        }
        long id = database.getWritableDatabase().insertWithOnConflict(TABLE, null, toValues(cache), SQLiteDatabase.CONFLICT_REPLACE);
        if (id > 0) {
            cache.setId(id);
        }
    }

    public void insertAll(List<ClazzCache> caches) {
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ClazzCache cache : caches) {
                insert(cache);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The class of this account, or null. */
    public ClazzCache findClazzCache(String puid, String classId) {
        Cursor c = database.getReadableDatabase().query(TABLE, null, "puid = ? AND classId = ?",
                new String[]{nonNull(puid), nonNull(classId)}, null, null, null, "1");
        try {
            return c.moveToFirst() ? read(c) : null;
        } finally {
            c.close();
        }
    }

    /** The class of this account (null if none), loaded in the background. */
    public LiveData<ClazzCache> getClazzCache(final String puid, final String classId) {
        final MutableLiveData<ClazzCache> data = new MutableLiveData<>();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                data.postValue(findClazzCache(puid, classId));
            }
        });
        return data;
    }

    private static ContentValues toValues(ClazzCache cache) {
        ContentValues values = new ContentValues();
        values.put("puid", nonNull(cache.getPuid()));
        values.put("classId", nonNull(cache.getClassId()));
        values.put("clazzName", cache.getClazzName());
        values.put("chatid", cache.getChatid());
        values.put("bbsid", cache.getBbsid());
        values.put("personid", cache.getPersonid());
        values.put("courseId", cache.getCourseId());
        values.put("courseName", cache.getCourseName());
        values.put("imgUrl", cache.getImgUrl());
        values.put("isMirror", cache.getIsMirror());
        values.put("teacherfactor", cache.getTeacherfactor());
        values.put("fid", cache.getFid());
        values.put("role", cache.getRole());
        values.put("updateTime", cache.getUpdateTime());
        return values;
    }

    private static ClazzCache read(Cursor c) {
        ClazzCache cache = new ClazzCache();
        cache.setId(c.getLong(c.getColumnIndexOrThrow("id")));
        cache.setPuid(c.getString(c.getColumnIndexOrThrow("puid")));
        cache.setClassId(c.getString(c.getColumnIndexOrThrow("classId")));
        cache.setClazzName(c.getString(c.getColumnIndexOrThrow("clazzName")));
        cache.setChatid(c.getString(c.getColumnIndexOrThrow("chatid")));
        cache.setBbsid(c.getString(c.getColumnIndexOrThrow("bbsid")));
        cache.setPersonid(c.getString(c.getColumnIndexOrThrow("personid")));
        cache.setCourseId(c.getString(c.getColumnIndexOrThrow("courseId")));
        cache.setCourseName(c.getString(c.getColumnIndexOrThrow("courseName")));
        cache.setImgUrl(c.getString(c.getColumnIndexOrThrow("imgUrl")));
        cache.setIsMirror(c.getInt(c.getColumnIndexOrThrow("isMirror")));
        cache.setTeacherfactor(c.getString(c.getColumnIndexOrThrow("teacherfactor")));
        cache.setFid(c.getString(c.getColumnIndexOrThrow("fid")));
        cache.setRole(c.getInt(c.getColumnIndexOrThrow("role")));
        cache.setUpdateTime(c.getLong(c.getColumnIndexOrThrow("updateTime")));
        return cache;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
