/*
 * Caches per-user system app resources in the SQLite table tb_res_system_app. Rows are keyed by
 * owner, catalog id and key, ordered by res_order, and can be grouped by folder_id, which holds
 * the resource's cfid. rowMapper and toContentValues keep the Resource fields and the columns in
 * step. getInstance shares one instance, and its constructor sets up the table before use.
 */
package app.resource.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.mobile.resource.Resource;

import app.base.AbstractRowMapper;
import app.base.db.DbUtils;
import app.base.RowMapper;
import app.cache2.BaseDao;

import java.util.ArrayList;
import java.util.List;

public class SystemAppResourceCache extends BaseDao {
    /**
     * Here the order comes from res_order and the cfid from folder_id, read as an int.
     */
    public static final RowMapper<Resource> rowMapper = new AbstractRowMapper<Resource>() {
        @Override
        public Resource mapRow(Cursor c) throws SQLiteException {
            Resource res = new Resource();
            res.setOwner(getString(c, "user_id"));
            res.setCataid(getString(c, "cata_id"));
            res.setKey(getString(c, "key"));
            res.setContent(getString(c, "content"));
            res.setOrder(getInt(c, "res_order"));
            res.setCfid(getInt(c, "folder_id"));
            return res;
        }
    };
    public static SystemAppResourceCache instance;
    public String ownerClause = "user_id = ? ";
    /**
     * Placeholder order is owner, catalog id, key.
     */
    public String keyClause = "user_id = ? AND cata_id = ? AND key = ? ";
    /**
     * Placeholder order is owner, catalog id, folder id.
     */
    public String folderClause = "user_id = ? AND cata_id = ? AND folder_id = ? ";

    public static SystemAppResourceCache getInstance(Context context) {
        if (instance == null) {
            instance = new SystemAppResourceCache(context.getApplicationContext());
        }
        return instance;
    }

    public SystemAppResourceCache(Context context) {
        super(context);
        SQLiteDatabase db = DbHelper.getWritableDatabase();
        DbUtils.createTable(db, new SystemAppResourceTable(), "tb_res_system_app");
    }

    private ContentValues toContentValues(Resource res) {
        ContentValues v = new ContentValues();
        v.put("user_id", res.getOwner());
        v.put("cata_id", res.getCataid());
        v.put("key", res.getKey());
        v.put("content", res.getContent());
        v.put("res_order", res.getOrder());
        v.put("folder_id", res.getCfid());
        return v;
    }

    /**
     * Returns all of one owner's rows, lowest res_order first.
     */
    public List<Resource> listForUser(String uid) {
        SQLiteDatabase db = DbHelper.getReadableDatabase();
        Cursor c = db.query("tb_res_system_app", null, ownerClause,
                new String[]{uid}, null, null, "res_order ASC");
        return query(c, rowMapper);
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    public long insertResource(Resource res) {
        SQLiteDatabase db = DbHelper.getWritableDatabase();
        ContentValues v = toContentValues(res);
        return db.insert("tb_res_system_app", null, v);
    }

    /**
     * Returns the rows of one owner, catalog id and folder, lowest res_order first. folderid is
     * bound as text against folder_id.
     */
    public List<Resource> listByFolder(String uid, String cataid, String folderid) {
        SQLiteDatabase db = DbHelper.getReadableDatabase();
        Cursor c = db.query("tb_res_system_app", null, folderClause,
                new String[]{uid, cataid, folderid}, null, null, "res_order ASC");
        return query(c, rowMapper);
    }

    /**
     * Inserts the rows inside one transaction, so they are committed together.
     */
    public void insertAll(List<Resource> resources) {
        List<ContentValues> values = new ArrayList<>();
        for (Resource resource : resources) {
            values.add(toContentValues(resource));
        }
        SQLiteDatabase db = DbHelper.getWritableDatabase();
        db.beginTransaction();
        for (ContentValues cv : values) {
            db.insert("tb_res_system_app", null, cv);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Overwrites every column of the row matched by owner, catalog id and key, and returns the
     * number of rows changed.
     */
    public int updateResource(Resource res) {
        SQLiteDatabase db = DbHelper.getWritableDatabase();
        ContentValues values = toContentValues(res);
        return db.update("tb_res_system_app", values, keyClause, new String[]{res.getOwner(), res.getCataid(), res.getKey()});
    }

    /**
     * Removes one owner's rows and inserts the new list in a single transaction. Each row in the
     * list keeps its own owner.
     */
    public void replaceAll(String uid, List<Resource> resources) {
        List<ContentValues> values = new ArrayList<>();
        for (Resource resource : resources) {
            values.add(toContentValues(resource));
        }
        SQLiteDatabase db = DbHelper.getWritableDatabase();
        db.beginTransaction();
        db.delete("tb_res_system_app", ownerClause, new String[]{uid});
        for (ContentValues cv : values) {
            db.insert("tb_res_system_app", null, cv);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Returns the number of rows removed for the three-part key.
     */
    public int deleteByKey(String uid, String cataid, String key) {
        SQLiteDatabase db = DbHelper.getWritableDatabase();
        return db.delete("tb_res_system_app", keyClause, new String[]{uid, cataid, key});
    }

    public int deleteByOwner(String uid) {
        SQLiteDatabase db = DbHelper.getWritableDatabase();
        return db.delete("tb_res_system_app", ownerClause, new String[]{uid});
    }
}
