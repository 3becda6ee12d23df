package e.g.u.v0.groupdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

import app.base.db.DbUtils;

/**
 * Unsent reply drafts of a user (GroupTopicReplyTable), one row per draft key: the text, the
 * people it is addressed to and the picked images as JSON, in a database of that user.
 */
public class GroupTopicReplyDao {
    private static final Map<String, GroupTopicReplyDao> instances = new HashMap<>();

    public final SQLiteOpenHelper dbHelper;

    private GroupTopicReplyDao(Context context, String uid) {
        dbHelper = new SQLiteOpenHelper(context.getApplicationContext(), "group_topic_reply_" + uid + ".db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                DbUtils.createTable(db, new GroupTopicReplyTable(), GroupTopicReplyTable.tableName);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized GroupTopicReplyDao getInstance(Context context, String uid) {
        GroupTopicReplyDao dao = instances.get(uid);
        if (dao == null) {
            dao = new GroupTopicReplyDao(context, uid);
            instances.put(uid, dao);
        }
        return dao;
    }

    /** Stores the draft under its key, replacing an earlier one. */
    public void saveReply(String key, String content, String atTo, String images) {
        ContentValues values = new ContentValues();
        values.put(GroupTopicReplyTable.groupId, key);
        values.put(GroupTopicReplyTable.replyContent, content);
        values.put(GroupTopicReplyTable.atTo, atTo);
        values.put(GroupTopicReplyTable.images, images);
        values.put(GroupTopicReplyTable.updateTime, System.currentTimeMillis());
        dbHelper.getWritableDatabase().replace(GroupTopicReplyTable.tableName, null, values);
    }

    /** The draft's columns by name, or null when the key has no draft. */
    public Map<String, String> getReply(String key) {
        Cursor cursor = dbHelper.getReadableDatabase().query(GroupTopicReplyTable.tableName, null,
                GroupTopicReplyTable.groupId + " = ?", new String[]{key}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            Map<String, String> reply = new HashMap<>();
            for (String column : GroupTopicReplyTable.columns) {
                reply.put(column, cursor.getString(cursor.getColumnIndex(column)));
            }
            return reply;
        } finally {
            cursor.close();
        }
    }

    public void delete(String key) {
        dbHelper.getWritableDatabase().delete(GroupTopicReplyTable.tableName, GroupTopicReplyTable.groupId + " = ?", new String[]{key});
    }
}
