/*
 * Stores subscriptions in the SQLite table "subscription". Each row maps to one RssCollectionsInfo
 * and is identified by siteId, unitId and owner. The read methods treat a row with a null owner as
 * shared: given a puid they match that user's rows plus null-owner rows, and given none they match
 * only null-owner rows. The write methods that take an owner match it exactly. toContentValues and
 * cursorToInfo convert between object and row, save chooses between updateInfo and insert, and
 * insert takes the next siteOrder from getMaxSiteOrder when none is set.
 */
package rss.subscription;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.rss.RssCollectionsInfo;

import app.net.http2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionDao {

    /**
     * Set once by getInstance and then reused by every later caller.
     */
    public static SubscriptionDao instance;
    /**
     * Source of the readable and writable database handles that each method fetches per call.
     */
    public DatabaseHelper dbHelper;


    public SubscriptionDao(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * Synchronized, so two threads calling at the same time cannot both see null and build two
     * instances. Only the application context is handed on, so the shared instance does not keep a
     * caller's shorter-lived context alive.
     */
    public static synchronized SubscriptionDao getInstance(Context context) {
        if (instance == null) {
            instance = new SubscriptionDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Maps every stored column except the row id. siteOrder is taken from getOrder here, and
     * insert later overwrites it when that is 0.
     */
    private ContentValues toContentValues(RssCollectionsInfo r) {
        ContentValues values = new ContentValues();
        values.put("siteId", r.getSiteId());
        values.put("siteName", r.getSiteName());
        values.put("cateId", r.getCateId());
        values.put("cateName", r.getCateName());
        values.put("logoUrl", r.getLogoUrl());
        values.put("cover", r.getCover());
        values.put("owner", r.getOwner());
        values.put("unitId", r.getUnitId());
        values.put("siteOrder", r.getOrder());
        values.put("lastUpdate", r.getLastUpdate());
        values.put("abstract", r.getAbstracts());
        values.put("readOffline", r.getReadOffline());
        values.put("resourceType", r.getResourceType());
        values.put("audioepisode", r.getAudioEpisode());
        // This second put replaces the value from getLastUpdate, so every insert or update stamps
        // the row with the current time.
        values.put("lastUpdate", System.currentTimeMillis());
        return values;
    }


    /**
     * Counts the matching rows. With puid "u1", a row owned by "u1" and a shared row with a null
     * owner both count, so the result is true if either exists. It returns false when the database
     * is closed or the query throws, because the exception is only printed.
     */
    public synchronized boolean exists(String siteId, String unitId, String puid) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        if (!db.isOpen()) return false;

        Cursor cursor = null;
        boolean exists = false;

        String selection;
        String[] args;
        if (puid == null) {
            selection = "siteId = ? AND unitId = ? AND (owner IS NULL)";
            args = new String[]{siteId, unitId};
        } else {
            selection = "siteId = ? AND unitId = ? AND (owner = ? OR owner IS NULL)";
            args = new String[]{siteId, unitId, puid};
        }

        try {
            cursor = db.query("subscription", null, selection, args, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor == null) return false;

        int count = cursor.getCount();
        cursor.close();
        exists = count > 0;
        return exists;
    }

    /** Whether the site is among the subscriptions of the unit and user. */
    public boolean isSubscribed(String siteId, String unitId, String puid) {
        // Delegates to exists, so a shared null-owner row makes a site count as subscribed for
        // every puid of that unit.
        return exists(siteId, unitId, puid);
    }

    /**
     * Uses the same selection as exists. With no ORDER BY, the row that comes first when both an
     * owned row and a null-owner row match is up to SQLite. Returns null for a closed database, a
     * failed query or no match.
     */
    public RssCollectionsInfo find(String siteId, String unitId, String puid) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        if (!db.isOpen()) return null;

        Cursor cursor = null;
        String selection;
        String[] args;
        if (puid == null) {
            selection = "siteId = ? AND unitId = ? AND (owner IS NULL)";
            args = new String[]{siteId, unitId};
        } else {
            selection = "siteId = ? AND unitId = ? AND (owner = ? OR owner IS NULL)";
            args = new String[]{siteId, unitId, puid};
        }

        try {
            cursor = db.query("subscription", null, selection, args, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null) return null;
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        RssCollectionsInfo record = null;
        if (cursor.moveToFirst()) {
            record = cursorToInfo(cursor);
        }
        cursor.close();
        return record;
    }

    /**
     * Returns every row regardless of unit or owner. The result is null only when the database is
     * closed and an empty list when the query fails or the table is empty.
     */
    public List<RssCollectionsInfo> findAll() {
        SQLiteDatabase db = dbHelper.getReadableDb();
        if (!db.isOpen()) return null;

        List<RssCollectionsInfo> records = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.query("subscription", null, null, null, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor == null) return records;
        if (cursor.getCount() == 0) {
            cursor.close();
            return records;
        }

        while (cursor.moveToNext()) {
            records.add(cursorToInfo(cursor));
        }
        cursor.close();
        return records;

    }

    /**
     * 查询某用户的收藏
     */
    public List<RssCollectionsInfo> findByUnit(String unitId, String puid) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        if (!db.isOpen()) return null;

        List<RssCollectionsInfo> records = new ArrayList<>();
        Cursor cursor = null;

        String selection;
        String[] args;
        if (puid == null) {
            selection = "unitId = ? and (owner is null)";
            args = new String[]{unitId};
        } else {
            selection = "unitId = ? and (owner = ? or owner is null)";
            args = new String[]{unitId, puid};
        }
        try {
            cursor = db.query("subscription", null, selection, args, null, null, "siteOrder");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor == null) return records;
        if (cursor.getCount() == 0) {
            cursor.close();
            return records;
        }

        while (cursor.moveToNext()) {
            records.add(cursorToInfo(cursor));
        }
        cursor.close();
        return records;
    }

    /**
     * A null info or siteId is rejected before any query. When the row exists and the update
     * changes at least one row, the result is true; otherwise it falls through to insert.
     */
    public boolean save(RssCollectionsInfo info) {
        if (info == null || info.getSiteId() == null) {
            return false;
        }
        RssCollectionsInfo local = find(info.getSiteId(), info.getUnitId(), info.getOwner());
        // exists matches null-owner rows, but updateInfo matches the owner exactly. So for owner
        // "u1" with only a shared row present, the update changes 0 rows and insert adds a
        // separate row owned by "u1".
        if (exists(info.getSiteId(), info.getUnitId(), info.getOwner())
                && updateInfo(local, info)) {
            return true;
        } else {
            return insert(info);
        }
    }

    /**
     * Rewrites every column of the row that has the record's siteId, unitId and exact owner. A
     * null owner targets only null-owner rows.
     */
    public synchronized boolean update(RssCollectionsInfo record) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        if (!db.isOpen()) return false;
        boolean updated = false;
        ContentValues values = toContentValues(record);

        String owner = record.getOwner();
        String whereClause;
        ArrayList<String> argsList = new ArrayList<>();
        if (owner == null) {
            whereClause = "owner is null";
        } else {
            whereClause = "owner = ? ";
            argsList.add(owner);
        }
        whereClause = "siteId=? and unitId=? and " + whereClause;
        // Inserting at index 0 and then 1 puts siteId and unitId ahead of any owner already added,
        // so the arguments follow the placeholder order. For example, ["u1"] becomes ["s", "unit",
        // "u1"].
        argsList.add(0, record.getSiteId());
        argsList.add(1, record.getUnitId());

        try {
            updated = db.update("subscription", values, whereClause,
                    argsList.toArray(new String[argsList.size()])) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updated;
    }

    /**
     * <br> 功能简述:获取某个用户收藏的最大siteOrder
     */
    public int getMaxSiteOrder(String unitId, String puid) {
        // Returns Integer.MAX_VALUE - 1 when the database is closed or the query yields no row to
        // read.
        SQLiteDatabase db = dbHelper.getReadableDb();
        if (!db.isOpen()) return Integer.MAX_VALUE - 1;

        int maxAddTime = Integer.MAX_VALUE - 1;
        String whereClause;

        ArrayList<String> argsList = new ArrayList<>();
        if (puid == null) {
            whereClause = "owner IS NULL";
        } else {
            whereClause = "owner = ? OR owner IS NULL";
            argsList.add(puid);
        }

        // The owner test is parenthesised so that the OR does not swallow the unitId condition. An
        // empty unitId drops the unit filter, and the maximum is then taken across all units. The
        // puid argument is added before unitId, which matches placeholder order.
        String sql = "SELECT max(siteOrder) FROM subscription WHERE (" + whereClause + ")" + (StringUtils3.isEmpty(unitId) ? "" : " AND unitId = ?");
        if (!StringUtils3.isEmpty(unitId)) {
            argsList.add(unitId);
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, argsList.toArray(new String[argsList.size()]));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null && cursor.moveToFirst()) {
            maxAddTime = cursor.getInt(0);
            cursor.close();
        }
        return maxAddTime;
    }

    /**
     * Removes rows with a negative siteOrder for all users and units. It returns true whenever the
     * database is open, even if nothing was deleted.
     */
    public synchronized boolean deleteInvalid(){
        SQLiteDatabase db = dbHelper.getWritableDb();
        if (!db.isOpen()){
            return false;
        }
        //删除数据库中无效数据
        String sql = "delete from subscription where siteOrder < 0";
        db.execSQL(sql);
        return true;
    }


    /**
     * Keeps ascending siteOrder.
     */
    public List<RssCollectionsInfo> findByResourceTypes(int[] types, String uid, String puid) {
        return findByResourceTypes(types, uid, puid, false);
    }

    /**
     * types must hold at least one element because types[0] is read unconditionally. For example,
     * types {1, 3} with puid "p" gives "(resourceType = ? or resourceType = ? ) AND unitId = ? AND
     * (owner = ? OR owner IS NULL)" with arguments ["1", "3", uid, "p"].
     */
    public List<RssCollectionsInfo> findByResourceTypes(int[] types, String uid, String puid, boolean descending) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        if (!db.isOpen()) return null;

        List<RssCollectionsInfo> records = new ArrayList<>();
        Cursor cursor = null;

        String selection = "";
        ArrayList<String> selectionArgs = new ArrayList<>();

        String conditions = "";
        // Both branches build the same resourceType chain and differ only in the owner clause and
        // in whether puid is appended last.
        if (puid == null) {
            selectionArgs.add(types[0] + "");
            conditions = "resourceType = ? ";

            for (int i = 1; i < types.length; i++) {
                conditions += "or resourceType = ? ";
                selectionArgs.add(types[i] + "");
            }

            selection = "(" + conditions + ") AND unitId = ? AND (owner IS NULL)";
            selectionArgs.add(uid);

        } else {
            selectionArgs.add(types[0] + "");
            conditions = "resourceType = ? ";

            for (int i = 1; i < types.length; i++) {
                conditions += "or resourceType = ? ";
                selectionArgs.add(types[i] + "");
            }

            selection = "(" + conditions + ") AND unitId = ? AND (owner = ? OR owner IS NULL)";
            selectionArgs.add(uid);
            selectionArgs.add(puid);
        }
        String orderBy = "siteOrder";
        // descending = true reverses the order so the highest siteOrder comes first.
        if (descending) orderBy += " desc";

        try {
            cursor = db.query("subscription", null, selection, selectionArgs.toArray(new String[selectionArgs.size()]), null, null, orderBy);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor == null) return records;
        if (cursor.getCount() == 0) {
            cursor.close();
            return records;
        }

        while (cursor.moveToNext()) {
            records.add(cursorToInfo(cursor));
        }
        cursor.close();
        return records;

    }


    /**
     * <br> 功能简述:更新离线已经下载状态为已下载
     */
    public synchronized boolean setReadOffline(String unitId, String puid, String sid) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        if (!db.isOpen())
            return false;
        db.execSQL("update subscription set readOffline=?,lastUpdate=? where unitId=? and owner=? and siteId=?", new String[]{"1", System.currentTimeMillis() + "", unitId, puid, sid});
        return true;
    }

    /**
     * Counts rows in one unit using the same owner rule as the queries. It returns 0 for a closed
     * database or a failed query.
     */
    public int countByUnit(String unitId, String puid) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        if (!db.isOpen())
            return 0;

        String whereClause;
        ArrayList<String> argsList = new ArrayList<>();
        if (puid == null) {
            whereClause = "owner IS NULL";
        } else {
            whereClause = "owner = ? OR owner IS NULL";
            argsList.add(puid);
        }
        String sql = "SELECT count(*)  FROM subscription WHERE unitId = ? AND (" + whereClause + ")";
        // unitId is inserted at index 0 because its placeholder comes before the owner one in the
        // SQL, while puid was added first.
        argsList.add(0, unitId);
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = db.rawQuery(sql, argsList.toArray(new String[argsList.size()]));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null) return 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * <br> 功能简述:清空收藏
     */
    public synchronized boolean deleteAll() {
        SQLiteDatabase db = dbHelper.getWritableDb();
        if (!db.isOpen())
            return false;
        boolean ret = false;
        try {
            ret = db.delete("subscription", null, null) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 更新收藏封面
     *
     * @param rssCollectionsInfo 提供新封面及定位条件的收藏记录
     */
    public synchronized boolean updateCover(RssCollectionsInfo rssCollectionsInfo) {
        // Only the cover column changes. Unlike update, an empty owner string is handled like null
        // here, so "" targets null-owner rows.
        SQLiteDatabase db = dbHelper.getWritableDb();
        if (!db.isOpen()) return false;
        boolean updated = false;
        ContentValues values = new ContentValues();
        values.put("cover", rssCollectionsInfo.getCover());
        String whereClause;
        ArrayList<String> argsList = new ArrayList<>();
        if (StringUtils3.isEmpty(rssCollectionsInfo.getOwner())) {
            whereClause = "owner is null";
        } else {
            whereClause = "owner = ? ";
            argsList.add(rssCollectionsInfo.getOwner());
        }
        whereClause = "siteId=? and unitId=? and " + whereClause;
        argsList.add(0, rssCollectionsInfo.getSiteId());
        argsList.add(1, rssCollectionsInfo.getUnitId());
        try {
            updated = db.update("subscription", values, whereClause, argsList.toArray(new String[argsList.size()])) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updated;
    }

    /**
     * <br> 功能简述:查找离线的收藏
     */
    public List<RssCollectionsInfo> findOfflineSubscriptions(String unitId, String puid) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        if (!db.isOpen())
            return null;
        // The projection is narrow, so columns are read by position (0 to 2) below, not through
        // cursorToInfo, which needs every column. Each returned info carries only siteId, siteName
        // and resourceType.
        Cursor cursor = db.query("subscription", new String[]{"siteId", "siteName", "resourceType", "lastUpdate"},
                "unitId = ? and owner=? and readOffline= 1", new String[]{unitId, puid},
                null, null, "lastUpdate");
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        List<RssCollectionsInfo> ret = new ArrayList<>();

        while (cursor.moveToNext()) {
            RssCollectionsInfo info = new RssCollectionsInfo();
            info.setSiteId(cursor.getString(0));
            info.setSiteName(cursor.getString(1));
            info.setResourceType(cursor.getInt(2));
            ret.add(info);
        }

        cursor.close();
        return ret;
    }

    /**
     * <br> 功能简述:更新未下载完成的状态为未下载
     */
    public synchronized boolean clearReadOffline(String unitId, String puid, String sid) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        if (!db.isOpen())
            return false;
        db.execSQL("update subscription set readOffline=? where unitId=? and owner=? and siteId=?", new String[]{"0", unitId, puid, sid});
        return true;
    }


    /**
     * Guest rows are those whose owner is the literal 'guest'. They match either the given unit or
     * any unitId of 0 or below. types must be non-empty, because one "resourceType = ?" is always
     * emitted.
     */
    public List<RssCollectionsInfo> findGuestByResourceTypes(int[] types, String uid, boolean descending) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        if (!db.isOpen()) return null;

        List<RssCollectionsInfo> records = new ArrayList<>();
        Cursor cursor = null;

        String selection = "";
        String conditions = "";
        conditions = "resourceType = ? ";
        for (int i = 1; i < types.length; i++) {
            conditions += "or resourceType = ? ";
        }
        // 游客收藏：本单位或unitId<=0的记录
        selection = "(" + conditions + ") and (unitId = ? or unitId<=0) and owner = 'guest'";
        // One slot per type plus one for uid. uid goes last to match the unitId placeholder, which
        // follows the type placeholders. For example, types {2, 5} gives ["2", "5", uid].
        String[] args = new String[types.length + 1];
        for (int i = 0; i < types.length; i++) {
            args[i] = String.valueOf(types[i]);
        }
        args[args.length - 1] = uid;
        String orderBy = "siteOrder";
        if (descending) orderBy += " desc";

        try {
            cursor = db.query("subscription", null, selection, args, null, null, orderBy);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor == null) return records;
        if (cursor.getCount() == 0) {
            cursor.close();
            return records;
        }

        while (cursor.moveToNext()) {
            records.add(cursorToInfo(cursor));
        }
        cursor.close();
        return records;
    }

    /**
     * Reads each field by column name, so the cursor must come from a query that selects all
     * columns, as the other finders here do with a null projection. Returns null only for a null
     * cursor.
     */
    public RssCollectionsInfo cursorToInfo(Cursor c) {
        RssCollectionsInfo info = null;
        if (c != null) {
            info = new RssCollectionsInfo();
            info.setSiteId(c.getString(c.getColumnIndex("siteId")));
            info.setSiteName(c.getString(c.getColumnIndex("siteName")));
            info.setCateId(c.getString(c.getColumnIndex("cateId")));
            info.setCateName(c.getString(c.getColumnIndex("cateName")));
            info.setLogoUrl(c.getString(c.getColumnIndex("logoUrl")));
            info.setCover(c.getString(c.getColumnIndex("cover")));
            info.setOwner(c.getString(c.getColumnIndex("owner")));
            info.setUnitId(c.getString(c.getColumnIndex("unitId")));
            info.setOrder(c.getInt(c.getColumnIndex("siteOrder")));
            info.setLastUpdate(c.getLong(c.getColumnIndex("lastUpdate")));
            info.setResourceType(c.getInt(c.getColumnIndex("resourceType")));
            info.setReadOffline(c.getInt(c.getColumnIndex("readOffline")));
            info.setAudioEpisode(c.getInt(c.getColumnIndex("audioepisode")));
            info.setAbstracts(c.getString(c.getColumnIndex("abstract")));
            info.setLastUpdate(c.getLong(c.getColumnIndex("lastUpdate")));
        }
        return info;
    }


    /**
     * 向订阅数据库中插入数据
     *
     * @param rssCollectionsInfo 这个记录会在数据库里插入的
     */
    public synchronized boolean insert(RssCollectionsInfo rssCollectionsInfo) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        if (!db.isOpen()) return false;
        boolean updated = false;
        ContentValues values = toContentValues(rssCollectionsInfo);
        int order = rssCollectionsInfo.getOrder();
        if (order == 0) {
            order = Math.max(getMaxSiteOrder(rssCollectionsInfo.getUnitId(), rssCollectionsInfo.getOwner()), 0) + 1;
        }
        values.put("siteOrder", order);
        try {
            updated = db.insert("subscription", null, values) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updated;
    }

    /**
     * Assigns siteOrder 1, 2, 3 and so on in list order, counting only sites that find returns.
     * For example, ["a", "x", "b"] with "x" absent gives a=1 and b=2. The result requires a
     * non-empty puid.
     */
    public synchronized boolean updateOrder(List<String> orderList, String unitId, String puid) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        if (!db.isOpen()) return false;
        boolean updated = false;
        if (null == orderList || puid == null || puid.equals("")) return false;
        int order = 0;
        // Everything runs in one transaction, and it is committed only if the last update
        // succeeded. A failed update breaks the loop, and endTransaction then rolls back all
        // earlier changes. A list with no found sites also commits nothing and returns false.
        db.beginTransaction();
        try {
            for (String siteId : orderList) {
                if (siteId == null) continue;
                RssCollectionsInfo record = find(siteId, unitId, puid);
                if (record == null) continue;
                order++;
                record.setOrder(order);
                // The found record is passed as both arguments, so its own owner is used. A record
                // that matched as a shared null-owner row is updated as that null-owner row. The
                // nested synchronized call re-enters the monitor already held by this thread.
                updated = updateInfo(record, record);
                if (!updated) break;
            }
            if (updated) {
                db.setTransactionSuccessful();
            }

        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
        return updated;
    }

    /**
     * 更新收藏信息
     *
     * @param rssCollectionsInfo    原收藏信息，按其siteId和unitId定位记录
     * @param curRssCollectionsInfo 新的收藏信息
     */
    public synchronized boolean updateInfo(RssCollectionsInfo rssCollectionsInfo, RssCollectionsInfo curRssCollectionsInfo) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        if (!db.isOpen()) return false;
        boolean updated = false;
        ContentValues values = toContentValues(curRssCollectionsInfo);
        String whereClause;
        ArrayList<String> argsList = new ArrayList<>();
        String owner = curRssCollectionsInfo.getOwner();
        if (owner == null) {
            whereClause = "owner is null";
        } else {
            whereClause = "owner = ? ";
            argsList.add(owner);
        }

        whereClause = "siteId=? and unitId=? and " + whereClause;
        argsList.add(0, rssCollectionsInfo.getSiteId());
        argsList.add(1, rssCollectionsInfo.getUnitId());


        try {
            updated = db.update("subscription", values, whereClause, argsList.toArray(new String[argsList.size()])) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updated;
    }

    /**
     * 删除订阅
     *
     * @param siteId 站点id
     * @param unitId 区域id
     * @param puid   用户id
     */
    public synchronized boolean delete(String siteId, String unitId, String puid) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        if (!db.isOpen()) return false;
        boolean updated = false;

        String whereClause;
        ArrayList<String> argsList = new ArrayList<>();
        if (puid == null) {
            whereClause = "owner is null";
        } else {
            whereClause = "owner = ? ";
            argsList.add(puid);
        }
        whereClause = "siteId = ? and unitId = ? and " + whereClause;
        argsList.add(0, siteId);
        argsList.add(1, unitId);

        try {
            updated = db.delete("subscription", whereClause, argsList.toArray(new String[argsList.size()])) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updated;
    }


    /**
     * Matches by siteId alone, so it changes the episode on every row for that site across all
     * units and owners. Only SQLException is caught and reported as false.
     */
    public synchronized boolean setAudioEpisode(int episode, String siteId) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        if (!db.isOpen()) return false;
        boolean updated = false;
        String sql = "update subscription set audioepisode=? where siteId=?";
        String args[] = {episode + "", siteId};
        try {
            db.execSQL(sql, args);
            updated = true;
        } catch (SQLException e) {
            updated = false;
        }
        return updated;
    }

    /**
     * Has an empty body and touches no state.
     */
    public void noOp() {
    }


}
