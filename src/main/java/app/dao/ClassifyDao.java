/*
 * Stores and reads catalog entries, which are Classify objects holding a uuid and a name, through
 * the injected ContentResolver against the catalog URIs kept on CloudManager. Reads get a Cursor
 * and pass it, with the shared mapper, to the BaseDao helpers get, query, queryForString and
 * exist. Writes build ContentValues and report success as a boolean. The mapper reads columns by
 * position, so each query that uses it lists uuid before name in its projection.
 */
package app.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.elnoren.document.Classify;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import app.common.api.ClassifyRepository;
import app.cache2.BaseDao;
import app.base.RowMapper;
import app.misavio.AppConstants;

public class ClassifyDao extends BaseDao implements ClassifyRepository {

    @Inject
    public ContentResolver contentResolver;

    @Override
    public boolean delete(String uuid) {
        // True only when the provider reports at least one deleted row for the catalog whose uuid
        // is appended as the last path segment.
        return contentResolver.delete(Uri.withAppendedPath(CloudManager.CATALOG_URI, uuid), null, null)>0;
    }

    @Override
    public Classify get(String uuid) {
        Cursor cursor = contentResolver.query(CloudManager.CATALOGS_URI, new String[] { "uuid", "name" },
                "uuid=?", new String[] { uuid }, null);
        // A null cursor makes the method return null without calling the BaseDao helper.
        if (cursor != null && mapper != null) {
            return get(cursor, mapper);
        }
        return null;
    }

    @Override
    public List<Classify> getCatalogs() {
        Cursor cursor = contentResolver.query(CloudManager.CATALOGS_URI, new String[] { "uuid", "name" },
                null, null, "insertTime");
        // A null cursor gives an empty, modifiable list rather than null, so callers can iterate
        // without a check.
        if (cursor != null && mapper != null) {
            return query(cursor, mapper);
        } else {
            return new ArrayList<Classify>();
        }
    }

    @Override
    public String getUUID(String name) {
        Cursor cursor = contentResolver.query(CloudManager.CATALOG_UUID_URI, new String[] { "uuid" },
                "name=?", new String[] { name }, null);
        if (cursor != null) {
            return queryForString(cursor);
        }
        return null;
    }

    @Override
    public boolean insert(Classify classify) {
        ContentValues values = new ContentValues();
        // Any uuid the caller set is replaced by a fresh random one, so after the call the passed
        // object carries the id that was stored.
        classify.uuid = java.util.UUID.randomUUID().toString();
        values.put("name", classify.name);
        values.put("uuid", classify.uuid);
        // insertTime and updateTime share one millisecond value, so a new row starts out with both
        // times equal.
        long time = System.currentTimeMillis();
        values.put("insertTime", time);
        values.put("updateTime", time);
        try {
            // Only IllegalArgumentException from the resolver is turned into false; any other
            // exception reaches the caller.
            contentResolver.insert(CloudManager.CATALOGS_URI, values);
            return true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean insertIfNotExist(Classify classify) {
        // Check then insert is not atomic; the result of insert is returned.
        if (!isExist(classify.name)) {
            return insert(classify);
        } else {
            return false;
        }
    }

    @Override
    public boolean isExist(String name) {
        // Only _id is fetched because the cursor is used just to test whether a row with that name
        // exists.
        Cursor cursor = contentResolver.query(CloudManager.CATALOGS_URI, new String[] { "_id" },
                "name=?", new String[] { name }, null);
        if (cursor != null) {
            return exist(cursor);
        }
        return false;
    }

    @Override
    public boolean update(String oldName, String newName) {
        ContentValues values = new ContentValues();
        values.put("name", newName);
        try {
            // True when at least one row changed; an SQLiteException is reported as false instead
            // of being thrown.
            return contentResolver.update(CloudManager.CATALOGS_URI, values, "uuid=?", new String[] { oldName }) > 0;
        } catch (SQLiteException e) {
            return false;
        }
    }

    @Override
    public List<Classify> getCatalogs(int type) {
        Cursor cursor = contentResolver.query(AppConstants.downloadUri, new String[] { "uuid", "name", "type" },
                "type=?", new String[] { type+"" }, "insertTime");
        return query(cursor, mapper);
    }

    @Override
    public String getUUID(String name, int type) {
        return null;
    }

    @Override
    public boolean isExist(Classify classify) {
        return false;
    }

    /**
     * Every mapper-based read in this class uses this one instance. Column 0 becomes uuid and
     * column 1 becomes name, so it depends on projection order, not on column names.
     */
    public static final RowMapper<Classify> mapper = new RowMapper<Classify>() {
        @Override
        public Classify mapRow(Cursor cursor) throws SQLiteException {
            Classify catalog = new Classify();
            catalog.uuid = cursor.getString(0);
            catalog.name = cursor.getString(1);
            return catalog;
        }
    };
}
