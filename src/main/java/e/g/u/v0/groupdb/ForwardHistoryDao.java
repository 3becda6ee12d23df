/*
 * Stores and reads per-user forward history records in one SQLite table, through a database
 * obtained from the helper on each call. A record is identified by user id, id and target type.
 * Inserts and updates turn a ForwardHistory into a row with toContentValues, and every list or
 * find turns rows back into objects with fromCursor. Most lists order by update time, newest
 * first, and take an optional count cap; listByTopSign instead orders by order number within one
 * top sign value. getNextOrderNumber and getMinOrderNumber derive order numbers at either end of
 * those sequences, and trimHistory keeps only the newest entries whose top sign is 0.
 */
package e.g.u.v0.groupdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.group.ForwardHistory;

import java.util.ArrayList;
import java.util.List;

import e.g.u.v0.groupdb.ForwardHistoryContract.HistoryColumns;

public class ForwardHistoryDao {

    /**
     * Created once in the constructor; every method opens a readable or writable database from it
     * instead of holding a database of its own.
     */
    public ForwardHistoryDbHelper dbHelper;

    public ForwardHistoryDao(Context ctx) {
        dbHelper = new ForwardHistoryDbHelper(ctx);
    }

    /**
     * Writes all seven columns, so update also rewrites the three key columns, with the same
     * values that were used to match the row.
     */
    private ContentValues toContentValues(ForwardHistory h) {
        ContentValues cv = new ContentValues();
        cv.put(HistoryColumns.USER_ID, h.getUserId());
        cv.put(HistoryColumns.ID, h.getId());
        cv.put(HistoryColumns.TARGET_TYPE, h.getTargetType());
        cv.put(HistoryColumns.JSON, h.getJson());
        cv.put(HistoryColumns.UPDATE_TIME, h.getUpdateTime());
        cv.put(HistoryColumns.TOP_SIGN, h.getTopSign());
        cv.put(HistoryColumns.ORDER_NUMBER, h.getOrderNumber());
        return cv;
    }

    public long insert(ForwardHistory history) {
        try {
            // USER_ID is passed as the null column hack that Android's insert takes for empty
            // value sets; the call returns the new row id, or -1 on failure, and a thrown
            // exception also ends in -1.
            return dbHelper.getWritableDatabase().insert(HistoryColumns.TABLE_FORWARD, HistoryColumns.USER_ID, toContentValues(history));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Matches on the three key columns, with targetType turned into a string because selection
     * arguments are strings; returns the number of changed rows, so 0 means no such record exists,
     * and -1 after an exception.
     */
    public long update(ForwardHistory history) {
        try {
            int rowCount = dbHelper.getWritableDatabase().update(HistoryColumns.TABLE_FORWARD, toContentValues(history),
                    HistoryColumns.USER_ID + " = ? AND "
                            + HistoryColumns.ID + " = ? AND "
                            + HistoryColumns.TARGET_TYPE + " = ? "
                    , new String[]{history.getUserId(), history.getId(), history.getTargetType() + ""});
            return rowCount;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public List<ForwardHistory> listByUser(String userId) {
        // A count of 0 takes the branch without LIMIT, so this returns every row of the user,
        // newest first.
        return listRecentByUser(userId, 0);
    }

    /**
     * Looks columns up by name, so it reads both SELECT * results and ALL_COLUMNS queries whatever
     * their column order; the cursor must already sit on a row.
     */
    private ForwardHistory fromCursor(Cursor cursor) {
        ForwardHistory h = new ForwardHistory();
        h.setUserId(cursor.getString(cursor.getColumnIndex(HistoryColumns.USER_ID)));
        h.setId(cursor.getString(cursor.getColumnIndex(HistoryColumns.ID)));
        h.setTargetType(cursor.getInt(cursor.getColumnIndex(HistoryColumns.TARGET_TYPE)));
        h.setJson(cursor.getString(cursor.getColumnIndex(HistoryColumns.JSON)));
        h.setUpdateTime(cursor.getLong(cursor.getColumnIndex(HistoryColumns.UPDATE_TIME)));
        h.setTopSign(cursor.getInt(cursor.getColumnIndex(HistoryColumns.TOP_SIGN)));
        h.setOrderNumber(cursor.getInt(cursor.getColumnIndex(HistoryColumns.ORDER_NUMBER)));
        return h;
    }

    /**
     * A count above 0 adds a LIMIT, so with 8 rows and count 5 the 5 newest are returned; 0 or
     * less returns all rows. Exceptions are printed and whatever was collected so far is returned,
     * which may be an empty list.
     */
    public List<ForwardHistory> listRecentByUser(String userId, int count) {
        List<ForwardHistory> list = new ArrayList<>();
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = null;
            if(count > 0){
                cursor = db.rawQuery("SELECT * FROM "+ HistoryColumns.TABLE_FORWARD
                                +" WHERE "+ HistoryColumns.USER_ID+" = ?"
                                +" ORDER BY "+ HistoryColumns.UPDATE_TIME+" DESC"
                                +" LIMIT "+count
                        , new String[]{userId});
            }else{
                cursor = db.query(HistoryColumns.TABLE_FORWARD, HistoryColumns.ALL_COLUMNS,
                        HistoryColumns.USER_ID + " = ? "
                        , new String[]{userId}, null, null
                        , HistoryColumns.UPDATE_TIME + " DESC");
            }
            while (cursor.moveToNext()) {
                ForwardHistory h = fromCursor(cursor);
                list.add(h);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Works like listRecentByUser but also filters on one target type.
     */
    public List<ForwardHistory> listByUserAndType(String userId, int targetType, int count) {
        List<ForwardHistory> list = new ArrayList<>();
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = null;
            if(count > 0){
                cursor = db.rawQuery("SELECT * FROM "+ HistoryColumns.TABLE_FORWARD
                                +" WHERE "+ HistoryColumns.USER_ID+" = ? "
                                +" AND "+ HistoryColumns.TARGET_TYPE+" = ? "
                                +" ORDER BY "+ HistoryColumns.UPDATE_TIME+" DESC"
                                +" LIMIT "+count
                        , new String[]{userId,targetType+""});
            }else{
                cursor = db.query(HistoryColumns.TABLE_FORWARD, HistoryColumns.ALL_COLUMNS,
                        HistoryColumns.USER_ID + " = ? AND "
                                + HistoryColumns.TARGET_TYPE + " = ? "
                        , new String[]{userId, targetType + ""}, null, null
                        , HistoryColumns.UPDATE_TIME + " DESC");
            }
            while (cursor.moveToNext()) {
                ForwardHistory h = fromCursor(cursor);
                list.add(h);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * With topSign 0 the result is capped at orderCount rows; any other value returns all rows
     * with that sign. Both orders are ascending by order number.
     */
    public List<ForwardHistory> listByTopSign(String userId, int topSign, int orderCount) {
        List<ForwardHistory> list = new ArrayList<>();
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String sql;
            if(topSign == 0) {
                sql = "SELECT * FROM "+ HistoryColumns.TABLE_FORWARD
                        +" WHERE "+ HistoryColumns.USER_ID+" = ?"
                        +" AND "+ HistoryColumns.TOP_SIGN+" = ? "
                        +" ORDER BY "+ HistoryColumns.ORDER_NUMBER+" ASC"
                        +" LIMIT "+orderCount;
            }else {
                sql = "SELECT * FROM "+ HistoryColumns.TABLE_FORWARD
                        +" WHERE "+ HistoryColumns.USER_ID+" = ?"
                        +" AND "+ HistoryColumns.TOP_SIGN+" = ? "
                        +" ORDER BY "+ HistoryColumns.ORDER_NUMBER+" ASC";
            }
            Cursor cursor = db.rawQuery(sql, new String[]{userId, topSign+""});
            while (cursor.moveToNext()) {
                ForwardHistory h = fromCursor(cursor);
                list.add(h);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns the first matching row, or null when nothing matches or the query throws.
     */
    public ForwardHistory findByUserIdAndIdAndType(String userId, String id, int targetType) {
        ForwardHistory h = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query(HistoryColumns.TABLE_FORWARD, HistoryColumns.ALL_COLUMNS,
                    HistoryColumns.USER_ID + " = ? AND "
                            + HistoryColumns.ID + " = ? AND "
                            + HistoryColumns.TARGET_TYPE + " = ? "
                    , new String[]{userId, id, targetType + ""}, null, null, null);
            if (cursor.moveToNext()) {
                h = fromCursor(cursor);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return h;
    }


    /**
     * Returns the number of deleted rows, 0 when none matched, and -1 when the delete throws.
     */
    public int deleteByUserIdAndIdAndType(String userId, String id, int targetType) {
        int rowCont = -1;
        try {
            rowCont = dbHelper.getWritableDatabase().delete(HistoryColumns.TABLE_FORWARD,
                    HistoryColumns.USER_ID + " = ? AND "
                            + HistoryColumns.ID + " = ? AND "
                            + HistoryColumns.TARGET_TYPE + " = ? "
                    , new String[]{userId, id, targetType + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowCont;
    }

    /**
     * Reads the rows with TOP_SIGN 1, highest order number first, and returns that number plus
     * one; a highest value of 4 gives 5, and no such rows gives 0. Exceptions are not caught here
     * and reach the caller.
     */
    public int getNextOrderNumber(String userId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "SELECT * FROM "+ HistoryColumns.TABLE_FORWARD
                +" WHERE "+ HistoryColumns.USER_ID+" = ?"
                +" AND "+ HistoryColumns.TOP_SIGN+" = ? "
                +" ORDER BY "+ HistoryColumns.ORDER_NUMBER+" DESC";
        Cursor cursor = db.rawQuery(sql, new String[]{userId, "1"});
        ForwardHistory h = null;
        // The break makes this loop read only the first row.
        while (cursor.moveToNext()) {
            h = fromCursor(cursor);
            break;
        }
        cursor.close();
        if(h == null){
            return 0;
        }
        return h.getOrderNumber() + 1;
    }

    /**
     * Reads the rows with TOP_SIGN 0, lowest order number first, and returns that number minus
     * one, so a new entry sorts before them in listByTopSign's ascending order; a lowest value of
     * 2 gives 1, 0 gives -1, and no rows gives 0.
     */
    public int getMinOrderNumber(String userId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "SELECT * FROM "+ HistoryColumns.TABLE_FORWARD
                +" WHERE "+ HistoryColumns.USER_ID+" = ?"
                +" AND "+ HistoryColumns.TOP_SIGN+" = ? "
                +" ORDER BY "+ HistoryColumns.ORDER_NUMBER+" ASC";
        Cursor cursor = db.rawQuery(sql, new String[]{userId, "0"});
        ForwardHistory h = null;
        while (cursor.moveToNext()) {
            h = fromCursor(cursor);
            break;
        }
        cursor.close();
        if(h == null){
            return 0;
        }
        return h.getOrderNumber() - 1;
    }

    public List<ForwardHistory> listByUserAndTypes(String userId, int[] targetTypes, int count) {
        // A single type goes to listByUserAndType; for more, the loop below builds one placeholder
        // per type.
        if(targetTypes.length == 1){
            return listByUserAndType(userId,targetTypes[0],count);
        }
        List<ForwardHistory> list = new ArrayList<>();
        try {
            List<String> argList = new ArrayList<>();
            argList.add(userId);
            StringBuilder sb = new StringBuilder();
            sb.append("(");
            // For types {1, 3} this builds "(TARGET_TYPE = ?  or TARGET_TYPE = ? )" with arguments
            // [userId, "1", "3"], in the same order as the placeholders; the parentheses make the
            // AND with the user filter apply to the whole OR group.
            for(int i = 0;i < targetTypes.length;i++){
                sb.append(ForwardHistoryContract.HistoryColumns.TARGET_TYPE+" = ? ");
                if(i < targetTypes.length-1){
                    sb.append(" or ");
                }
                argList.add(targetTypes[i]+"");
            }
            sb.append(")");
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = null;
            // As in listRecentByUser, only a count above 0 adds a LIMIT.
            if(count > 0){
                cursor = db.rawQuery("SELECT * FROM "+ HistoryColumns.TABLE_FORWARD
                                +" WHERE "+ HistoryColumns.USER_ID+" = ? "
                                +" AND "+sb.toString()+" ORDER BY "
                                + HistoryColumns.UPDATE_TIME+" DESC"
                                +" LIMIT "+count
                        , argList.toArray(new String[0]));
            }else{
                cursor = db.query(HistoryColumns.TABLE_FORWARD, HistoryColumns.ALL_COLUMNS,
                        HistoryColumns.USER_ID + " = ? AND "
                                +sb.toString()
                        , argList.toArray(new String[0]), null, null, HistoryColumns.UPDATE_TIME + " DESC");
            }

            while (cursor.moveToNext()) {
                ForwardHistory h = fromCursor(cursor);
                list.add(h);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 记录条目超过{@param count}个就删除更早的头部一部分，只保保留最近{@param count}个
     */
    public void trimHistory(String userId, int count) {
        // Only rows with TOP_SIGN 0 are counted and trimmed, so top-signed entries are never
        // removed here.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM "+ HistoryColumns.TABLE_FORWARD +" WHERE " + HistoryColumns.USER_ID + " = ?"
                +" AND "+ HistoryColumns.TOP_SIGN+" = ? "
                 +" ORDER BY "+HistoryColumns.UPDATE_TIME+" DESC", new String[]{userId, "0"});
        //如果超过多少条就删除
        int realCount = cursor.getCount();
        // At or under the limit nothing changes; with 12 rows and count 10, the 10 newest are kept
        // and the 2 oldest dropped.
        if (realCount <= count) {
            cursor.close();
            return;
        }
        List<ForwardHistory> trimSourceList = new ArrayList<>();
        int saveCount = 0;
        // The cursor is newest first, so the first count rows read are the ones to keep; a count
        // of 0 keeps none, and every non-top row is deleted.
        while (cursor.moveToNext() && saveCount < count) {
            ForwardHistory h = fromCursor(cursor);
            trimSourceList.add(h);
            saveCount++;
        }
        cursor.close();
        // The delete and the reinserts run in one transaction, so either both commit or neither
        // does.
        db.beginTransaction();
        try {
            // Removes all non-top rows of the user, including the ones kept in memory, which the
            // loop below then inserts again.
            db.execSQL("DELETE FROM "+ HistoryColumns.TABLE_FORWARD
                    +" WHERE "+ HistoryColumns.USER_ID+" = ?"
                    +" AND "+ HistoryColumns.TOP_SIGN+" = ? ", new String[]{userId, "0"});
            for (ForwardHistory h : trimSourceList) {
                // A failed insert returns before setTransactionSuccessful, so endTransaction in
                // the finally block rolls back the delete as well.
                if (db.insert(ForwardHistoryContract.HistoryColumns.TABLE_FORWARD, null, toContentValues(h)) == -1) {
                    return;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }


}
