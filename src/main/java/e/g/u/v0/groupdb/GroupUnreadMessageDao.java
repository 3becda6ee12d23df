package e.g.u.v0.groupdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.mobile.group.GroupUnreadMessage;

import java.util.HashMap;
import java.util.Map;

import app.base.db.DbUtils;

/**
 * The groups whose new topics a user has seen, one row per group with the group's update time at
 * that moment (GroupUnreadMessageTable), in a database of that user.
 */
public class GroupUnreadMessageDao {
    private static final Map<String, GroupUnreadMessageDao> instances = new HashMap<>();

    public final SQLiteOpenHelper dbHelper;

    private GroupUnreadMessageDao(Context context, String uid) {
        dbHelper = new SQLiteOpenHelper(context.getApplicationContext(), "group_unread_" + uid + ".db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                DbUtils.createTable(db, new GroupUnreadMessageTable(), GroupUnreadMessageTable.tableName);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized GroupUnreadMessageDao getInstance(Context context, String uid) {
        GroupUnreadMessageDao dao = instances.get(uid);
        if (dao == null) {
            dao = new GroupUnreadMessageDao(context, uid);
            instances.put(uid, dao);
        }
        return dao;
    }

    /** Stores the group's row, replacing an earlier one of the same group. */
    public void saveMessage(GroupUnreadMessage message) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(GroupUnreadMessageTable.groupId, message.getGroupId());
        values.put(GroupUnreadMessageTable.groupName, message.getGroupName());
        values.put(GroupUnreadMessageTable.lastUpdateTime, message.getLastUpdateTime());
        db.beginTransaction();
        try {
            db.delete(GroupUnreadMessageTable.tableName, GroupUnreadMessageTable.groupId + " = ?", new String[]{message.getGroupId()});
            db.insert(GroupUnreadMessageTable.tableName, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteMessage(String groupId) {
        dbHelper.getWritableDatabase().delete(GroupUnreadMessageTable.tableName, GroupUnreadMessageTable.groupId + " = ?", new String[]{groupId});
    }

    /** Removes the group's row, so the group shows no unread mark. */
    public void clearUnread(String groupId) {
        deleteMessage(groupId);
    }
}
