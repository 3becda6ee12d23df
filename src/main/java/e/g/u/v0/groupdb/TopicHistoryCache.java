/*
 * Keeps topic drafts in SQLite, keyed by user, group id, group BBS id and draft uuid. save stamps
 * the times and replaces any row with the same key by a delete and an insert in one transaction;
 * saveAsync runs that on a shared pool thread. Lookups, deletes and lists build their selections
 * from WHERE_GROUP or WHERE_DRAFT and pass their values through args. mapper turns each row back
 * into a TopicHistory, and lists come back ordered by update time, newest first.
 */
package e.g.u.v0.groupdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.mobile.group.TopicHistory;

import java.util.List;

import app.base.AbstractRowMapper;
import app.base.RowMapper;
import app.base.db.DbUtils;
import app.base2.ThreadPools;
import app.cache2.BaseKeyedDao;

/**
 * The topic drafts (TopicHistory) of each user, per group (NewTopicTable): one row per user, group
 * and topic uuid, newest first. A draft saved on purpose has is_normal_save 1; the others are kept
 * automatically while editing.
 */
public class TopicHistoryCache extends BaseKeyedDao {

    /**
     * Three placeholders, bound in order as uid, group id and BBS id; WHERE_DRAFT adds the uuid as
     * a fourth.
     */
    private static final String WHERE_GROUP = NewTopicTable.UID + " = ? AND " + NewTopicTable.GROUP_ID + " = ? AND "
            + NewTopicTable.GROUP_BBS_ID + " = ?";
    private static final String WHERE_DRAFT = WHERE_GROUP + " AND " + NewTopicTable.UUID + " = ?";
    private static final String ORDER = NewTopicTable.UPDATE_TIME + " DESC";

    /**
     * Reads back each column that toContentValues writes; the integer flags stay ints rather than
     * booleans.
     */
    public static final RowMapper<TopicHistory> mapper = new AbstractRowMapper<TopicHistory>() {
        @Override
        public TopicHistory mapRow(Cursor cursor) throws SQLiteException {
            TopicHistory history = new TopicHistory();
            history.setUid(getString(cursor, NewTopicTable.UID));
            history.setGroupId(getString(cursor, NewTopicTable.GROUP_ID));
            history.setGroupBBSId(getString(cursor, NewTopicTable.GROUP_BBS_ID));
            history.setTitle(getString(cursor, NewTopicTable.TOPIC_TITLE));
            history.setContent(getString(cursor, NewTopicTable.TOPIC_CONTENT));
            history.setSelectImg(getString(cursor, NewTopicTable.SELECT_IMG));
            history.setAttachments(getString(cursor, NewTopicTable.ATTACHMENTS));
            history.setTempAttachment_str(getString(cursor, NewTopicTable.TEMP_ATTACHMENT));
            history.setUuid(getString(cursor, NewTopicTable.UUID));
            history.setIsNormalSave(getInt(cursor, NewTopicTable.IS_NORMAL_SAVE));
            history.setRtfContent(getString(cursor, NewTopicTable.RTF_CONTENT));
            history.setIsRtf(getInt(cursor, NewTopicTable.IS_RTF));
            history.setFordId(getString(cursor, NewTopicTable.FORWARD_ID));
            history.setTags(getString(cursor, NewTopicTable.TAGS));
            history.setChapterId(getString(cursor, NewTopicTable.CHAPTER_ID));
            history.setDescribes(getString(cursor, NewTopicTable.DESCRIBES));
            history.setCreateTime(getLong(cursor, NewTopicTable.CREATE_TIME));
            history.setUpdateTime(getLong(cursor, NewTopicTable.UPDATE_TIME));
            history.setNoteContent(getString(cursor, NewTopicTable.NOTE_CONTENT));
            history.setIsEdit(getInt(cursor, NewTopicTable.IS_EDIT));
            history.setFolder_uuid(getString(cursor, NewTopicTable.FOLDER_UUID));
            return history;
        }
    };

    /**
     * Created lazily by getInstance; the constructor is public, so other instances over the same
     * table can still be made.
     */
    private static TopicHistoryCache instance;

    public static synchronized TopicHistoryCache getInstance(Context context) {
        if (instance == null) {
            instance = new TopicHistoryCache(context.getApplicationContext());
        }
        return instance;
    }

    public TopicHistoryCache(Context context) {
        super(context);
        // Runs on each construction, so the table exists before any query.
        DbUtils.createTable(getWritableDatabase(), new NewTopicTable(), NewTopicTable.TABLE_NAME);
    }

    /**
     * Column for column the inverse of mapper; a null field is stored as SQL NULL.
     */
    private static ContentValues toContentValues(TopicHistory history) {
        ContentValues values = new ContentValues();
        values.put(NewTopicTable.UID, history.getUid());
        values.put(NewTopicTable.GROUP_ID, history.getGroupId());
        values.put(NewTopicTable.GROUP_BBS_ID, history.getGroupBBSId());
        values.put(NewTopicTable.TOPIC_TITLE, history.getTitle());
        values.put(NewTopicTable.TOPIC_CONTENT, history.getContent());
        values.put(NewTopicTable.SELECT_IMG, history.getSelectImg());
        values.put(NewTopicTable.ATTACHMENTS, history.getAttachments());
        values.put(NewTopicTable.TEMP_ATTACHMENT, history.getTempAttachment_str());
        values.put(NewTopicTable.UUID, history.getUuid());
        values.put(NewTopicTable.IS_NORMAL_SAVE, history.getIsNormalSave());
        values.put(NewTopicTable.RTF_CONTENT, history.getRtfContent());
        values.put(NewTopicTable.IS_RTF, history.getIsRtf());
        values.put(NewTopicTable.FORWARD_ID, history.getFordId());
        values.put(NewTopicTable.TAGS, history.getTags());
        values.put(NewTopicTable.CHAPTER_ID, history.getChapterId());
        values.put(NewTopicTable.DESCRIBES, history.getDescribes());
        values.put(NewTopicTable.CREATE_TIME, history.getCreateTime());
        values.put(NewTopicTable.UPDATE_TIME, history.getUpdateTime());
        values.put(NewTopicTable.NOTE_CONTENT, history.getNoteContent());
        values.put(NewTopicTable.IS_EDIT, history.getIsEdit());
        values.put(NewTopicTable.FOLDER_UUID, history.getFolder_uuid());
        return values;
    }

    /**
     * Selection arguments must be non-null strings, so each null becomes an empty string:
     * args("u1", null) gives {"u1", ""}, which then matches only rows whose column holds an empty
     * string.
     */
    private static String[] args(String... values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = values[i] == null ? "" : values[i];
        }
        return args;
    }

    /** Keeps the draft, replacing the one of the same user, group and uuid; stamps its times. */
    public synchronized void save(TopicHistory history) {
        // The create time is set only the first time. A new draft with createTime 0 gets create
        // and update time both equal to now; a later save keeps the create time and moves only the
        // update time, which drives the newest-first order.
        long now = System.currentTimeMillis();
        if (history.getCreateTime() <= 0) {
            history.setCreateTime(now);
        }
        // Both stamps are written onto the caller's object, so the caller sees the new times after
        // the call.
        history.setUpdateTime(now);
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Deleting the old row first keeps at most one row per user, group, BBS id and uuid.
            db.delete(NewTopicTable.TABLE_NAME, WHERE_DRAFT,
                    args(history.getUid(), history.getGroupId(), history.getGroupBBSId(), history.getUuid()));
            db.insert(NewTopicTable.TABLE_NAME, null, toContentValues(history));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** save() off the caller's thread (the editor saves while the user types). */
    public void saveAsync(final TopicHistory history) {
        // The draft object is read only when the task runs, so edits made to it before then are
        // saved too; save being synchronized keeps two pending saves from interleaving their
        // delete and insert.
        ThreadPools.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                save(history);
            }
        });
    }

    public TopicHistory getByUuid(String uid, String groupId, String bbsid, String uuid) {
        return get(getReadableDatabase().query(NewTopicTable.TABLE_NAME, null, WHERE_DRAFT,
                args(uid, groupId, bbsid, uuid), null, null, null), mapper);
    }

    /**
     * True when a draft with this full four-part key is stored.
     */
    public boolean exist2(String uid, String groupId, String bbsid, String uuid) {
        return exist(getReadableDatabase().query(NewTopicTable.TABLE_NAME, null, WHERE_DRAFT,
                args(uid, groupId, bbsid, uuid), null, null, null));
    }

    public void deleteByGroupAndUuid(String uid, String groupId, String bbsid, String uuid) {
        getWritableDatabase().delete(NewTopicTable.TABLE_NAME, WHERE_DRAFT, args(uid, groupId, bbsid, uuid));
    }

    public void deleteByGroup(String uid, String groupId, String bbsid) {
        getWritableDatabase().delete(NewTopicTable.TABLE_NAME, WHERE_GROUP, args(uid, groupId, bbsid));
    }

    /** The user's drafts in the group, newest first. */
    public List<TopicHistory> listByGroup(String uid, String groupId, String bbsid) {
        return query(getReadableDatabase().query(NewTopicTable.TABLE_NAME, null, WHERE_GROUP,
                args(uid, groupId, bbsid), null, null, ORDER), mapper);
    }

    /** The drafts the user saved on purpose in the group, newest first. */
    public List<TopicHistory> listNormalTopics(String uid, String groupId, String bbsid) {
        // The flag is compared with the literal 1, so only drafts saved on purpose match.
        return query(getReadableDatabase().query(NewTopicTable.TABLE_NAME, null,
                WHERE_GROUP + " AND " + NewTopicTable.IS_NORMAL_SAVE + " = 1",
                args(uid, groupId, bbsid), null, null, ORDER), mapper);
    }

    /** How many drafts the group has. */
    public int countByGroup(String groupId, String bbsid) {
        // Unlike the other lookups this ignores the uid, so drafts of every user in the group are
        // counted; the cursor is closed even when counting throws.
        Cursor cursor = getReadableDatabase().query(NewTopicTable.TABLE_NAME, null,
                NewTopicTable.GROUP_ID + " = ? AND " + NewTopicTable.GROUP_BBS_ID + " = ?",
                args(groupId, bbsid), null, null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
