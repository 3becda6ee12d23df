/*
 * Stores, per user and topic folder, the time the folder was last seen and whether unread
 * reminders are off, in one SQLite table. getInstance hands out one cache per uid, and the
 * constructor creates the table. Every query and write binds that uid with the folder id through
 * WHERE_FOLDER, so one instance only sees and changes its own user's rows. save replaces a row by
 * deleting and inserting inside one transaction, and getByFolder reads it back through mapper.
 */
package e.g.u.v0.groupdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.mobile.group.TopicFolderUnreadMessage;

import java.util.HashMap;
import java.util.Map;

import app.base.AbstractRowMapper;
import app.base.RowMapper;
import app.base.db.DbUtils;
import app.cache2.BaseKeyedDao;

/**
 * When a user last saw each topic folder (TopicFolderUnreadTable), one row per user and folder: newer
 * topics than that time count as unread. One instance per user.
 */
public class TopicFolderUnreadCache extends BaseKeyedDao {

    private static final Map<String, TopicFolderUnreadCache> instances = new HashMap<>();
    /**
     * Bound as {uid, folderId}, in that order, by every query and delete below.
     */
    private static final String WHERE_FOLDER = TopicFolderUnreadTable.uid + " = ? AND " + TopicFolderUnreadTable.folderId + " = ?";

    public static final RowMapper<TopicFolderUnreadMessage> mapper = new AbstractRowMapper<TopicFolderUnreadMessage>() {
        @Override
        public TopicFolderUnreadMessage mapRow(Cursor cursor) throws SQLiteException {
            TopicFolderUnreadMessage unread = new TopicFolderUnreadMessage();
            unread.setGroupId(getString(cursor, TopicFolderUnreadTable.groupId));
            unread.setFolderId(getString(cursor, TopicFolderUnreadTable.folderId));
            unread.setUid(getString(cursor, TopicFolderUnreadTable.uid));
            unread.setLastUpdateTime(getLong(cursor, TopicFolderUnreadTable.lastUpdateTime));
            // The flag is stored as 1 or 0; any other stored value reads back as false.
            unread.setCancelUnreadMsgRemind(getInt(cursor, TopicFolderUnreadTable.isCancelUnreadMsgRemind) == 1);
            return unread;
        }
    };

    private final String uid;

    /**
     * Synchronized, so two threads asking for the same uid share one instance; the application
     * context is kept so the cached instance holds no activity.
     */
    public static synchronized TopicFolderUnreadCache getInstance(Context context, String uid) {
        TopicFolderUnreadCache cache = instances.get(uid);
        if (cache == null) {
            cache = new TopicFolderUnreadCache(context.getApplicationContext(), uid);
            instances.put(uid, cache);
        }
        return cache;
    }

    private TopicFolderUnreadCache(Context context, String uid) {
        super(context);
        // A null uid becomes an empty string, so it can always be bound as a selection argument.
        this.uid = uid == null ? "" : uid;
        DbUtils.createTable(getWritableDatabase(), new TopicFolderUnreadTable(), TopicFolderUnreadTable.tableName);
    }

    public TopicFolderUnreadMessage getByFolder(String folderId) {
        return get(getReadableDatabase().query(TopicFolderUnreadTable.tableName, null, WHERE_FOLDER,
                new String[]{uid, folderId}, null, null, null), mapper);
    }

    /** Keeps the folder's row of this user, replacing an earlier one; true when it was written. */
    public synchronized boolean save(TopicFolderUnreadMessage unread) {
        ContentValues values = new ContentValues();
        values.put(TopicFolderUnreadTable.groupId, unread.getGroupId());
        values.put(TopicFolderUnreadTable.folderId, unread.getFolderId());
        // The row always gets this instance's uid, not the uid carried by the message.
        values.put(TopicFolderUnreadTable.uid, uid);
        values.put(TopicFolderUnreadTable.lastUpdateTime, unread.getLastUpdateTime());
        values.put(TopicFolderUnreadTable.isCancelUnreadMsgRemind, unread.isCancelUnreadMsgRemind() ? 1 : 0);
        SQLiteDatabase db = getWritableDatabase();
        // Delete and insert share one transaction, so the replacement of the folder's row commits
        // as a single step.
        db.beginTransaction();
        try {
            db.delete(TopicFolderUnreadTable.tableName, WHERE_FOLDER, new String[]{uid, unread.getFolderId()});
            long row = db.insert(TopicFolderUnreadTable.tableName, null, values);
            db.setTransactionSuccessful();
            // insert returns -1 when the row could not be written, and that becomes false.
            return row != -1;
        } finally {
            db.endTransaction();
        }
    }

    public void deleteByFolder(String folderId) {
        getWritableDatabase().delete(TopicFolderUnreadTable.tableName, WHERE_FOLDER, new String[]{uid, folderId});
    }

    /** Forgets the folder (its row is dropped), as when the folder is deleted. */
    public void clearUnread(String folderId) {
        deleteByFolder(folderId);
    }
}
