/*
 * Records the current account's praise actions on notices and replies in notice_praise_oper_info.
 * Type 0 identifies the target by noticeId, and any other type identifies it by replyId; getPraise
 * and deletePraise both follow this rule and ignore the other id. savePraise always inserts a row
 * built by toContentValues, which stamps the current puid and fills in a missing insert_time.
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

import com.elnoren.mobile.notify.bean.NoticePraiseOperInfo;
import com.elnoren.study.account.AccountManager;

import java.util.List;

public class NoticePraiseDao extends BaseDao {
    public static NoticePraiseDao sInstance;
    /**
     * Does not read puid back, and isPraise stays a string.
     */
    public static final RowMapper<NoticePraiseOperInfo> praiseMapper = new AbstractRowMapper<NoticePraiseOperInfo>() {

        @Override
        public NoticePraiseOperInfo mapRow(Cursor c) throws SQLiteException {
            NoticePraiseOperInfo mInfo = new NoticePraiseOperInfo();
            // Read back as a long, matching the millisecond value written.
            mInfo.setInsert_time(getLong(c, "insert_time"));
            mInfo.setType(getInt(c, "type"));
            mInfo.setNoticeId(getInt(c, "noticeId"));
            mInfo.setReplyId(getInt(c, "replyId"));
            mInfo.setIsPraise(getString(c, "isPraise"));
            return mInfo;
        }

    };

    public synchronized static NoticePraiseDao getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NoticePraiseDao(context.getApplicationContext());
        }
        return sInstance;
    }

    public NoticePraiseDao(Context context) {
        super(context);
        DbUtils.createTable(dbHelper.getWritableDb(), new NoticePraiseOperInfoTable(), NoticePraiseOperInfoTable.TABLE_NAME);
    }
    
    private ContentValues toContentValues(NoticePraiseOperInfo noticePraiseOperInfo) {
        ContentValues values = new ContentValues();
        // A non-positive insert_time becomes the current time in milliseconds and is also set on
        // the passed object.
        if(noticePraiseOperInfo.getInsert_time()<=0) {
            noticePraiseOperInfo.setInsert_time(System.currentTimeMillis());
        }
        // The current account's puid is what getAllPraiseOpers, getPraise and deletePraise filter
        // on later.
        values.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        values.put("insert_time", noticePraiseOperInfo.getInsert_time());
        values.put("type", noticePraiseOperInfo.getType());
        values.put("noticeId", noticePraiseOperInfo.getNoticeId());
        values.put("replyId", noticePraiseOperInfo.getReplyId());
        values.put("isPraise", noticePraiseOperInfo.getIsPraise());
        return values;
    }

    public List<NoticePraiseOperInfo> getAllPraiseOpers() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query("notice_praise_oper_info", null, "puid =?",
                new String[]{AccountManager.getInstance().getCurrentAccount().getPuid()}, null, null,
                "insert_time desc");
        return query(c, praiseMapper);
    }

    public boolean removePraise(NoticePraiseOperInfo praiseOperInfo) {
        // Follows the same type rule as deletePraise, so only the id that matches the type needs
        // to be set.
        return deletePraise(praiseOperInfo.getType(),praiseOperInfo.getNoticeId(),praiseOperInfo.getReplyId());
    }
    
    public boolean deletePraise(int type, int noticeId, int replyId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // For example, type 0 with noticeId 7 binds "0" and "7" and ignores replyId, while type 2
        // with replyId 3 binds "2" and "3" and ignores noticeId. Returns true if at least one row
        // was removed, so every duplicate row goes in one call.
        if(type == 0) {
            return db.delete("notice_praise_oper_info", "puid=? and type =? and noticeId =?",
                    new String[] { puid,type+"",noticeId + "" }) > 0; 
        }
        else {
            return db.delete("notice_praise_oper_info", "puid=? and type =? and replyId =?",
                    new String[] { puid,type+"",replyId+"" }) > 0;
        }
    }
    
    public NoticePraiseOperInfo getPraise(int type,int noticeId, int replyId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        Cursor c = null;
        // Uses the same branch as deletePraise, so a type 0 record is found by noticeId alone.
        if(type == 0) {
            c = db.query("notice_praise_oper_info", null, "puid =? and type =? and noticeId =?",
                    new String[] {puid,type+"", noticeId + "" }, null, null, null);
        }
        else {
            c = db.query("notice_praise_oper_info", null, "puid =? and type =? and replyId =?",
                    new String[] {puid,type+"", replyId + "" }, null, null, null);
        }
        return get(c, praiseMapper);    
    }

    public boolean savePraise(NoticePraiseOperInfo praiseOperInfo) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Does not check for an existing row, so saving the same praise twice stores two rows.
        // Returns false when insert gives -1.
        return db.insert("notice_praise_oper_info", null, toContentValues(praiseOperInfo))>0;
     }

}
