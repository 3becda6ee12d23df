/*
 * Stores the signed-in account's notice drafts in the draft_noticeinfo SQLite table and reads them
 * back as NoticeInfo objects. Every insert and update builds its row with toContentValues, and
 * every read maps rows with draftMapper, so both must use the same column names. Most queries and
 * deletes are limited to the puid of AccountManager's current account. Rows are sorted into groups
 * by draft_type and by the flags is_normal_save, is_sync and is_delete. saveDraft chooses between
 * insert and update, delete only flags a row, and deleteDraft and deleteDraftsByType remove rows
 * outright.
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

import app.net.http2.StringUtils3;

import java.util.List;
import java.util.UUID;

public class DraftNoticeDao extends BaseDao {
    /**
     * Created lazily by getInstance and null until the first call.
     */
    public static DraftNoticeDao sInstance;
    /**
     * Each column key here matches a key written in toContentValues, so a column added to only one
     * of them is lost on the round trip. Some columns get different names on the object: imgs
     * becomes ImgStr, editor_data_id becomes EditorId and is_delete becomes Delete.
     */
    public static final RowMapper<NoticeInfo> draftMapper = new AbstractRowMapper<NoticeInfo>() {

        @Override
        public NoticeInfo mapRow(Cursor c) throws SQLiteException {
            NoticeInfo mInfo = new NoticeInfo();
            mInfo.setUu_id(getString(c, "uu_id"));
            mInfo.setId(getInt(c, "id"));
            mInfo.setLogo(getString(c, "logo"));
            mInfo.setTitle(getString(c, "title"));
            mInfo.setContent(getString(c, "content"));
            mInfo.setImgStr(getString(c, "imgs"));
            mInfo.setCreaterPuid(getInt(c, "createrPuid"));
            mInfo.setInsertTime(getLong(c, "insertTime"));
            mInfo.setCreaterName(getString(c, "createrName"));
            mInfo.setToNameStr(getString(c, "toNames"));
            mInfo.setToclazzs(getString(c, "toclazzs"));
            mInfo.setAttachment(getString(c, "attachment"));
            mInfo.setSourceType(getInt(c, "sourceType"));
            mInfo.setTag(getString(c, "tag"));
            mInfo.setShareUrl(getString(c, "shareUrl"));
            mInfo.setReplyStr(getString(c, "reply"));
            mInfo.setReceiverArrayStr(getString(c, "receiverArray"));
            mInfo.setToccStr(getString(c, "tocc"));
            mInfo.setSourceUrl(getString(c, "sourceUrl"));
            mInfo.setIdCode(getString(c, "idCode"));
            mInfo.setSelPersonInfo(getString(c, "selPersonInfo"));
            mInfo.setSelPersonInfoCs(getString(c, "selPersonInfoCs"));
            mInfo.setType_notice(getString(c, "type_notice"));
            mInfo.setLetterMode(getString(c, "letterMode"));
            mInfo.setAllowComments(getInt(c, "allowComments"));
            mInfo.setDraft_type(getInt(c, "draft_type"));
            mInfo.setIsNormalSave(getInt(c, "is_normal_save"));
            mInfo.setEditorId(getString(c, "editor_data_id"));
            mInfo.setIsRtf(getInt(c, "is_rtf"));
            mInfo.setRtf_content(getString(c, "rtf_content"));
            mInfo.setIssuingId(getString(c, "issuingId"));
            mInfo.setIsSync(getInt(c, "is_sync"));
            mInfo.setDelete(getInt(c, "is_delete"));
            mInfo.setRemindInfo(getString(c, "remindInfo"));
            mInfo.setCourse_name(getString(c, "course_name"));
            return mInfo;
        }

    };

    /**
     * Synchronized so two threads cannot both see null and build two instances. The shared
     * instance keeps only the application context, not the caller's.
     */
    public synchronized static DraftNoticeDao getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DraftNoticeDao(context.getApplicationContext());
        }
        return sInstance;
    }

    public DraftNoticeDao(Context context) {
        super(context);
        // Runs in the constructor, so the table is set up through DbUtils before any method of
        // this instance uses it.
        DbUtils.createTable(dbHelper.getWritableDb(), new DraftNoticeInfoTable(), DraftNoticeInfoTable.TABLE_NAME);
    }

    /**
     * 统计草稿箱消息总数
     */
    public int countDrafts() {
        int count = 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Counts every row of the current account, whatever its draft_type or is_delete value, so
        // soft-deleted drafts are included in the total.
        String sql = "select count(1) from draft_noticeinfo where createrPuid =?";
        Cursor c = db.rawQuery(sql, new String[]{AccountManager.getInstance().getCurrentAccount().getPuid()});
        if (c != null && c.moveToNext()) {
            count = c.getInt(0);
        }
        if (c != null) {
            c.close();
        }
        return count;
    }

    /**
     * Returns drafts of type 0 that were not saved normally and are not marked synced, newest
     * first; a NULL is_sync counts as unsynced. This filter does not look at is_delete, so a draft
     * flagged by delete still appears here while its is_sync is 0 or NULL.
     */
    public List<NoticeInfo> getUnsyncedDrafts() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query("draft_noticeinfo", null,
                "createrPuid =? and draft_type =? and is_normal_save =? and (is_sync =? or is_sync is null)",
                new String[] { AccountManager.getInstance().getCurrentAccount().getPuid(), "0", "0","0" }, null, null,
                "insertTime desc");
        return query(c, draftMapper);

    }
    /**
     * Returns drafts of type 0 with is_normal_save set to 1, newest first; a NULL is_delete counts
     * as not deleted.
     */
    public List<NoticeInfo> getNormalSaveDrafts() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query("draft_noticeinfo", null,
                "createrPuid =? and draft_type =? and is_normal_save =? and (is_delete =? or is_delete is null)",
                new String[] { AccountManager.getInstance().getCurrentAccount().getPuid(), "0", "1","0" }, null, null,
                "insertTime desc");
        return query(c, draftMapper);
    }

    // 软删除：标记为已删除并取消正常保存，再写回
    public boolean delete(String uuid) {
        if (uuid == null)
            return false;
        // The lookup is limited to the current account, so a uuid from another account gives
        // false. Once flagged, the draft drops out of getNormalSaveDrafts, getDraftsByType and
        // searchDrafts, but the row stays in the table.
        NoticeInfo draft = getDraftByUuid(uuid);
        if (draft == null)
            return false;
        draft.setDelete(1);
        draft.setIsNormalSave(0);
        return updateDraft(draft);
    }

    /**
     * 判断草稿是否存在
     */
    public boolean exist(String uuid) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("draft_noticeinfo", null,
                "createrPuid =? and uu_id =?", new String[]{AccountManager.getInstance().getCurrentAccount().getPuid(), uuid}, null, null, null);
        return exist(cursor);
    }

    public boolean insertDraft(NoticeInfo draft) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A non-positive insertTime is replaced with the current time in milliseconds and set on
        // the draft, so the newest-first lists put a new draft at the top.
        if (draft.getInsertTime() <= 0) {
            draft.setInsertTime(System.currentTimeMillis());
        }
        // insert returns -1 on failure, which gives false. createrPuid is taken from the draft, so
        // the draft must carry the current puid to show up in this DAO's account-limited queries.
        return db.insert("draft_noticeinfo", null, toContentValues(draft)) > 0;
    }

    private ContentValues toContentValues(NoticeInfo draft) {
        ContentValues values = new ContentValues();
        // An empty uu_id gets a fresh random UUID. It is also set on the draft object, so the
        // caller learns the generated key.
        if (StringUtils3.isEmpty(draft.getUu_id())) {
            String uuid = UUID.randomUUID().toString();
            draft.setUu_id(uuid);
            values.put("uu_id", uuid);
        } else {
            values.put("uu_id", draft.getUu_id());
        }
        // Stored as the text of the number, for example 42 becomes "42"; getDraftById compares
        // against this text.
        values.put("id", draft.getId() + "");
        values.put("logo", draft.getLogo());
        values.put("title", draft.getTitle());
        values.put("content", draft.getContent());
        values.put("imgs", draft.getImgStr());
        values.put("createrPuid", draft.getCreaterPuid());
        values.put("insertTime", draft.getInsertTime());
        values.put("createrName", draft.getCreaterName());
        values.put("toNames", draft.getToNameStr());
        values.put("toclazzs", draft.getToclazzs());
        values.put("attachment", draft.getAttachment());
        values.put("sourceType", draft.getSourceType());
        values.put("tag", draft.getTag());
        values.put("shareUrl", draft.getShareUrl());
        values.put("reply", draft.getReplyStr());
        values.put("receiverArray", draft.getReceiverArrayStr());
        values.put("tocc", draft.getToccStr());
        values.put("sourceUrl", draft.getSourceUrl());
        values.put("idCode", draft.getIdCode());
        values.put("selPersonInfo", draft.getSelPersonInfo());
        values.put("selPersonInfoCs", draft.getSelPersonInfoCs());
        values.put("type_notice", draft.getType_notice());
        values.put("letterMode", draft.getLetterMode());
        values.put("allowComments", draft.getAllowComments());
        values.put("draft_type", draft.getDraft_type());
        values.put("is_normal_save", draft.getIsNormalSave());
        values.put("editor_data_id", draft.getEditorId());
        values.put("is_rtf", draft.getIsRtf());
        values.put("rtf_content", draft.getRtf_content());
        values.put("issuingId", draft.getIssuingId());
        values.put("is_sync", draft.getIsSync());
        values.put("is_delete", draft.getDelete());
        values.put("remindInfo", draft.getRemindInfo());
        values.put("course_name", draft.getCourse_name());
        return values;
    }

    public boolean updateDraft(NoticeInfo draft) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = toContentValues(draft);
        // Matches on uu_id alone and rewrites every column. If the draft's uu_id is empty,
        // toContentValues first gives it a new UUID, the update then matches no row, and the
        // method returns false.
        return db.update("draft_noticeinfo", values, "uu_id =?", new String[]{draft.getUu_id()}) > 0;
    }

    public List<NoticeInfo> getDraftsByType(int type) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // type is bound as text, for example 1 becomes "1". A NULL is_delete counts as not
        // deleted.
        Cursor c = db.query("draft_noticeinfo", null, "createrPuid =? and draft_type =? and (is_delete =? or is_delete is null)",
                new String[]{AccountManager.getInstance().getCurrentAccount().getPuid(), type + "","0"}, null, null, "insertTime desc");
        return query(c, draftMapper);


    }

    public boolean deleteDraft(String uuid) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Removes the row itself, unlike delete, which only flags it.
        return db.delete("draft_noticeinfo", "createrPuid =? AND uu_id =?",
                new String[]{AccountManager.getInstance().getCurrentAccount().getPuid(), uuid}) > 0;
    }

    public void deleteDraftsByType(int type) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Removes every draft of this type for the current account, including soft-deleted ones;
        // the number of removed rows is ignored.
        db.delete("draft_noticeinfo", "createrPuid =? AND draft_type =?",
                new String[]{AccountManager.getInstance().getCurrentAccount().getPuid(), type + ""});
    }

    public NoticeInfo getDraftByUuid(String uuid) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor c = db.query("draft_noticeinfo", null, "createrPuid =? and uu_id =?", new String[]{AccountManager.getInstance().getCurrentAccount().getPuid(), uuid}, null, null, null);
        return get(c, draftMapper);
    }

    public NoticeInfo getDraftById(String id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor c = db.query("draft_noticeinfo", null, "createrPuid =? and id =?", new String[]{AccountManager.getInstance().getCurrentAccount().getPuid(), id}, null, null, null);
        return get(c, draftMapper);
    }

    public List<NoticeInfo> searchDrafts(String keyword, int type) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The keyword is wrapped in % for a substring match, so "exam" becomes "%exam%" and a null
        // keyword becomes "%null%". SQLite LIKE ignores case only for ASCII letters, and no sort
        // order is given.
        Cursor c = db.query("draft_noticeinfo", null,
                "(title like ? or content like ?) and createrPuid =? and draft_type =? and (is_delete =? or is_delete is null)",
                new String[] { "%"+keyword+"%", "%"+keyword+"%", AccountManager.getInstance().getCurrentAccount().getPuid(),type+"","0" }, null, null, null);
        return query(c, draftMapper);
    }

    /**
     * With an empty uu_id, exist finds nothing and a new row is inserted under a fresh UUID.
     * That UUID is set on the draft, so calling this again with the same draft updates the row.
     */
    public boolean saveDraft(NoticeInfo draft) {
        if (draft == null)
            return false;
        // exist also checks the current account, while updateDraft matches on uu_id alone.
        if (exist(draft.getUu_id())) {
            return updateDraft(draft);
        } else {
            return insertDraft(draft);
        }
    }

}
