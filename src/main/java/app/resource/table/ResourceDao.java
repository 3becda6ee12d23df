/*
 * Keeps a local SQLite cache of Resource rows in the "resource" table, where a row is identified
 * by owner, catalog id and key. One shared instance creates the table when it is built. Every
 * method gets the database from DbHelper, catches and prints each exception, and returns false,
 * zero, null or an empty list instead of throwing. Writes build their columns in toContentValues
 * and reads decode them in rowMapper, so the two must use the same column names. The _flag column
 * carries sync state: reinsertAll writes -1, every read skips negative flags, and syncByOwner
 * deletes rows flagged 1 and turns -1 back into 0.
 */
package app.resource.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;

import app.base.AbstractRowMapper;
import app.base.RowMapper;
import app.base.db.DbUtils;
import app.cache2.BaseDao;
import app.net.http2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

/**
 * 资源的本地数据缓存
 */
public class ResourceDao extends BaseDao {

    /**
     * Shared instance, set lazily by getInstance.
     */
    public static ResourceDao instance;

    /**
     * Turns the current cursor row into a Resource. Column names differ from setter names, for
     * example folderId fills cfid and resOrder fills order, so a renamed column must change here
     * and in toContentValues together.
     */
    public final RowMapper<Resource> rowMapper = new AbstractRowMapper<Resource>() {
        @Override
        public Resource mapRow(Cursor cursor) throws SQLiteException {
            // A null cursor yields null rather than an empty Resource.
            if (cursor != null) {
                Resource content = new Resource();

                content.setOwner(getString(cursor, "owner"));
                content.setUnitId(getString(cursor, "unitId"));
                content.setCataid(getString(cursor, "cataId"));
                content.setCataName(getString(cursor, "cataName"));
                content.setKey(getString(cursor, "key"));
                content.setCfid(getLong(cursor, "folderId"));
                content.setContent(getString(cursor, "content"));
                content.setOrder(getInt(cursor, "resOrder"));
                content.setTopsign(getInt(cursor, "topSign"));
                content.set_flag(getInt(cursor, "_flag"));

                return content;
            }
            return null;
        }
    };

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock keeps two racing threads from both building it.
     */
    public static ResourceDao getInstance(Context context) {
        if (instance == null) {
            synchronized (ResourceDao.class) {
                if (instance == null) {
                    // Only the application context is kept, so the singleton does not hold on to
                    // the Context that was passed in.
                    instance = new ResourceDao(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public ResourceDao(Context context) {
        super(context);
        // Creates the table from ResourceTable's definition before any DAO method can run.
        DbUtils.createTable(DbHelper.getWritableDatabase(), new ResourceTable(), ResourceTable.TABLE_NAME);
    }

    /**
     * Maps every column that rowMapper reads, including _flag, so callers that change a Resource's
     * flag before calling this write that value.
     */
    private ContentValues toContentValues(Resource content) {
        ContentValues values = new ContentValues();
        values.put("owner", content.getOwner());
        values.put("unitId", content.getUnitId());
        values.put("cataId", content.getCataid());
        values.put("cataName", content.getCataName());
        values.put("key", content.getKey());
        values.put("folderId", content.getCfid());
        values.put("content", content.getContent());
        values.put("resOrder", content.getOrder());
        values.put("topSign", content.getTopsign());
        values.put("_flag", content.get_flag());
        return values;
    }

    /**
     * 更新资源内容
     */
    public boolean updateContent(Resource content) {
        // Changes only the content column of the row that matches owner, cataId and key. The
        // result is true when at least one row changed, so a missing row gives false.
        boolean flag = false;
        try {
            SQLiteDatabase database = DbHelper.getWritableDb();
            ContentValues values = new ContentValues();
            values.put("content", content.getContent());
            flag = database.update("resource", values,
                    "owner = ? AND cataId = ? AND key = ?",
                    new String[]{content.getOwner(), content.getCataid(), content.getKey()}) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 替换某用户下的全部资源
     */
    public void replaceAll(String owner, List<Resource> contents) {
        // The delete runs inside the transaction, so a reader never sees the owner with no rows.
        try {
            SQLiteDatabase database = DbHelper.getWritableDb();
            database.beginTransaction();
            // Removes every row of this owner, including rows whose flag is -1 or 1, before the
            // new list is written.
            deleteByOwner(owner);

            for (Resource content : contents) {
                // An entry with an empty cataId, key or content is dropped and never written. Its
                // old row is already gone, so it vanishes from the cache.
                if (StringUtils3.isEmpty(content.getCataid()) || StringUtils3.isEmpty(content.getKey())
                        || StringUtils3.isEmpty(content.getContent()))
                    continue;

                database.insert("resource", null, toContentValues(content));
            }

            database.setTransactionSuccessful();
            database.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns one more than the highest resOrder in the whole table, across all owners. With
     * orders 3, 7 and 5 stored the first row read has 7, so the result is 8. An empty table gives
     * 0.
     */
    public int getNextOrder() {
        int order = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase database = DbHelper.getReadableDb();
            // Sorting by resOrder DESC puts the largest value in the first row, so only one row is
            // read.
            cursor = database.query("resource", ResourceTable.COLUMNS, null, null, null, null, "resOrder DESC");
            if (null != cursor && cursor.moveToNext()) {
                Resource content = rowMapper.mapRow(cursor);
                order = content.getOrder() + 1;
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return order;
    }

    /**
     * Writes one row after deleting any row with the same owner, cataId and key, so a repeated
     * insert replaces the old row instead of adding a second one. The result is true when SQLite
     * returns a row id, since insert returns -1 on failure.
     */
    public boolean insert(Resource content) {
        boolean state = false;
        try {
            String oldOwner = content.getOwner();
            // A Resource with no owner is stored under the uid of the current account.
            if (null == oldOwner) {
                content.setOwner(AccountManager.getInstance().getAccount().getUid());
            }
            SQLiteDatabase database = DbHelper.getWritableDb();
            deleteOne(content.getOwner(), content.getCataid(), content.getKey());
            state = database.insert("resource", null, toContentValues(content)) >= 0;
            // Puts back the caller's original owner, which may be null, so the object is left as
            // it came in.
            content.setOwner(oldOwner);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }

    /**
     * 更新文件夹和顺序
     */
    public boolean updateFolderAndOrder(Resource content) {
        // Updates folderId and resOrder together for one row. The row is matched by the object's
        // owner as it stands, with no fallback to the current account.
        boolean flag = false;
        try {
            SQLiteDatabase database = DbHelper.getWritableDb();
            ContentValues values = new ContentValues();
            values.put("folderId", content.getCfid());
            values.put("resOrder", content.getOrder());
            flag = database.update("resource", values,
                    "owner = ? AND cataId = ? AND key = ?",
                    new String[]{content.getOwner(), content.getCataid(), content.getKey()}) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 更新顺序
     */
    public void updateOrders(List<Resource> contents) {
        // Applies the new orders for the whole list in a single transaction. An entry that matches
        // no row changes nothing and is not reported.
        try {
            SQLiteDatabase database = DbHelper.getWritableDb();
            database.beginTransaction();
            for (Resource content : contents) {
                ContentValues values = new ContentValues();
                values.put("resOrder", content.getOrder());
                database.update("resource", values,
                        "owner = ? AND cataId = ? AND key = ?",
                        new String[]{content.getOwner(), content.getCataid(), content.getKey()});

            }
            database.setTransactionSuccessful();
            database.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts each entry without deleting first, unlike insert, so an entry whose owner, cataId
     * and key are already stored adds another row.
     */
    public void insertAll(List<Resource> contents) {
        try {
            SQLiteDatabase database = DbHelper.getWritableDb();
            database.beginTransaction();
            for (Resource content : contents) {
                String oldOwner = content.getOwner();
                if (null == oldOwner) {
                    // Same owner fallback as insert; the original owner is restored after the row
                    // is written.
                    content.setOwner(AccountManager.getInstance().getAccount().getUid());
                }
                database.insert("resource", null, toContentValues(content));
                content.setOwner(oldOwner);
            }
            database.setTransactionSuccessful();
            database.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除一批资源
     */
    public void deleteAll(List<Resource> contents) {
        // Deletes each listed row inside one transaction, matching on owner, cataId and key, with
        // the current account's uid standing in for a null owner.
        try {
            SQLiteDatabase database = DbHelper.getWritableDb();
            database.beginTransaction();
            for (Resource content : contents) {
                String oldOwner = content.getOwner();
                if (null == oldOwner) {
                    content.setOwner(AccountManager.getInstance().getAccount().getUid());
                }
                database.delete("resource", "owner = ? AND cataId = ? AND key = ?",
                        new String[]{content.getOwner(), content.getCataid(), content.getKey()});
                content.setOwner(oldOwner);
            }
            database.setTransactionSuccessful();
            database.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重新写入一批资源，写入的记录以 _flag = -1 标记
     */
    public void reinsertAll(List<Resource> contents) {
        // Replaces each row with a copy whose _flag is -1. Reads skip that flag, so the rows stay
        // hidden until syncByOwner resets them to 0.
        try {
            SQLiteDatabase database = DbHelper.getWritableDb();
            database.beginTransaction();
            for (Resource content : contents) {
                String oldOwner = content.getOwner();
                if (null == oldOwner) {
                    content.setOwner(AccountManager.getInstance().getAccount().getUid());
                }
                database.delete("resource", "owner = ? AND cataId = ? AND key = ?",
                        new String[]{content.getOwner(), content.getCataid(), content.getKey()});
                // The -1 is set on the object only so that toContentValues writes it.
                content.set_flag(-1);
                database.insert("resource", null, toContentValues(content));
                // Afterwards the object's flag is 0, whatever it held before the call.
                content.set_flag(0);
                content.setOwner(oldOwner);
            }
            database.setTransactionSuccessful();
            database.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询某用户的资源
     */
    public List<Resource> listByOwner(String owner) {
        // Returns the owner's visible rows grouped by folderId in ascending order, with the
        // highest resOrder first inside each folder.
        List<Resource> datas = new ArrayList<Resource>();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = DbHelper.getReadableDb();
            cursor = database.query("resource", ResourceTable.COLUMNS,
                    "owner = ? AND _flag >= 0",
                    new String[]{owner}, null, null, "folderId, resOrder DESC");
            while (null != cursor && cursor.moveToNext()) {
                datas.add(rowMapper.mapRow(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != cursor) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return datas;
    }

    /**
     * 删除 _flag = 1 的记录，将 _flag = -1 的记录恢复为 0，再按列表同步
     */
    public void syncByOwner(String owner, List<Resource> contents) {
        // Everything runs in one transaction. First rows flagged 1 for this owner are deleted.
        // Then rows flagged -1 become 0, so rows from reinsertAll show up again. Last, the list is
        // applied entry by entry.
        try {
            SQLiteDatabase database = DbHelper.getWritableDb();
            database.beginTransaction();
            database.delete("resource", "owner = ? AND _flag = 1",
                    new String[]{owner});
            ContentValues values = new ContentValues();
            values.put("_flag", 0);
            database.update("resource", values,
                    "owner = ? AND _flag = ?",
                    new String[]{owner, "-1"});

            for (Resource content : contents) {
                String oldOwner = content.getOwner();
                if (null == oldOwner) {
                    content.setOwner(AccountManager.getInstance().getAccount().getUid());
                }
                // The matching row is always deleted first. An entry whose status is 0 or less is
                // only deleted, which is how the list removes resources.
                database.delete("resource", "owner = ? AND cataId = ? AND key = ?",
                        new String[]{content.getOwner(), content.getCataid(), content.getKey()});

                // 状态大于 0 的资源重新写入
                if (content.getStatus() > 0) {
                    // Entries with an empty cataId, key or content are deleted but not written
                    // back.
                    if (StringUtils3.isEmpty(content.getCataid()) || StringUtils3.isEmpty(content.getKey())
                            || StringUtils3.isEmpty(content.getContent()))
                        continue;

                    database.insert("resource", null, toContentValues(content));
                }

                content.setOwner(oldOwner);
            }

            database.setTransactionSuccessful();
            database.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the owner's visible rows whose folderId is not 0, in the same folder and order sort
     * as listByOwner.
     */
    public List<Resource> listInFolders(String owner) {
        List<Resource> datas = new ArrayList<Resource>();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = DbHelper.getReadableDb();
            cursor = database.query("resource", ResourceTable.COLUMNS,
                    "owner = ? AND folderId <> 0 AND _flag >= 0",
                    new String[]{owner}, null, null, "folderId, resOrder DESC");
            while (null != cursor && cursor.moveToNext()) {
                datas.add(rowMapper.mapRow(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != cursor) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return datas;
    }

    /**
     * Returns the owner's visible rows of one catalog. A null owner or cataId fails the bind and
     * gives an empty list through the catch.
     */
    public List<Resource> listByCatalog(String owner, String cataId) {
        List<Resource> datas = new ArrayList<Resource>();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = DbHelper.getReadableDb();
            cursor = database.query("resource", ResourceTable.COLUMNS,
                    "owner = ? AND cataId = ? AND _flag >= 0",
                    new String[]{owner, cataId}, null, null, "folderId, resOrder DESC");
            while (null != cursor && cursor.moveToNext()) {
                datas.add(rowMapper.mapRow(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != cursor) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return datas;
    }

    /**
     * Sets topSign and moves the row ahead of every other row by giving it getNextOrder. Because
     * lists sort by resOrder DESC, the row then comes first in its folder.
     */
    public boolean updateTopSign(String owner, String cataId, String key, int topSign) {
        try {
            SQLiteDatabase database = DbHelper.getWritableDb();
            int order = getNextOrder();
            ContentValues values = new ContentValues();
            values.put("topSign", topSign);
            values.put("resOrder", order);
            return database.update("resource", values,
                    "owner = ? AND cataId = ? AND key = ?",
                    new String[]{owner, cataId, key}) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Looks up one visible row. Rows flagged -1 are not found, even though deleteOne and the
     * update methods still match them.
     */
    public Resource find(String owner, String cataId, String key) {
        Cursor cursor = null;
        try {
            SQLiteDatabase database = DbHelper.getReadableDb();
            cursor = database.query("resource", ResourceTable.COLUMNS,
                    "owner = ? AND cataId = ? AND key = ? AND _flag >= 0",
                    new String[]{owner, cataId, key}, null, null, null);
            if (null != cursor && cursor.moveToNext()) {
                return rowMapper.mapRow(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != cursor) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 更新一个资源的顺序
     */
    public boolean updateOrder(Resource content, int order) {
        // Writes the given order rather than the one held in the object, and returns true if a row
        // matched.
        boolean flag = false;
        try {
            SQLiteDatabase database = DbHelper.getWritableDb();
            ContentValues values = new ContentValues();
            values.put("resOrder", order);
            flag = database.update("resource", values,
                    "owner = ? AND cataId = ? AND key = ?",
                    new String[]{content.getOwner(), content.getCataid(), content.getKey()}) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Gives the same answer as a non-null find, but checks the row count instead of mapping a row.
     */
    public boolean exists(String owner, String cataId, String key) {
        Cursor cursor = null;
        try {
            SQLiteDatabase database = DbHelper.getReadableDb();
            cursor = database.query("resource", ResourceTable.COLUMNS,
                    "owner = ? AND cataId = ? AND key = ? AND _flag >= 0",
                    new String[]{owner, cataId, key}, null, null, null);
            if (null != cursor && cursor.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != cursor) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns how many rows were deleted, or 0 if the delete threw. All flags are matched, hidden
     * rows included.
     */
    public int deleteByOwner(String owner) {
        int result = 0;
        try {
            SQLiteDatabase database = DbHelper.getWritableDb();
            result = database.delete("resource", "owner = ?",
                    new String[]{owner});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Matches owner, cataId and key with no flag filter, so insert's replacement also removes rows
     * hidden with -1.
     */
    public boolean deleteOne(String owner, String cataId, String key) {
        boolean state = false;
        try {
            SQLiteDatabase database = DbHelper.getWritableDb();
            state = database.delete("resource", "owner = ? AND cataId = ? AND key = ?",
                    new String[]{owner, cataId, key}) > 0;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }

    /**
     * Binds folderId as its decimal string, for example 12 becomes "12", since selection arguments
     * must be strings.
     */
    public List<Resource> listByFolder(String owner, long folderId) {
        List<Resource> datas = new ArrayList<Resource>();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = DbHelper.getReadableDb();
            cursor = database.query("resource", ResourceTable.COLUMNS,
                    "owner = ? AND folderId = ? AND _flag >= 0",
                    new String[]{owner, folderId + ""}, null, null, "resOrder DESC");
            while (null != cursor && cursor.moveToNext()) {
                datas.add(rowMapper.mapRow(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != cursor) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return datas;
    }

    /**
     * 找到本地已存在的匹配资源
     */
    public List<Resource> findMatching(String owner, List<Resource> resources) {

        // Returns the entries of the given list whose cataId and key pair already exists among the
        // owner's visible rows. An empty owner or an empty list returns an empty result without
        // touching the database.
        List<Resource> result = new ArrayList<Resource>();

        if (StringUtils3.isEmpty(owner)) {
            return result;
        }

        if (resources.isEmpty()) {
            return result;
        }

        Cursor cursor = null;
        try {
            StringBuilder builder = new StringBuilder();

            // Builds a comma-separated list of quoted keys for the IN clause. For keys a and it's
            // the text is 'a','it''s', with no comma after the last item.
            for (int i = 0; i < resources.size(); i++) {

                Resource resource = resources.get(i);

                // 单引号转义，避免 key 破坏 SQL 语句
                String escapedKey = String.valueOf(resource.getKey()).replace("'", "''");

                if (i < resources.size() - 1) {
                    builder.append("'");
                    builder.append(escapedKey);
                    builder.append("'");
                    builder.append(",");
                } else {
                    builder.append("'");
                    builder.append(escapedKey);
                    builder.append("'");
                }
            }

            List<Resource> datas = new ArrayList<Resource>();

            SQLiteDatabase database = DbHelper.getReadableDb();

            // The inner query keeps the owner's visible rows. The outer filter keeps only the
            // listed keys, so rows can come back whose cataId does not match.
            String sql = "SELECT cataId, key FROM (SELECT cataId, key FROM resource WHERE owner = ? AND _flag >= 0) tb WHERE key IN ("
                    + builder.toString() + ")";

            cursor = database.rawQuery(sql, new String[]{owner});

            while (null != cursor && cursor.moveToNext()) {

                Resource content = new Resource();

                content.setCataid(cursor.getString(cursor.getColumnIndex("cataId")));
                content.setKey(cursor.getString(cursor.getColumnIndex("key")));

                datas.add(content);
            }

            // Keeps the input entries whose cataId and key both equal those of a fetched row. An
            // entry is added once for each matching row, so the result keeps the input order.
            for (Resource resource : resources) {

                for (Resource data : datas) {

                    if (StringUtils3.isEqual(resource.getCataid(), data.getCataid())
                            && StringUtils3.isEqual(resource.getKey(), data.getKey())) {
                        result.add(resource);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != cursor) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Returns only the key column for the owner's visible rows in one catalog, in the same sort
     * order as listByCatalog.
     */
    public List<String> listKeys(String owner, String cataId) {
        List<String> keys = new ArrayList<String>();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = DbHelper.getReadableDb();
            cursor = database.query("resource", new String[]{"key"},
                    "owner = ? AND cataId = ? AND _flag >= 0",
                    new String[]{owner, cataId}, null, null, "folderId, resOrder DESC");
            while (null != cursor && cursor.moveToNext()) {
                keys.add(cursor.getString(cursor.getColumnIndex("key")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != cursor) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return keys;
    }
}
