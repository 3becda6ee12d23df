/*
 * Keeps a table of ResControl rows in SQLite. replaceAll swaps the table's whole contents for a
 * given list in one transaction, and findByCataId reads one row back by cataId. controlMapper and
 * toContentValues are the two directions of one column mapping, so a column added to one must be
 * added to the other.
 */
package app.resource.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import app.base.AbstractRowMapper;
import app.base.RowMapper;
import app.cache2.BaseDao;

import com.elnoren.mobile.resource.ResControl;

import java.util.List;

public class ResControlDao extends BaseDao {
    public static ResControlDao instance;

    /**
     * Builds a ResControl from the current cursor row by column name; column usableUrl fills the
     * usable property and cataId fills cataid.
     */
    public final RowMapper<ResControl> controlMapper = new AbstractRowMapper<ResControl>() {
        @Override
        public ResControl mapRow(Cursor cursor) throws SQLiteException {
            ResControl resControl = new ResControl();
            resControl.setAccountKey(getString(cursor, "accountKey"));
            resControl.setCataid(getString(cursor, "cataId"));
            resControl.setCataName(getString(cursor, "cataName"));
            resControl.setLoginId(getInt(cursor, "loginId"));
            resControl.setLoginUrl(getString(cursor, "loginUrl"));
            resControl.setAvailable(getInt(cursor, "available"));
            resControl.setNeedLogin(getInt(cursor, "needLogin"));
            resControl.setOtherConfig(getString(cursor, "otherConfig"));
            resControl.setUsable(getString(cursor, "usableUrl"));
            return resControl;
        }
    };

    public ResControlDao(Context context) {
        super(context);
    }

    /**
     * Double-checked creation: the second null test inside the lock stops two threads that both
     * saw null from each building an instance. The lock is on ResourceDao.class, so it is shared
     * with any other code that locks that class.
     */
    public static ResControlDao getInstance(Context context) {
        if (instance == null) {
            synchronized (ResourceDao.class) {
                if (instance == null) {
                    // The application context is stored, so the long-lived instance does not keep
                    // the caller's Activity or Service alive.
                    instance = new ResControlDao(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * The delete and the inserts commit together, so the table never holds a mix of old and new
     * rows; an empty list leaves it empty. setTransactionSuccessful must come before
     * endTransaction, or everything is rolled back.
     */
    public void replaceAll(List<ResControl> controlList) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        db.delete("resControl", null, null);
        for (ResControl resControl : controlList) {
            ContentValues contentValues = toContentValues(resControl);
            db.insert("resControl", null, contentValues);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    private ContentValues toContentValues(ResControl resControl) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("accountKey", resControl.getAccountKey());
        contentValues.put("available", resControl.getAvailable());
        contentValues.put("cataId", resControl.getCataid());
        contentValues.put("cataName", resControl.getCataName());
        contentValues.put("loginId", resControl.getLoginId());
        contentValues.put("loginUrl", resControl.getLoginUrl());
        contentValues.put("needLogin", resControl.getNeedLogin());
        contentValues.put("otherConfig", resControl.getOtherConfig());
        contentValues.put("usableUrl", resControl.getUsable());
        return contentValues;
    }

    /**
     * Returns the first row whose cataId matches, or null when none does; no ORDER BY is given, so
     * if several rows share a cataId, SQLite picks which comes first.
     */
    public ResControl findByCataId(String cataid) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor cursor = db.query("resControl"
                , ResControlTable.COLUMNS
                , "cataId = ?", new String[]{cataid}, null, null, null);
        ResControl targetControl = null;
        if (cursor != null && cursor.moveToNext()) {
            targetControl = controlMapper.mapRow(cursor);
        }
        cursor.close();
        return targetControl;
    }
}
