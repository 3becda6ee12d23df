/*
 * Stores and queries app entries in a SQLite table named "app" plus a per-instance suffix, so each
 * suffix gets its own table with the same columns. getInstance caches one DAO per suffix, and the
 * constructor asks DbUtils to create that table from AppInfoSchema before any query runs. Reads
 * build a Cursor and hand it to the inherited get, exist or query helpers, with appMapper turning
 * rows into AppInfo objects, while inserts and full updates build their values through
 * toContentValues. Most lookups key on owner and unitId together with aId, appId or url, and
 * siteOrder gives each app its position within one owner and unit pair.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.mobile.app.AppInfo;

import app.base.AbstractRowMapper;
import app.cache2.BaseDao;
import app.base.db.DbUtils;
import app.base.RowMapper;
import app.net.http2.StringUtils2;
import app.net.http2.StringUtils3;
import rss.subscription.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AppInfoDao extends BaseDao {

    public DatabaseHelper dbHelper;
    public String suffix;

    /**
     * Cache filled lazily by getInstance, holding one DAO per suffix; it stays null until the
     * first call.
     */
    public static Map<String,AppInfoDao> instances;

    /**
     * Maps one row back into an AppInfo column by column, the reverse of toContentValues; addState
     * becomes a boolean that is true only when the stored value is exactly 1.
     */
    public static final RowMapper<AppInfo> appMapper = new AbstractRowMapper<AppInfo>() {
        @Override
        public AppInfo mapRow(Cursor cursor) throws SQLiteException {
            AppInfo info = new AppInfo();
            info.setAid(getString(cursor,AppInfoSchema.COLUMN_AID));
            info.setAppId(getString(cursor,AppInfoSchema.COLUMN_APP_ID));
            info.setName(getString(cursor,AppInfoSchema.COLUMN_APP_NAME));
            info.setCataId(getString(cursor,AppInfoSchema.COLUMN_CATA_ID));
            info.setOwner(getString(cursor,AppInfoSchema.COLUMN_OWNER));
            info.setUnitId(getString(cursor,AppInfoSchema.COLUMN_UNIT_ID));
            info.setOrder(getInt(cursor,AppInfoSchema.COLUMN_SITE_ORDER));
            info.setUrl(getString(cursor,AppInfoSchema.COLUMN_APP_URL));
            info.setAvailable(getInt(cursor,AppInfoSchema.COLUMN_AVAILABLE));
            info.setResourceType(getInt(cursor,AppInfoSchema.COLUMN_RESOURCE_TYPE));
            info.setDescription(getString(cursor,AppInfoSchema.COLUMN_DESCRIPTION));
            info.setFocus(getInt(cursor,AppInfoSchema.COLUMN_FOCUS));
            info.setLoginId(getInt(cursor,AppInfoSchema.COLUMN_LOGIN_ID));
            info.setLogoUrl(getString(cursor,AppInfoSchema.COLUMN_LOGO_URL));
            info.setLoginUrl(getString(cursor,AppInfoSchema.COLUMN_LOGIN_URL));
            info.setNeedLogin(getInt(cursor,AppInfoSchema.COLUMN_NEED_LOGIN));
            info.setProperties(getString(cursor,AppInfoSchema.COLUMN_PROPERTIES));
            info.setUseClientTool(getInt(cursor,AppInfoSchema.COLUMN_USER_CLIENT_TOOL));
            info.setOtherConfig(getString(cursor,AppInfoSchema.COLUMN_OTHER_CONFIG));
            info.setAdded(getInt(cursor,AppInfoSchema.COLUMN_ADD_STATE)==1);
            info.setUpdateTime(getLong(cursor,AppInfoSchema.COLUMN_UPDATE_TIME));
            info.setJsonStr(getString(cursor,AppInfoSchema.COLUMN_JSON_STR));
            return info;
        }
    };

    /**
     * Keeps the suffix for every later table name and creates the suffixed table during
     * construction, so an instance can be queried as soon as it exists.
     */
    public AppInfoDao(Context context, String suffix){
        this.suffix = suffix;
        this.dbHelper = DatabaseHelper.getInstance(context);
        DbUtils.createTable(dbHelper.getWritableDb(), new AppInfoSchema(), AppInfoSchema.TABLE_NAME + suffix);
    }

    /**
     * Synchronized so two threads asking for the same suffix share one instance; the Context is
     * used only when that instance is first built, and later calls with the same suffix ignore it.
     */
    public static synchronized AppInfoDao getInstance(Context context, String suffix){
        if(instances == null){
            instances = new HashMap<>();
        }
        AppInfoDao appInfoDao = instances.get(suffix);
        if(appInfoDao == null){
            appInfoDao = new AppInfoDao(context,suffix);
            instances.put(suffix,appInfoDao);
        }
        return appInfoDao;
    }
    /**
     * Finds the row matching all three keys and maps it with appMapper through the inherited get.
     */
    public AppInfo getByAidOwnerUnit(String aId, String owner, String unitId){
        return get(dbHelper.getReadableDb().query(AppInfoSchema.TABLE_NAME+suffix, null,
                "aId = ? and "+AppInfoSchema.COLUMN_OWNER+" = ? and " + AppInfoSchema.COLUMN_UNIT_ID+" = ?",
                new String[]{aId,owner,unitId},null,null,null),appMapper);
    }
    /**
     * Unlike the other exists checks, any exception from the query is printed and reported as
     * false instead of being thrown.
     */
    public boolean existsByAidOwnerUnit(String aId, String owner, String unitId){
        try {
            return exist(dbHelper.getReadableDb().query(AppInfoSchema.TABLE_NAME+suffix, null,
                    "aId = ? and "+AppInfoSchema.COLUMN_OWNER+" = ? and " + AppInfoSchema.COLUMN_UNIT_ID+" = ?",
                    new String[]{aId,owner,unitId},null,null,null));
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
    public boolean existsByAppIdOwnerUnit(String appId, String owner, String unitId){
        return exist(dbHelper.getReadableDb().query(AppInfoSchema.TABLE_NAME+suffix, null,
                AppInfoSchema.COLUMN_APP_ID+" = ? and "+AppInfoSchema.COLUMN_OWNER+" = ? and " + AppInfoSchema.COLUMN_UNIT_ID+" = ?",
                new String[]{appId,owner,unitId},null,null,null));
    }
    public boolean existsByUrlOwnerUnit(String url,String owner, String unitId){
        return exist(dbHelper.getReadableDb().query(AppInfoSchema.TABLE_NAME+suffix, null,
                AppInfoSchema.COLUMN_APP_URL+" = ? and "+AppInfoSchema.COLUMN_OWNER+" = ? and " + AppInfoSchema.COLUMN_UNIT_ID+" = ?",
                new String[]{url,owner,unitId},null,null,null));
    }
    /**
     * Matches on aId alone, across every owner and unit stored in this table.
     */
    public boolean exist(String aId){
        return exist(dbHelper.getReadableDb().query(AppInfoSchema.TABLE_NAME+suffix, null,"aId = ?",
                new String[]{aId},null,null,null));
    }

    /**
     * Looks up by url alone, ignoring owner and unit.
     */
    public AppInfo getByUrl(String url){
        return get(dbHelper.getReadableDb().query(AppInfoSchema.TABLE_NAME+suffix, null,
                AppInfoSchema.COLUMN_APP_URL+" = ?",
                new String[]{url},null,null,null),appMapper);
    }
    /**
     * Builds the column values for insert and update; addState is always 1 and updateTime is the
     * current clock in milliseconds, so every write marks the row as added and refreshes its time.
     * siteOrder is copied from the AppInfo as is, and insertInfo may replace it.
     */
    private ContentValues toContentValues(AppInfo appInfo){
        ContentValues contentValues = new ContentValues();
        contentValues.put(AppInfoSchema.COLUMN_AID,appInfo.getAid());
        contentValues.put(AppInfoSchema.COLUMN_APP_ID,appInfo.getAppId());
        contentValues.put(AppInfoSchema.COLUMN_APP_NAME,appInfo.getName());
        contentValues.put(AppInfoSchema.COLUMN_CATA_ID,appInfo.getCataId());
        contentValues.put(AppInfoSchema.COLUMN_OWNER,appInfo.getOwner());
        contentValues.put(AppInfoSchema.COLUMN_UNIT_ID,appInfo.getUnitId());
        contentValues.put(AppInfoSchema.COLUMN_SITE_ORDER,appInfo.getOrder());
        contentValues.put(AppInfoSchema.COLUMN_APP_URL,appInfo.getUrl());
        contentValues.put(AppInfoSchema.COLUMN_AVAILABLE,appInfo.getAvailable());
        contentValues.put(AppInfoSchema.COLUMN_RESOURCE_TYPE,appInfo.getResourceType());
        contentValues.put(AppInfoSchema.COLUMN_DESCRIPTION,appInfo.getDescription());
        contentValues.put(AppInfoSchema.COLUMN_FOCUS,appInfo.getFocus());
        contentValues.put(AppInfoSchema.COLUMN_LOGIN_ID,appInfo.getLoginId());
        contentValues.put(AppInfoSchema.COLUMN_LOGO_URL,appInfo.getLogoUrl());
        contentValues.put(AppInfoSchema.COLUMN_LOGIN_URL,appInfo.getLoginUrl());
        contentValues.put(AppInfoSchema.COLUMN_NEED_LOGIN,appInfo.getNeedLogin());
        contentValues.put(AppInfoSchema.COLUMN_PROPERTIES,appInfo.getProperties());
        contentValues.put(AppInfoSchema.COLUMN_USER_CLIENT_TOOL,appInfo.getUseClientTool());
        contentValues.put(AppInfoSchema.COLUMN_OTHER_CONFIG,appInfo.getOtherConfig());
        contentValues.put(AppInfoSchema.COLUMN_ADD_STATE,1);
        contentValues.put(AppInfoSchema.COLUMN_UPDATE_TIME,System.currentTimeMillis());
        contentValues.put(AppInfoSchema.COLUMN_JSON_STR,appInfo.getJsonStr());
        return contentValues;
    }
    public AppInfo getByAppId(String appId){
        return get(dbHelper.getReadableDb().query(AppInfoSchema.TABLE_NAME+suffix, null,
                AppInfoSchema.COLUMN_APP_ID+" = ?",
                new String[]{appId},null,null,null),appMapper);
    }
    /**
     * Ascending by siteOrder.
     */
    public List<AppInfo> listByOwnerUnit(String owner,String unitId){
        return  listByOwnerUnitOrdered(owner,unitId, false);
    }

    /**
     * Sorted by siteOrder, highest first when isDesc is true.
     */
    public List<AppInfo> listByOwnerUnitOrdered(String owner, String unitId, boolean isDesc) {

        return query(dbHelper.getReadableDb().query(AppInfoSchema.TABLE_NAME+suffix, null,
                AppInfoSchema.COLUMN_OWNER+" = ? and "+AppInfoSchema.COLUMN_UNIT_ID+" = ?",
                new String[]{owner,unitId},null,null,
                AppInfoSchema.COLUMN_SITE_ORDER+(isDesc ? " desc" : "")),appMapper);
    }
    /**
     * Returns the largest siteOrder among rows matching the given owner and unitId, or
     * Integer.MAX_VALUE - 1 when the database is not open; an empty owner or unitId drops that
     * filter instead of matching empty values.
     */
    public int getMaxSiteOrder(String owner, String unitId) {
        Cursor maxOrderCursor = null;
        SQLiteDatabase db = dbHelper.getReadableDb();
        if (!db.isOpen()) {
            return Integer.MAX_VALUE - 1;
        } else {
            List<String> params = new ArrayList();
            String ownerStatement = "";
            if (!StringUtils3.isEmpty(owner)) {
                ownerStatement = " and " + "owner" + " = ?";
                params.add(owner);
            }

            String unitIdStatement = "";
            if (!StringUtils3.isEmpty(unitId)) {
                unitIdStatement = " and " + "unitId" + " = ?";
                params.add(unitId);
            }

            // "where 1 = 1" lets each optional clause begin with " and "; for owner "u1" and an
            // empty unitId the query ends in "where 1 = 1 and owner = ?" with params ["u1"].
            String sql = "select max(siteOrder) from app"+ suffix + " where 1 = 1" + ownerStatement + unitIdStatement;

            // returned when the query fails or yields no row
            int maxOrder = Integer.MAX_VALUE - 1;
            try {
                maxOrderCursor = db.rawQuery(sql, params.toArray(new String[params.size()]));
                if (maxOrderCursor != null && maxOrderCursor.moveToFirst()) {
                    maxOrder = maxOrderCursor.getInt(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (maxOrderCursor != null) {
                    maxOrderCursor.close();
                }

            }

            return maxOrder;
        }
    }
    /**
     * A non-zero order is kept, while order 0 appends the row after the current maximum for its
     * owner and unit, e.g. a maximum of 5 gives 6; Math.max keeps a negative maximum from
     * producing an order below 1. Synchronized so two inserts on this instance do not read the
     * same maximum. Returns true when insert yields a positive row id.
     */
    public synchronized boolean insertInfo(final AppInfo appInfo) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        ContentValues v = toContentValues(appInfo);
        int siteOrder = appInfo.getOrder();
        if (siteOrder == 0) {
            siteOrder = Math.max(this.getMaxSiteOrder(appInfo.getOwner(), appInfo.getUnitId()), 0) + 1;
        }

        // Overwrites the siteOrder already put by toContentValues with the computed value.
        v.put("siteOrder", siteOrder);
        return db.insert(AppInfoSchema.TABLE_NAME+suffix,null,v)>0;
    }
    /**
     * Changes only siteOrder of the row matching appId, owner and unitId; true when at least one
     * row changed.
     */
    public synchronized boolean updateSiteOrder(String appId, String owner, String unitId, int siteOrder) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        ContentValues v = new ContentValues();
        v.put("siteOrder", siteOrder);
        return db.update(AppInfoSchema.TABLE_NAME+suffix, v,
                "" + AppInfoSchema.COLUMN_APP_ID + " = ? and " + AppInfoSchema.COLUMN_OWNER + " = ? and " + AppInfoSchema.COLUMN_UNIT_ID + " = ?",
                new String[]{
                        appId,
                        owner,
                        unitId
                })>0;
    }
    /**
     * Gives each app its position in listOrder, counting from 1 and skipping empty appIds without
     * using up a number, so ["a", "", "b"] gives a = 1 and b = 2. A closed database, a null list
     * or an empty owner returns false without starting a transaction. Note that the parameters
     * come as unitId, owner here but are passed to updateSiteOrder as owner, unitId.
     */
    public synchronized boolean saveSiteOrders(List<String> listOrder, String unitId, String owner) {
        boolean success = false;
        int siteOrder = 0;
        SQLiteDatabase db = dbHelper.getWritableDb();
        boolean isOpen = db.isOpen();
        if (!isOpen) {
            return false;
        } else if (listOrder != null && !StringUtils2.isEmpty(owner)) {
            db.beginTransaction();

            try {
                Iterator<String> iterator = listOrder.iterator();

                while(iterator.hasNext()) {
                    String appId = iterator.next();
                    if (!StringUtils2.isEmpty(appId)) {
                        ++siteOrder;
                        success = this.updateSiteOrder(appId, owner, unitId, siteOrder);
                        if (!success) {
                            break;
                        }
                    }
                }

                // Committing only here means endTransaction rolls back every earlier update when
                // one matched no row, and also when no non-empty appId was seen, since success
                // then stays false.
                if (success) {
                    db.setTransactionSuccessful();
                }
            } catch (Exception e) {
                // the transaction is rolled back; the last update result is returned
            } finally {
                db.endTransaction();
            }

            return success;
        } else {
            return false;
        }
    }
    /**
     * Removes every row from this suffix's table; returns false when it was already empty.
     */
    public boolean deleteAll(){
        return dbHelper.getWritableDb().delete(AppInfoSchema.TABLE_NAME+suffix, null, null)>0;
    }
    /**
     * Rewrites every column of the row matching the AppInfo's aId, owner and unitId, including
     * siteOrder as the AppInfo holds it, addState 1 and a fresh updateTime; true when a row
     * changed.
     */
    public synchronized boolean updateInfo(final AppInfo appInfo) {
        int ra;
        SQLiteDatabase db = dbHelper.getWritableDb();
        ContentValues v = toContentValues(appInfo);
        ra =db.update(AppInfoSchema.TABLE_NAME+suffix,v,
                "aId = ? and "+AppInfoSchema.COLUMN_OWNER+" = ? and "+AppInfoSchema.COLUMN_UNIT_ID+" = ?",
                new String[]{appInfo.getAid(),appInfo.getOwner(),appInfo.getUnitId()});
        return ra>0;
    }
    /**
     * Deletes the rows matching all three keys; true when any was removed.
     */
    public boolean deleteByAidOwnerUnit(String aId, String owner, String unitId){
        return dbHelper.getWritableDb().delete(AppInfoSchema.TABLE_NAME+suffix,"aId = ? and "
                +AppInfoSchema.COLUMN_OWNER+" = ? and "+AppInfoSchema.COLUMN_UNIT_ID+" = ?",
                new String[]{aId,owner,unitId})>0;

    }
}
