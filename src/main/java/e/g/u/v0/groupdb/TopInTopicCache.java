/*
 * Caches pinned topics per user, group and folder in a table created through DbUtils, and reads
 * rows back into GroupInTopicCache through the mapper. Saving deletes the row that matches puids,
 * groupId and folder before inserting, so each key holds one row, and reads return that row or
 * null. Both paths pass the folder through folder(), so the root-level overloads and the folder
 * overloads share one table.
 */
package e.g.u.v0.groupdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.mobile.group.bean.GroupInTopicCache;

import java.util.List;

import app.base.AbstractRowMapper;
import app.base.RowMapper;
import app.base.db.DbUtils;
import app.cache2.BaseKeyedDao;

/**
 * Offline copy of the pinned ("top") topics of a group, per user, per folder (null/"" folder = the group's root
 * level): one row each, replaced on every save.
 */
public class TopInTopicCache extends BaseKeyedDao {

    /**
     * Reads the five stored columns by name into a bean; it is stateless, so one shared instance
     * serves every query.
     */
    public static final RowMapper<GroupInTopicCache> mapper = new AbstractRowMapper<GroupInTopicCache>() {
        @Override
        public GroupInTopicCache mapRow(Cursor cursor) throws SQLiteException {
            GroupInTopicCache c = new GroupInTopicCache();
            c.setGroupType(getString(cursor, TopInTopicInfoTable.groupType));
            c.setGroupId(getString(cursor, TopInTopicInfoTable.groupId));
            c.setPuids(getString(cursor, TopInTopicInfoTable.puids));
            c.setCacheContent(getString(cursor, TopInTopicInfoTable.cacheContent));
            c.setFolder_uuid(getString(cursor, TopInTopicInfoTable.folderUuid));
            return c;
        }
    };

    private static TopInTopicCache instance;

    public TopInTopicCache(Context context) {
        super(context);
        // Makes sure the table exists each time an instance is constructed, before any read or
        // write.
        DbUtils.createTable(getWritableDatabase(), new TopInTopicInfoTable(), TopInTopicInfoTable.tableName);
    }

    public static synchronized TopInTopicCache getInstance(Context context) {
        if (instance == null) {
            // Built on the application context, so the shared instance holds no activity.
            instance = new TopInTopicCache(context.getApplicationContext());
        }
        return instance;
    }

    private static String folder(String folderUuid) {
        // SQL "=" never matches NULL, so a null folder is stored and queried as "", which lets
        // root-level rows be found again; e.g. saveCache(..., null) writes "" and getByFolder(p,
        // g, null) queries "".
        return folderUuid == null ? "" : folderUuid;
    }

    /** Pinned topics of the group's root level. */
    public GroupInTopicCache getByPuidsAndGroup(String puids, String groupId) {
        return getByFolder(puids, groupId, null);
    }

    public GroupInTopicCache getByFolder(String puids, String groupId, String folderUuid) {
        SQLiteDatabase db = getReadableDatabase();
        List<GroupInTopicCache> list = query(db.query(TopInTopicInfoTable.tableName, null,
                TopInTopicInfoTable.puids + "=? and " + TopInTopicInfoTable.groupId + "=? and "
                        + TopInTopicInfoTable.folderUuid + "=?",
                new String[]{puids, groupId, folder(folderUuid)}, null, null, null), mapper);
        // After a save a key holds one row, so the first row is the answer; with no row the result
        // is null.
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /** Replaces the root level's pinned topics ({@code page} is kept for the callers; there is one page). */
    public void saveCache(String type, String groupId, int page, String puids, String content) {
        saveCache(type, groupId, page, puids, content, null);
    }

    public void saveCache(String type, String groupId, int page, String puids, String content, String folderUuid) {
        SQLiteDatabase db = getWritableDatabase();
        // Deleting first keeps one row per key; without it every save would add a row, and a read
        // could return a stale one.
        db.delete(TopInTopicInfoTable.tableName, TopInTopicInfoTable.puids + "=? and " + TopInTopicInfoTable.groupId
                + "=? and " + TopInTopicInfoTable.folderUuid + "=?", new String[]{puids, groupId, folder(folderUuid)});
        ContentValues values = new ContentValues();
        values.put(TopInTopicInfoTable.groupType, type);
        values.put(TopInTopicInfoTable.groupId, groupId);
        values.put(TopInTopicInfoTable.puids, puids);
        values.put(TopInTopicInfoTable.cacheContent, content);
        // Uses the same folder as the delete, so the new row matches later queries with that
        // folder.
        values.put(TopInTopicInfoTable.folderUuid, folder(folderUuid));
        db.insert(TopInTopicInfoTable.tableName, null, values);
    }
}
