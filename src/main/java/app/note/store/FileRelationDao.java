/*
 * Stores and looks up FileRelation beans in the file_relation table, one row per relation with
 * url, local_path, object_id, object_id2 and file_type columns. toContentValues and
 * fileRelationMapper are the two directions of one column mapping, so a bean written by any insert
 * or update method reads back through the finders with the same fields. Rows can be found or
 * updated by url, by local path or by either object id column, and save combines the local-path
 * update with an insert. getInstance hands out one shared instance.
 */
package app.note.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import app.base.AbstractRowMapper;
import app.base.RowMapper;
import app.cache2.BaseCacheDao;

import com.elnoren.mobile.note.bean.FileRelation;

public class FileRelationDao extends BaseCacheDao {
    /**
     * Set on the first getInstance call and returned on every later one.
     */
    public static FileRelationDao instance;

    public FileRelationDao(Context context) {
        super(context);
    }

    /**
     * Synchronized so that two threads making the first call at once build only one instance. The
     * application context is kept rather than the caller's, so the long-lived instance does not
     * hold a short-lived context.
     */
    public static synchronized FileRelationDao getInstance(Context context) {
        if (instance == null) {
            instance = new FileRelationDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The bean's crc goes into object_id, its objectid into object_id2 and its suffix into
     * file_type. The mapper below reads them back the same way, so the two must change together.
     */
    private ContentValues toContentValues(FileRelation relation) {
        ContentValues values = new ContentValues();
        values.put("url", relation.getUrl());
        values.put("local_path", relation.getLocalPath());
        values.put("object_id", relation.getCrc());
        values.put("object_id2", relation.getObjectid());
        values.put("file_type", relation.getSuffix());
        return values;
    }

    public static final RowMapper<FileRelation> fileRelationMapper = new AbstractRowMapper<FileRelation>() {
        @Override
        public FileRelation mapRow(Cursor cursor) throws SQLiteException {
            FileRelation relation = new FileRelation();
            relation.setUrl(getString(cursor, "url"));
            relation.setLocalPath(getString(cursor, "local_path"));
            relation.setCrc(getString(cursor, "object_id"));
            relation.setObjectid(getString(cursor, "object_id2"));
            relation.setSuffix(getString(cursor, "file_type"));
            return relation;
        }
    };

    /**
     * Matches object_id, which holds the bean's crc value, and maps the cursor with
     * fileRelationMapper.
     */
    public FileRelation findByObjectId(String objectId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] selArgs = {objectId};
        Cursor cursor = db.query("file_relation", null, "object_id=?", selArgs, null,
                null, null);
        return get(cursor, fileRelationMapper);
    }

    /**
     * Same lookup as findByObjectId, but on object_id2, which holds the bean's objectid.
     */
    public FileRelation findByObjectId2(String objectId2) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] selArgs = {objectId2};
        Cursor cursor = db.query("file_relation", null, "object_id2=?", selArgs, null,
                null, null);
        return get(cursor, fileRelationMapper);
    }

    public FileRelation findByUrl(String url) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] selArgs = {url};
        Cursor cursor = db.query("file_relation", null, "url=?", selArgs, null,
                null, null);
        return get(cursor, fileRelationMapper);
    }

    /**
     * Returns true when at least one row with this local path was removed, so one call clears a
     * path that is stored more than once.
     */
    public boolean deleteByLocalPath(String local_path) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String whereClause = "local_path=?";
        String[] selArgs = new String[]{local_path};
        int affectRow = db.delete("file_relation", whereClause, selArgs);
        return affectRow > 0;
    }

    /**
     * Every column is rewritten from the bean, the url included. False means no row had that url,
     * and nothing is inserted in that case.
     */
    public boolean updateByUrl(FileRelation relation) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = toContentValues(relation);
        String whereClause = "url=?";
        String[] whereArgs = new String[]{relation.getUrl()};
        int affectedRow = db.update("file_relation", values, whereClause, whereArgs);
        return affectedRow > 0;
    }

    public FileRelation findByLocalPath(String localPath) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] selArgs = {localPath};
        Cursor cursor = db.query("file_relation", null, "local_path=?", selArgs, null,
                null, null);
        return get(cursor, fileRelationMapper);
    }

    public boolean updateByLocalPath(FileRelation relation) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = toContentValues(relation);
        String whereClause = "local_path=?";
        String[] whereArgs = new String[]{relation.getLocalPath()};
        int affectedRow = db.update("file_relation", values, whereClause, whereArgs);
        return affectedRow > 0;
    }

    /**
     * The where value is the bean's crc, because that is what object_id holds.
     */
    public boolean updateByObjectId(FileRelation fileRelation) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = toContentValues(fileRelation);
        String whereClause = "object_id=?";
        String[] whereArgs = new String[]{fileRelation.getCrc()};
        int affectedRow = db.update("file_relation", values, whereClause, whereArgs);
        return affectedRow > 0;
    }

    public boolean updateByObjectId2(FileRelation fileRelation) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = toContentValues(fileRelation);
        String whereClause = "object_id2=?";
        String[] whereArgs = new String[]{fileRelation.getObjectid()};
        int affectedRow = db.update("file_relation", values, whereClause, whereArgs);
        return affectedRow > 0;
    }

    /**
     * SQLiteDatabase.insert returns the new row id, or -1 on error, so any positive id counts as
     * success. No uniqueness is checked here, so inserting a url or path that is already stored
     * adds a second row.
     */
    public boolean insertRelation(FileRelation relation) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = toContentValues(relation);
        return db.insert("file_relation", null, values) > 0;
    }



    /**
     * Alias of findByLocalPath.
     */
    public FileRelation getByPath(String localPath) {
        return findByLocalPath(localPath);
    }

    /** Rewrites the row of the relation's local path, or adds one when there is none. */
    public boolean save(FileRelation relation) {
        // The insert runs only when the update changed no row, because || stops at the first true.
        // An update that matches several rows rewrites all of them.
        return updateByLocalPath(relation) || insertRelation(relation);
    }
}
