/*
 * Caches per-user course resources in the SQLite table tb_res_course, converting each row to and
 * from a Resource through rowMapper and toContentValues. A row is identified by owner, catalog id,
 * key and person id. The person id is filled in from the cpi of the resource's contents on single
 * insert, update and bulk replace. The sn column drives ordering: pinning a row gives it an sn one
 * below the smallest pinned sn, so it sorts ahead of them in ascending order. getInstance shares
 * one instance, and its constructor sets up the table before any query runs.
 */
package app.resource.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;

import app.base.AbstractRowMapper;
import app.base.db.DbUtils;
import app.base.RowMapper;
import app.cache2.BaseDao;
import app.net.http2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

public class CourseResourceCache extends BaseDao {
    /**
     * Reads the row at the cursor's current position into a new Resource. The column names,
     * including top_sign and personid, must match those written by toContentValues.
     */
    public static final RowMapper<Resource> rowMapper = new AbstractRowMapper<Resource>() {
        @Override
        public Resource mapRow(Cursor c) throws SQLiteException {
            Resource res = new Resource();
            res.setOwner(getString(c, "user_id"));
            res.setCataid(getString(c, "cata_id"));
            res.setKey(getString(c, "key"));
            res.setContent(getString(c, "content"));
            res.setOrder(getInt(c, "sn"));
            res.setCfid(getLong(c, "cfid"));
            res.setTopsign(getInt(c, "top_sign"));
            res.setPersonId(getString(c, "personid"));
            return res;
        }
    };
    /**
     * Set lazily by getInstance and reused for every later call.
     */
    public static CourseResourceCache instance;
    public String ownerClause = "user_id = ? ";
    /**
     * Placeholder order is owner, catalog id, key, person id, and every caller binds its arguments
     * in that order.
     */
    public String fullKeyClause = "user_id = ? AND cata_id = ? AND key = ? AND personid = ? ";
    public String cataKeyClause = "user_id = ? AND cata_id = ? AND key = ? ";
    /**
     * The single-row lookups below use this with a fixed catalog id as the second argument.
     */
    public String keyClause = "user_id = ? AND cata_id = ? AND key = ? ";
    /**
     * Placeholders are the owner, then the top sign as text: "1" for pinned rows and "0" for the
     * rest.
     */
    public String topSignClause = "user_id = ? AND top_sign = ? ";

    /**
     * Builds the instance from the application context, so the shared object holds that context
     * rather than the caller's.
     */
    public static CourseResourceCache getInstance(Context context) {
        if (instance == null) {
            instance = new CourseResourceCache(context.getApplicationContext());
        }
        return instance;
    }

    public CourseResourceCache(Context context) {
        super(context);
        // The table has to exist before any method below queries it, so it is set up here on a
        // writable database.
        SQLiteDatabase db = DbHelper.getWritableDatabase();
        DbUtils.createTable(db, new CourseResourceTable(), "tb_res_course");
    }

    private ContentValues toContentValues(Resource res) {
        ContentValues v = new ContentValues();
        v.put("user_id", res.getOwner());
        v.put("cata_id", res.getCataid());
        v.put("key", res.getKey());
        v.put("content", res.getContent());
        v.put("sn", res.getOrder());
        v.put("cfid", res.getCfid());
        v.put("top_sign", res.getTopsign());
        v.put("personid", res.getPersonId());
        return v;
    }

    /**
     * Returns all rows of one owner, lowest sn first. updateTopSign gives each newly pinned row an
     * sn one below the smallest pinned sn.
     */
    public List<Resource> listForUser(String uid) {
        SQLiteDatabase db = DbHelper.getReadableDatabase();
        Cursor c = db.query("tb_res_course", null, ownerClause,
                new String[]{uid}, null, null, "sn ASC");
        return query(c, rowMapper);
    }


    /**
     * Returns the first row that matches all four key parts, or null when none does. The cursor is
     * closed in finally even if mapping throws.
     */
    public Resource findByFullKey(String uid, String cataid, String key, String personId) {
        SQLiteDatabase db = DbHelper.getReadableDatabase();
        Resource res = null;
        Cursor c = null;
        try {
            c = db.query("tb_res_course", null, fullKeyClause, new String[]{uid, cataid, key, personId}, null, null, null);
            if (c.moveToNext()) {
                res = rowMapper.mapRow(c);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return res;
    }

    /**
     * Looks up a row of the signed-in account under the fixed catalog id passed below, by key
     * alone. An empty key returns null without touching the database.
     */
    public Resource findByCurrentUserKey(String key) {
        if (StringUtils3.isEmpty(key)) {
            return null;
        }
        // The owner comes from the current account, not from an argument, so the result depends on
        // who is signed in.
        String uid = AccountManager.getInstance().getAccount().getUid();
        SQLiteDatabase db = DbHelper.getReadableDatabase();
        Resource res = null;
        Cursor c = null;
        try {
            c = db.query("tb_res_course", null, keyClause, new String[]{uid, "100000002", key}, null, null, null);
            if (c.moveToNext()) {
                res = rowMapper.mapRow(c);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return res;
    }

    /**
     * Finds the row whose key equals cataid under the fixed catalog id and returns its person id.
     * It returns an empty string when either argument is empty, when no row matches, or when the
     * stored person id is empty.
     */
    public String getPersonId(String uid, String cataid) {
        String personId = "";
        if (!StringUtils3.isEmpty(uid) && !StringUtils3.isEmpty(cataid)) {
            SQLiteDatabase db = DbHelper.getReadableDatabase();
            Cursor c = null;
            Resource resource = null;
            try {
                c = db.query("tb_res_course", null, keyClause, new String[]{uid, "100000002", cataid}, null, null, null);
                if (c.moveToNext()) {
                    resource = rowMapper.mapRow(c);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            if (resource != null && !StringUtils3.isEmpty(resource.getPersonId())) {
                personId = resource.getPersonId();
            }
        }
        return personId;
    }


    public String getTeacherPersonId(String uid, String cataid) {
        String personId = "";
        if (!StringUtils3.isEmpty(uid) && !StringUtils3.isEmpty(cataid)) {
            SQLiteDatabase db = DbHelper.getReadableDatabase();
            Cursor c = null;
            Resource resource = null;
            try {
                // Teacher rows are stored under the key prefixed with tea_, so cataid 42 looks up
                // key tea_42.
                c = db.query("tb_res_course", null, keyClause, new String[]{uid, "100000002", "tea_" + cataid}, null, null, null);
                if (c.moveToNext()) {
                    resource = rowMapper.mapRow(c);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            if (resource != null && !StringUtils3.isEmpty(resource.getPersonId())) {
                personId = resource.getPersonId();
            }
        }
        return personId;
    }

    /**
     * Writes the new top sign and a matching sn on the row named by the resource's four-part key,
     * and returns the number of rows changed.
     */
    public int updateTopSign(Resource res) {
        SQLiteDatabase db = DbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // When pinning, sn is computed from the rows already pinned before this update runs. For
        // example, with pinned sn values -2 and 0, getTopOrder returns -3. Unpinning resets sn to
        // 0.
        values.put("sn", res.getTopsign() == 1 ? getTopOrder(res.getOwner()) : 0);
        values.put("top_sign", res.getTopsign());
        return db.update("tb_res_course", values, fullKeyClause, new String[]{res.getOwner(), res.getCataid(), res.getKey(), res.getPersonId()});
    }

    /**
     * Returns one less than the smallest sn among the owner's pinned rows, or 0 when the owner has
     * none.
     */
    public int getTopOrder(String uid) {
        SQLiteDatabase db = DbHelper.getReadableDatabase();
        Cursor c = null;
        Resource resource = null;
        try {
            String sql = "SELECT * FROM tb_res_course WHERE " + topSignClause + " ORDER BY sn ASC";
            c = db.rawQuery(sql, new String[]{uid, "1"});
            // Rows come sorted by ascending sn, so the first row carries the smallest one.
            if (c.moveToNext()) {
                resource = rowMapper.mapRow(c);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return resource == null ? 0 : resource.getOrder() - 1;
    }

    /**
     * Sets the person id to the cpi of the contents when they are a Course, Clazz or FolderInfo,
     * and to an empty string otherwise, then inserts the row. The resource passed in is modified.
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    public long insertResource(Resource res) {
        Object personObj = res.getContents();
        String cpi = "";
        if (personObj instanceof Course) {
            cpi = ((Course) personObj).cpi;
        } else if (personObj instanceof Clazz) {
            cpi = (((Clazz) personObj).cpi);
        } else if (personObj instanceof FolderInfo) {
            cpi = ((FolderInfo) personObj).getCpi();
        }
        res.setPersonId(cpi);
        SQLiteDatabase db = DbHelper.getWritableDatabase();
        ContentValues v = toContentValues(res);
        return db.insert("tb_res_course", null, v);
    }

    /**
     * Reports whether any row matches the four-part key. An exception while reading the cursor is
     * printed, and the method then answers false.
     */
    public boolean exists(String uid, String cataid, String key, String personId) {
        SQLiteDatabase db = DbHelper.getReadableDatabase();
        Cursor c = db.query("tb_res_course", null, fullKeyClause, new String[]{uid, cataid, key, personId}, null, null, null);
        try {
            if (c != null && c.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return false;
    }

    /**
     * Same computation as getTopOrder but over the owner's unpinned rows: the smallest sn minus
     * one, or 0 when there are none.
     */
    public int getNonTopOrder(String uid) {
        SQLiteDatabase db = DbHelper.getReadableDatabase();
        Cursor c = null;
        Resource resource = null;
        try {
            String sql = "SELECT * FROM tb_res_course WHERE " + topSignClause + " ORDER BY sn ASC";
            c = db.rawQuery(sql, new String[]{uid, "0"});
            if (c.moveToNext()) {
                resource = rowMapper.mapRow(c);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return resource == null ? 0 : resource.getOrder() - 1;
    }

    /**
     * Derives the person id as insertResource does, then overwrites every column of the row
     * matching the owner, catalog id, key and that person id. Returns the number of rows changed.
     */
    public int updateResource(Resource res) {
        Object personObj = res.getContents();
        String cpi = "";
        if (personObj instanceof Course) {
            cpi = ((Course) personObj).cpi;
        } else if (personObj instanceof Clazz) {
            cpi = (((Clazz) personObj).cpi);
        } else if (personObj instanceof FolderInfo) {
            cpi = ((FolderInfo) personObj).getCpi();
        }

        // fall back to the person id of the cached copy
        if (StringUtils3.isEmpty(cpi)) {
            // The fallback lookup uses the signed-in account and the fixed catalog id, not the
            // owner and catalog id of res, so it only finds rows stored under that pair.
            Resource cacheRes = findByCurrentUserKey(res.getKey());
            Object cacheObj = cacheRes != null ? cacheRes.getContents() : null;
            if (cacheObj instanceof Course) {
                cpi = ((Course) cacheObj).cpi;
            } else if (cacheObj instanceof Clazz) {
                cpi = (((Clazz) cacheObj).cpi);
            } else if (cacheObj instanceof FolderInfo) {
                cpi = ((FolderInfo) cacheObj).getCpi();
            }
        }

        res.setPersonId(cpi);
        SQLiteDatabase db = DbHelper.getWritableDatabase();
        ContentValues values = toContentValues(res);
        // cpi is bound as the fourth argument, so the update matches on the same person id it
        // writes.
        return db.update("tb_res_course", values, fullKeyClause, new String[]{res.getOwner(), res.getCataid(), res.getKey(), cpi});
    }

    /**
     * Inserts the rows exactly as given, without deriving person ids, inside one transaction so
     * the batch is committed together.
     */
    public void insertAll(List<Resource> resources) {
        List<ContentValues> values = new ArrayList<>();
        for (Resource resource : resources) {
            values.add(toContentValues(resource));
        }
        SQLiteDatabase db = DbHelper.getWritableDatabase();
        db.beginTransaction();
        for (ContentValues cv : values) {
            db.insert("tb_res_course", null, cv);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Replaces an owner's rows with a new list. The delete and the inserts share one transaction,
     * so they are committed together.
     */
    public void replaceAll(String uid, List<Resource> resources) {
        List<ContentValues> values = new ArrayList<>();
        for (Resource resource : resources) {
            Object personObj = resource.getContents();
            String cpi = "";
            if (personObj instanceof Course) {
                cpi = ((Course) personObj).cpi;
            } else if (personObj instanceof Clazz) {
                cpi = (((Clazz) personObj).cpi);
            } else if (personObj instanceof FolderInfo) {
                cpi = ((FolderInfo) personObj).getCpi();
            }
            // Each resource in the list is modified to carry the derived person id before it is
            // converted.
            resource.setPersonId(cpi);
            values.add(toContentValues(resource));
        }
        SQLiteDatabase db = DbHelper.getWritableDatabase();
        db.beginTransaction();
        // Only rows owned by uid are removed; each inserted row keeps whatever owner its resource
        // holds.
        db.delete("tb_res_course", ownerClause, new String[]{uid});
        for (ContentValues cv : values) {
            db.insert("tb_res_course", null, cv);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Returns the number of rows removed, which is zero when nothing matches.
     */
    public int deleteByFullKey(String uid, String cataid, String key, String personId) {
        SQLiteDatabase db = DbHelper.getWritableDatabase();
        return db.delete("tb_res_course", fullKeyClause, new String[]{uid, cataid, key, personId});
    }

    /**
     * Removes every cached row of one owner and returns how many were deleted.
     */
    public int deleteByOwner(String uid) {
        SQLiteDatabase db = DbHelper.getWritableDatabase();
        return db.delete("tb_res_course", ownerClause, new String[]{uid});
    }
}
