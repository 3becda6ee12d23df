/*
 * Caches per-user subject resources in the SQLite table tb_res_subject, converting rows with
 * rowMapper and toContentValues. A row is identified by owner, catalog id and key. There is no
 * person id, and the pin flag is stored in a column named topsign. Ordering uses the sn column,
 * and getNextOrder gives the value that places a new row after the highest existing one.
 * getInstance shares one instance, and its constructor sets up the table first.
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

public class SubjectResourceCache extends BaseDao {
    /**
     * The column names, including topsign without an underscore, must match those written by
     * toContentValues.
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
            res.setTopsign(getInt(c, "topsign"));
            return res;
        }
    };
    public static SubjectResourceCache instance;
    public String ownerClause = "user_id = ? ";
    /**
     * Placeholder order is owner, catalog id, key.
     */
    public String keyClause = "user_id = ? AND cata_id = ? AND key = ? ";

    public static SubjectResourceCache getInstance(Context context) {
        if (instance == null) {
            instance = new SubjectResourceCache(context.getApplicationContext());
        }
        return instance;
    }

    public SubjectResourceCache(Context context) {
        super(context);
        SQLiteDatabase db = DbHelper.getWritableDatabase();
        DbUtils.createTable(db, new SubjectResourceTable(), "tb_res_subject");
    }

    private ContentValues toContentValues(Resource res) {
        ContentValues v = new ContentValues();
        v.put("user_id", res.getOwner());
        v.put("cata_id", res.getCataid());
        v.put("key", res.getKey());
        v.put("content", res.getContent());
        v.put("sn", res.getOrder());
        v.put("cfid", res.getCfid());
        v.put("topsign", res.getTopsign());
        return v;
    }

    /**
     * Returns all of one owner's rows, highest sn first.
     */
    public List<Resource> listForUser(String uid) {
        SQLiteDatabase db = DbHelper.getReadableDatabase();
        Cursor c = db.query("tb_res_subject", null, ownerClause,
                new String[]{uid}, null, null, "sn DESC");
        return query(c, rowMapper);
    }

    /**
     * Returns the owner's rows with the given cfid, lowest sn first. cfid is bound as its decimal
     * text, so 12 is passed as "12". On an exception the error is printed and the rows read so far
     * are returned, which may be an empty list.
     */
    public List<Resource> listByCfid(String uid, long cfid) {
        String clause = "user_id = ? AND cfid = ? ";
        List<Resource> list = new ArrayList<>();
        SQLiteDatabase db = DbHelper.getReadableDatabase();
        Cursor c = null;
        try {
            c = db.query("tb_res_subject", null, clause,
                    new String[]{uid, cfid + ""}, null, null, "sn ASC");
            while (c != null && c.moveToNext()) {
                Resource resource = rowMapper.mapRow(c);
                list.add(resource);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    public boolean exists(String uid, String cataid, String key) {
        // True when findByKey finds a row for the three-part key.
        return findByKey(uid, cataid, key) != null;
    }

    /**
     * Overwrites every column of the row matched by the resource's owner, catalog id and key, and
     * returns the number of rows changed.
     */
    public int updateResource(Resource res) {
        SQLiteDatabase db = DbHelper.getWritableDatabase();
        ContentValues values = toContentValues(res);
        return db.update("tb_res_subject", values, keyClause, new String[]{res.getOwner(), res.getCataid(), res.getKey()});
    }

    /**
     * Returns the largest sn in the whole table plus one, across all owners, since no selection is
     * given. A top sn of 7 gives 8; an empty table or a failed read gives 0.
     */
    public int getNextOrder() {
        int nextOrder = 0;
        SQLiteDatabase db = DbHelper.getReadableDatabase();
        Cursor c = null;
        try {
            // The projection is SubjectResourceTable.COLUMNS, so rowMapper can read only the
            // columns listed there.
            c = db.query("tb_res_subject", SubjectResourceTable.COLUMNS, null, null, null, null, "sn DESC");
            if (c != null && c.moveToNext()) {
                Resource resource = rowMapper.mapRow(c);
                nextOrder = resource.getOrder() + 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return nextOrder;
    }

    /**
     * Returns the first row matching the three-part key, or null.
     */
    public Resource findByKey(String uid, String cataid, String key) {
        SQLiteDatabase db = DbHelper.getReadableDatabase();
        Resource res = null;
        Cursor c = db.query("tb_res_subject", null, keyClause, new String[]{uid, cataid, key}, null, null, null);
        if (c.moveToNext()) {
            res = rowMapper.mapRow(c);
        }
        c.close();
        return res;
    }

    public long insertResource(Resource res) {
        SQLiteDatabase db = DbHelper.getWritableDatabase();
        ContentValues v = toContentValues(res);
        return db.insert("tb_res_subject", null, v);
    }

    /**
     * Inserts the rows as given inside one transaction, so they are committed together.
     */
    public void insertAll(List<Resource> resources) {
        List<ContentValues> values = new ArrayList<>();
        for (Resource resource : resources) {
            values.add(toContentValues(resource));
        }
        SQLiteDatabase db = DbHelper.getWritableDatabase();
        db.beginTransaction();
        for (ContentValues cv : values) {
            db.insert("tb_res_subject", null, cv);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Deletes the owner's rows and inserts the new list inside one transaction, so both changes
     * are committed together.
     */
    public void replaceAll(String uid, List<Resource> resources) {
        List<ContentValues> values = new ArrayList<>();
        for (Resource resource : resources) {
            values.add(toContentValues(resource));
        }
        SQLiteDatabase db = DbHelper.getWritableDatabase();
        db.beginTransaction();
        db.delete("tb_res_subject", ownerClause, new String[]{uid});
        for (ContentValues cv : values) {
            db.insert("tb_res_subject", null, cv);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Returns the number of rows removed for the three-part key.
     */
    public int deleteByKey(String uid, String cataid, String key) {
        SQLiteDatabase db = DbHelper.getWritableDatabase();
        return db.delete("tb_res_subject", keyClause, new String[]{uid, cataid, key});
    }

    public int deleteByOwner(String uid) {
        SQLiteDatabase db = DbHelper.getWritableDatabase();
        return db.delete("tb_res_subject", ownerClause, new String[]{uid});
    }
}
