/*
 * Keeps one row per account and id in notice_oper_info, recording an operation on a notice; any
 * status other than 0 marks the row as pending. saveOper calls existsOper and then either
 * updateOper or insertOper, and both write the row built by toContentValues, which always stamps
 * the current account's puid. saveOper and delete lock on this instance, so no other save or
 * delete through the same instance can run between a save's existence check and its write.
 */
package notice.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import app.base.AbstractRowMapper;
import app.base.RowMapper;
import app.base.db.DbUtils;
import app.cache2.BaseDao;

import com.elnoren.mobile.notify.bean.NoticeOperInfo;
import com.elnoren.study.account.AccountManager;

import java.util.List;

public class NoticeOperDao extends BaseDao {
    public static NoticeOperDao sInstance;
    /**
     * The sid column is read into IdCode, and puid is not read back.
     */
    public static final RowMapper<NoticeOperInfo> operMapper = new AbstractRowMapper<NoticeOperInfo>() {

        @Override
        public NoticeOperInfo mapRow(Cursor c) throws SQLiteException {
            NoticeOperInfo mInfo = new NoticeOperInfo();
            mInfo.setId(getInt(c, "id"));
            mInfo.setStatus(getInt(c, "status"));
            // Read back as a long, matching the value written by System.currentTimeMillis().
            mInfo.setInsert_time(getLong(c, "insert_time"));
            mInfo.setIdCode(getString(c, "sid"));
            mInfo.setTop(getInt(c, "top"));
            mInfo.setIsread(getInt(c, "isread"));
            mInfo.setFolderId(getInt(c, "folderId"));
            mInfo.setSendTag(getInt(c, "sendTag"));
            return mInfo;
        }

    };

    /**
     * Synchronized lazy creation; only the application context is kept.
     */
    public synchronized static NoticeOperDao getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NoticeOperDao(context.getApplicationContext());
        }
        return sInstance;
    }

    public NoticeOperDao(Context context) {
        super(context);
        DbUtils.createTable(dbHelper.getWritableDb(), new NoticeOperInfoTable(), NoticeOperInfoTable.TABLE_NAME);
    }
    
    private boolean insertOper(NoticeOperInfo operInfo) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.insert("notice_oper_info", null, toContentValues(operInfo))>0;
    }
    
    private boolean updateOper(NoticeOperInfo oper) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = toContentValues(oper);
        // Matches the same puid and id pair that existsOper tested and overwrites every column,
        // including insert_time.
        return db.update("notice_oper_info", values, "puid=? and id =?",
                new String[] { AccountManager.getInstance().getCurrentAccount().getPuid(),oper.getId() + "" }) > 0;
    }
    
    

    public List<NoticeOperInfo> getPendingOperInfos() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Returns rows newest first. A row with NULL status fails the != test in SQL and is left
        // out.
        Cursor c = db.query("notice_oper_info", null, "puid =? and status !=?",
                new String[] { AccountManager.getInstance().getCurrentAccount().getPuid(),"0" }, null, null,
                "insert_time desc");
        return query(c,operMapper);
    }

    public boolean delete(String id) {
        // Uses the same lock as saveOper, so a delete cannot happen between saveOper's check and
        // its write.
        synchronized(this) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
            return db.delete("notice_oper_info", "puid=? and id =?",
                    new String[] { puid,id }) > 0;
            
        }
    }

    public NoticeOperInfo getOperInfo(String id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query("notice_oper_info", null, "puid =? and id =?",
                new String[] { AccountManager.getInstance().getCurrentAccount().getPuid(),id+"" }, null, null, null);
        return get(c, operMapper);
    }
    
    private ContentValues toContentValues(NoticeOperInfo operInfo) {
        ContentValues values = new ContentValues();
        // A non-positive insert_time is replaced with the current time in milliseconds and set on
        // the passed object.
        if(operInfo.getInsert_time()<=0) {
            operInfo.setInsert_time(System.currentTimeMillis());
        }
        // puid always comes from the current account, not from the object, so a record is found
        // again only while that account is active.
        values.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        values.put("id", operInfo.getId());
        values.put("status", operInfo.getStatus());
        values.put("insert_time", operInfo.getInsert_time());
        values.put("sid", operInfo.getIdCode());
        values.put("top", operInfo.getTop());
        values.put("isread", operInfo.getIsread());
        values.put("folderId", operInfo.getFolderId());
        values.put("sendTag", operInfo.getSendTag());
        return values;
    }

    private boolean existsOper(int id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query("notice_oper_info", null,"puid =? and id =?",
                new String[] { AccountManager.getInstance().getCurrentAccount().getPuid(),id+"" }, null, null, null);
        return exist(c);
    }

    public boolean saveOper(NoticeOperInfo operInfo) {
        synchronized(this) {
            // The int id is bound as text for the lookup, for example 15 becomes "15".
            if(existsOper(operInfo.getId())) {
                return updateOper(operInfo);
            }
            else {
                return insertOper(operInfo);
            }
        }
    }

}
