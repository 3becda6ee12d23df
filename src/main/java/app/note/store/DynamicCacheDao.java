/*
 * Caches content strings page by page in the dynamic_cache table, keyed by a dynamic type, an
 * optional group id, an optional puids value and a page number. Writes go through saveCache, which
 * first deletes the matching page with deleteByPage and then inserts a fresh row, so a later
 * getContent finds the newest content for that key. An empty or null group id or puids drops that
 * column from the filter rather than matching an empty value. One shared instance is handed out by
 * getInstance.
 */
package app.note.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import app.base.AbstractRowMapper;
import app.base.RowMapper;
import app.cache2.BaseDao4;

import com.elnoren.mobile.note.bean.DynamicCache;

import java.util.ArrayList;
import java.util.List;

public class DynamicCacheDao extends BaseDao4 {
    public static DynamicCacheDao instance;
    public Context context;

    public DynamicCacheDao(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Lazily creates the shared instance from the application context, so it does not hold on to
     * an Activity. Later calls return the same object whatever context they pass, and
     * synchronization stops two threads from both creating one.
     */
    public synchronized static DynamicCacheDao getInstance(Context context) {
        if (instance == null) {
            instance = new DynamicCacheDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the cache_content of the first matching row, or null when none matches. Example:
     * type 3, empty groupId, puids "x" and page 1 build "dynamic_type=?  and puids=?  and page=?"
     * with args ["3", "x", "1"].
     */
    public String getContent(int dynamicType, String groupId, String puids, int page) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        StringBuilder whereBuilder = new StringBuilder();
        List<String> argList = new ArrayList<String>();
        whereBuilder.append("dynamic_type").append("=? ");
        argList.add(dynamicType + "");
        if (!TextUtils.isEmpty(groupId)) {
            whereBuilder.append(" and ").append("group_id").append("=? ");
            argList.add(groupId);
        }
        if (!TextUtils.isEmpty(puids)) {
            whereBuilder.append(" and ").append("puids").append("=? ");
            argList.add(puids);
        }
        whereBuilder.append(" and ").append("page").append("=?");
        argList.add(page + "");
        Cursor cursor = db.query("dynamic_cache", null, whereBuilder.toString(), argList.toArray(new String[argList.size()]), null, null, null);
        // Rows are turned into DynamicCache objects by cacheMapper, and only the first one is
        // used.
        List<DynamicCache> caches = query(cursor, cacheMapper);
        if (!caches.isEmpty())
            return caches.get(0).getCacheContent();
        return null;
    }

    /**
     * Deletes every page of the given type, group and puids combination. With an empty groupId or
     * puids that column is not filtered, so rows with any value in that column are removed too.
     */
    public void deleteByType(int dynamicType, String groupId, String puids) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        StringBuilder whereBuilder = new StringBuilder();
        List<String> argList = new ArrayList<String>();
        whereBuilder.append("dynamic_type").append("=?");
        argList.add(dynamicType + "");
        if (!TextUtils.isEmpty(groupId)) {
            whereBuilder.append(" and ").append("group_id").append("=?");
            argList.add(groupId);
        }
        if (!TextUtils.isEmpty(puids)) {
            whereBuilder.append(" and ").append("puids").append("=?");
            argList.add(puids);
        }
        db.delete("dynamic_cache", whereBuilder.toString(), argList.toArray(new String[argList.size()]));
    }

    /**
     * Uses the same filter as deleteByType plus the page, so only one page of the combination is
     * removed.
     */
    public void deleteByPage(int dynamicType, String groupId, String puids, int page) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        StringBuilder whereBuilder = new StringBuilder();
        List<String> argList = new ArrayList<String>();
        whereBuilder.append("dynamic_type").append("=?");
        argList.add(dynamicType + "");
        if (!TextUtils.isEmpty(groupId)) {
            whereBuilder.append(" and ").append("group_id").append("=?");
            argList.add(groupId);
        }
        if (!TextUtils.isEmpty(puids)) {
            whereBuilder.append(" and ").append("puids").append("=?");
            argList.add(puids);
        }
        whereBuilder.append(" and ").append("page").append("=?");
        argList.add(page + "");
        db.delete("dynamic_cache", whereBuilder.toString(), argList.toArray(new String[argList.size()]));
    }

    /**
     * Empties the whole table for all types and groups, and always returns true.
     */
    public boolean clearAll() {
        synchronized (this) {
            dbHelper.getWritableDb().delete("dynamic_cache", null, null);
            return true;
        }
    }

    private ContentValues toContentValues(DynamicCache cache) {
        ContentValues values = new ContentValues();
        values.put("dynamic_type", cache.getDynamicType());
        values.put("group_id", cache.getGroupId());
        values.put("page", cache.getPage());
        values.put("puids", cache.getPuids());
        values.put("cache_content", cache.getCacheContent());
        return values;
    }

    /**
     * Replaces the stored content for one page. The old row is deleted before the insert so that
     * getContent does not meet several rows for the same key.
     */
    public void saveCache(int dynamicType, String groupId, int page, String puids, String cacheContent) {
        deleteByPage(dynamicType, groupId, puids, page);
        DynamicCache cache = new DynamicCache();
        cache.setDynamicType(dynamicType);
        cache.setGroupId(groupId);
        cache.setPage(page);
        cache.setPuids(puids);
        cache.setCacheContent(cacheContent);
        insertCache(cache);
    }

    public boolean insertCache(DynamicCache cache) {
        long row = dbHelper.getWritableDb().insert("dynamic_cache", null, toContentValues(cache));
        // insert returns the new row id, or -1 on failure, so true means the row was stored.
        return row > 0l;
    }


    /**
     * Reads each column by name from the cursor's current row. The column names match the ones
     * written by toContentValues, so a saved cache reads back field for field.
     */
    public static final RowMapper<DynamicCache> cacheMapper = new AbstractRowMapper<DynamicCache>() {
        public DynamicCache mapRow(Cursor cursor) throws SQLiteException {
            DynamicCache cache = new DynamicCache();
            cache.setDynamicType(getInt(cursor, "dynamic_type"));
            cache.setGroupId(getString(cursor, "group_id"));
            cache.setPage(getInt(cursor, "page"));
            cache.setPuids(getString(cursor, "puids"));
            cache.setCacheContent(getString(cursor, "cache_content"));
            return cache;
        }
    };

}
