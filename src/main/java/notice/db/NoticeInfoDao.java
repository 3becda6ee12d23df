/*
 * Caches notices in the noticeinfo table. Each row is tagged with the puid of the account that is
 * current when it is written, and every query and delete filters on that same puid.
 * toContentValues and infoMapper cover the same columns, apart from puid. saveNotice chooses
 * between updateNotice and insertNotice by looking up the notice id. Rows are identified by id
 * together with puid, so one notice id may have a row under several accounts.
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

import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.study.account.AccountManager;

import java.util.List;

/**
 * 通知消息的本地缓存，按当前用户的puid存取
 */
public class NoticeInfoDao extends BaseDao {
    public static NoticeInfoDao sInstance;
    /**
     * Reads every stored column except puid. id and the counters come back as ints.
     */
    public static final RowMapper<NoticeInfo> infoMapper = new AbstractRowMapper<NoticeInfo>() {

        @Override
        public NoticeInfo mapRow(Cursor c) throws SQLiteException {
            NoticeInfo mInfo = new NoticeInfo();
            mInfo.setId(getInt(c, "id"));
            mInfo.setTitle(getString(c, "title"));
            mInfo.setContent(getString(c, "content"));
            mInfo.setImgStr(getString(c, "imgs"));
            mInfo.setCreaterPuid(getInt(c, "createrPuid"));
            mInfo.setInsertTime(getLong(c, "insertTime"));
            mInfo.setCreaterName(getString(c, "createrName"));
            mInfo.setToNameStr(getString(c, "toNames"));
            mInfo.setAttachment(getString(c, "attachment"));
            mInfo.setSourceType(getInt(c, "sourceType"));
            mInfo.setTag(getString(c, "tag"));
            mInfo.setReplyStr(getString(c, "reply"));
            mInfo.setIdCode(getString(c, "idCode"));
            mInfo.setSend_sign(getInt(c, "send_sign"));
            mInfo.setCount_all(getInt(c, "count_all"));
            mInfo.setCount_read(getInt(c, "count_read"));
            mInfo.setLogo(getString(c, "logo"));
            mInfo.setIsread(getInt(c, "isread"));
            mInfo.setLetterMode(getString(c, "letterMode"));
            mInfo.setAllowComments(getInt(c, "allowComments"));
            mInfo.setReceiverArrayStr(
                    getString(c, "receiverArray"));
            mInfo.setToccStr(getString(c, "tocc"));
            mInfo.setEditorId(getString(c, "editor_data_id"));
            mInfo.setIsRtf(getInt(c, "is_rtf"));
            mInfo.setRtf_content(getString(c, "rtf_content"));
            mInfo.setExtendParamStr(getString(c, "extend_param"));
            mInfo.setIssuingDeptId(
                    getString(c, "issuing_dept_id"));
            return mInfo;
        }

    };

    /**
     * Synchronized lazy creation that keeps only the application context.
     */
    public synchronized static NoticeInfoDao getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NoticeInfoDao(context.getApplicationContext());
        }
        return sInstance;
    }

    public NoticeInfoDao(Context context) {
        super(context);
        // Runs on every construction, before any query can reach the table.
        DbUtils.createTable(dbHelper.getWritableDb(), new NoticeInfoTable(), NoticeInfoTable.TABLE_NAME);
    }

    public List<NoticeInfo> searchNotices(String keyword) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The keyword is wrapped as %keyword%, and any % or _ it contains also acts as a wildcard.
        // The results have no defined order.
        Cursor c = db.query("noticeinfo", null,
                "(title like ? or content like ?) and puid =?",
                new String[] { "%"+keyword+"%", "%"+keyword+"%", AccountManager.getInstance().getCurrentAccount().getPuid() }, null, null, null);
        return query(c, infoMapper);
    }
    
    public boolean updateNotice(NoticeInfo noticeInfo) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // toContentValues also writes puid from the current account, which is the same value the
        // where clause matches, so the row stays with its account.
        ContentValues values = toContentValues(noticeInfo);
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // The id is bound as decimal text, the same form that toContentValues stores.
        return db.update("noticeinfo", values, "id=? and puid =?",
                new String[] { noticeInfo.getId() + "",puid }) > 0;
    }
    
    /**
     * 统计通知消息总数
     */
    public int countNotices() {
        int count = 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // count(1) returns one row even when the account has no notices, so the zero default
        // survives only when the cursor is null.
        String sql = "select count(1) from noticeinfo where puid =?";
        Cursor c = db.rawQuery(sql, new String[]{AccountManager.getInstance().getCurrentAccount().getPuid()});
        if(c!=null && c.moveToNext()) {
            count = c.getInt(0);
        }
        if(c!=null) {
            c.close();
        }
        return count;
    }

    public boolean delete(String uuid) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The argument is compared with the id column. The delete count is not read, so the result
        // is true whether or not a row matched.
        db.delete("noticeinfo", "id=? and puid =?",
                new String[] { uuid,AccountManager.getInstance().getCurrentAccount().getPuid() });
        return true;
    }

    public List<NoticeInfo> getAllNotices() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Newest first by insertTime, which insertNotice fills with the current time when it is
        // missing.
        Cursor c = db.query("noticeinfo", null, "puid =?",
                new String[] { AccountManager.getInstance().getCurrentAccount().getPuid() }, null, null,
                "insertTime desc");
        return query(c, infoMapper);
    }

    public NoticeInfo getNoticeById(String id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query("noticeinfo", null,"id =? and puid =?",
                new String[] { id,AccountManager.getInstance().getCurrentAccount().getPuid() }, null, null, null);
        return get(c, infoMapper);
    }

    public boolean deleteSentNotices() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Removes rows whose send_sign is 1. deleteReceivedNotices does the same for 0, so rows
        // with any other send_sign value survive both methods.
        db.delete("noticeinfo", "send_sign =? and puid =?",
                new String[] { "1",AccountManager.getInstance().getCurrentAccount().getPuid() });
        return true;
    }
    
    private ContentValues toContentValues(NoticeInfo noticeInfo) {
        ContentValues values = new ContentValues();
        // puid is always the current account's and is never taken from the notice.
        values.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        values.put("id", noticeInfo.getId() + "");
        values.put("title", noticeInfo.getTitle());
        values.put("content", noticeInfo.getContent());
        values.put("imgs", noticeInfo.getImgStr());
        values.put("createrPuid", noticeInfo.getCreaterPuid());
        values.put("insertTime", noticeInfo.getInsertTime());
        values.put("createrName", noticeInfo.getCreaterName());
        values.put("toNames", noticeInfo.getToNameStr());
        values.put("attachment", noticeInfo.getAttachment());
        values.put("sourceType", noticeInfo.getSourceType());
        values.put("tag", noticeInfo.getTag());
        values.put("reply", noticeInfo.getReplyStr());
        values.put("idCode", noticeInfo.getIdCode());
        values.put("send_sign", noticeInfo.getSend_sign());
        values.put("count_all", noticeInfo.getCount_all());
        values.put("count_read", noticeInfo.getCount_read());
        values.put("logo", noticeInfo.getLogo());
        values.put("isread", noticeInfo.getIsread());
        values.put("letterMode", noticeInfo.getLetterMode());
        values.put("allowComments", noticeInfo.getAllowComments());
        values.put("receiverArray", noticeInfo.getReceiverArrayStr());
        values.put("tocc", noticeInfo.getToccStr());
        values.put("editor_data_id", noticeInfo.getEditorId());
        values.put("is_rtf", noticeInfo.getIsRtf());
        values.put("rtf_content", noticeInfo.getRtf_content());
        values.put("extend_param", noticeInfo.getExtendParamStr());
        values.put("issuing_dept_id", noticeInfo.getIssuingDeptId());
        return values;
    }

    public boolean saveNotice(NoticeInfo noticeInfo) {
        if (noticeInfo == null) {
            return false;
        }
        // getNoticeById is account-scoped too, so the same id stored under another account leads
        // to an insert.
        if (getNoticeById(noticeInfo.getId() + "") != null) {
            return updateNotice(noticeInfo);
        } else {
            return insertNotice(noticeInfo);
        }
    }

    public boolean insertNotice(NoticeInfo noticeInfo) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A zero or negative insertTime is replaced with the current time, and the caller's object
        // is updated as well.
        if(noticeInfo.getInsertTime()<=0) {
            noticeInfo.setInsertTime(System.currentTimeMillis());
        }
        return db.insert("noticeinfo", null, toContentValues(noticeInfo))>0;
    }

    public boolean deleteReceivedNotices() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Same shape as deleteSentNotices but for send_sign 0. The method returns true whatever
        // the row count.
        db.delete("noticeinfo", "send_sign =? and puid =?",
                new String[] { "0",AccountManager.getInstance().getCurrentAccount().getPuid() });
        return true;
    }

}
