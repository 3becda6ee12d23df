package e.g.u.v0.groupdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.elnoren.mobile.group.TopicReplyCache;

import app.base.AbstractRowMapper;
import app.base.db.DbUtils;
import app.base.RowMapper;
import app.cache2.BaseDao;

/**
 * Caches reply data in the topic_reply_cache table through BaseDao's dbHelper. Each row is written
 * and looked up by topic id, or looked up and deleted by uid plus group id. The constructor
 * creates the table before any query runs, and getInstance returns one shared instance that is
 * built on first use. save performs an upsert by topic id, checking existence first and then
 * updating or inserting, and its synchronized modifier serializes it with the other synchronized
 * methods of the same instance. Reads map rows through ROW_MAPPER.
 */
public class TopicReplyCacheDao extends BaseDao {

    public static TopicReplyCacheDao instance;

    public TopicReplyCacheDao(Context context) {
        super(context);
        // Runs on every construction, before any method touches the table.
        DbUtils.createTable(dbHelper.getWritableDb(), new TopicReplyCacheTable(), "topic_reply_cache");
    }

    public static TopicReplyCacheDao getInstance(Context context) {
        if(instance == null){
            // Uses the application context so the long-lived shared instance keeps no
            // shorter-lived context.
            instance = new TopicReplyCacheDao(context.getApplicationContext());
        }
        return instance;
    }

    private boolean insert(TopicReplyCache e) {
        ContentValues v = toContentValues(e);
        long rowID =  dbHelper.getWritableDb().insert("topic_reply_cache", null, v);
        // SQLite returns -1 when the insert fails, so only a positive row id counts as success.
        return rowID > 0;
    }

    private boolean updateByUidAndGroup(TopicReplyCache e) {
        long rows = dbHelper.getWritableDb().update("topic_reply_cache", toContentValues(e),
                whereUidAndGroup(),
                new String[]{e.getUid(), e.getGroupId()});
        return rows > 0;
    }

    /**
     * Updates every row carrying this topic id. The int is bound as text, so 15 becomes "15".
     */
    private boolean updateByTopicId(TopicReplyCache e) {
        long rows = dbHelper.getWritableDb().update("topic_reply_cache", toContentValues(e),
                whereTopicId(),
                new String[]{String.valueOf(e.getTopicId())});
        return rows > 0;
    }

    /**
     * Runs the query on the writable database and leaves the yes/no decision to the inherited
     * exist(Cursor).
     */
    public boolean existsByTopicId(String topicId) {
        Cursor c = dbHelper.getWritableDb()
                .query("topic_reply_cache"
                        , null
                        , whereTopicId()
                        , new String[]{topicId}
                        , null, null, null);
        return exist(c);
    }

    public synchronized boolean delete(String uid, String groupId) {
        // Returns false both when no row matches and when the delete removes nothing.
        if (exist(uid, groupId)) {
            int result = dbHelper.getWritableDb().delete("topic_reply_cache", whereUidAndGroup(),
                    new String[]{uid, groupId});
             return result > 0;
        }
        return false;
    }

    /**
     * 判断数据库中是否已存在该uid，groupId的数据
     */
    public boolean exist(String userId, String groupId) {
        Cursor c = dbHelper.getWritableDb()
                .query("topic_reply_cache", null,
                        whereUidAndGroup(),
                        new String[]{userId, groupId},
                        null, null, null);
        return exist(c);
    }

    private ContentValues toContentValues(TopicReplyCache e) {
        ContentValues v = new ContentValues();
        v.put("uid", e.getUid());
        v.put("groupId", e.getGroupId());
        v.put("topicId", e.getTopicId());
        v.put("parentId", e.getParentId());
        v.put("parentName", e.getParentName());
        v.put("replyContent", e.getContent());
        v.put("atTo", e.getAtTo());
        v.put("images", e.getImages());
        // Stamps the current time instead of reading a value from the entity, so every save
        // refreshes updateTime.
        v.put("updateTime", System.currentTimeMillis());
        return v;
    }

    /**
     * Reads columns by name. topicId and parentId come back as int, and updateTime is never
     * mapped.
     */
    public static final RowMapper<TopicReplyCache> ROW_MAPPER =
            new AbstractRowMapper<TopicReplyCache>() {
                @Override
                public TopicReplyCache mapRow(Cursor c) throws SQLiteException {
                    TopicReplyCache e = new TopicReplyCache();
                    e.setUid(getString(c, "uid"));
                    e.setGroupId(getString(c, "groupId"));
                    e.setTopicId(getInt(c, "topicId"));
                    e.setParentId(getInt(c, "parentId"));
                    e.setParentName(getString(c, "parentName"));
                    e.setContent(getString(c, "replyContent"));
                    e.setAtTo(getString(c, "atTo"));
                    e.setImages(getString(c, "images"));
                    return e;
                }
            };

    /**
     * Returns the inherited get() result, or null when an exception is caught. The finally block
     * closes the cursor even after a successful return.
     */
    public TopicReplyCache findByUidAndGroup(String uid, String groupId) {
        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDb().query("topic_reply_cache", null,
                    whereUidAndGroup(),
                    new String[]{uid, groupId},
                    null, null, null);
            return get(cursor, ROW_MAPPER);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public TopicReplyCache findByTopicId(String topicId) {
        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDb().query("topic_reply_cache", null,
                    whereTopicId(),
                    new String[]{topicId},
                    null, null, null);
            return get(cursor, ROW_MAPPER);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * If topic 15 already has a row, that row is updated. Otherwise a new row is inserted. The
     * result is true when at least one row was written.
     */
    public synchronized boolean save(TopicReplyCache e) {
        if (existsByTopicId(String.valueOf(e.getTopicId()))) {
            return updateByTopicId(e);
        }else {
            return insert(e);
        }
    }


    public synchronized boolean deleteByTopicId(String topicId) {
        if (existsByTopicId(topicId)) {
            int result = dbHelper.getWritableDb().delete("topic_reply_cache", whereTopicId(),
                    new String[]{topicId});
            return result > 0;
        }
        return false;
    }

    /**
     * Shared by exist, delete and findByUidAndGroup, so the bind array must always be {uid,
     * groupId} in that order.
     */
    private String whereUidAndGroup() {
        return "uid = ? AND groupId = ? ";
    }

    private String whereTopicId() {
        return "topicId=?";
    }
}
