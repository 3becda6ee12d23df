package e.g.u.v0.groupdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import app.base.AbstractRowMapper;
import app.base.RowMapper;
import app.base.db.DbUtils;
import app.cache2.BaseKeyedDao;
import app.net.http2.StringUtils3;

import com.elnoren.mobile.group.bean.GroupInTopicCache;

import java.util.ArrayList;
import java.util.List;

public class TopicBodyCacheDao extends BaseKeyedDao {
    public static final RowMapper<GroupInTopicCache> mapper = new AbstractRowMapper<GroupInTopicCache>() {
        @Override
        public GroupInTopicCache mapRow(Cursor cursor) throws SQLiteException {
            GroupInTopicCache groupInfoCache = new GroupInTopicCache();
            groupInfoCache.setGroupType(getString(cursor, TopicListBodyInfoTable.groupType));
            groupInfoCache.setGroupId(getString(cursor, TopicListBodyInfoTable.groupId));
            groupInfoCache.setPuids(getString(cursor, TopicListBodyInfoTable.puids));
            groupInfoCache.setCacheContent(getString(cursor, TopicListBodyInfoTable.cacheContent));
            groupInfoCache.setTopicId(getString(cursor, TopicListBodyInfoTable.topicId));
            return groupInfoCache;
        }
    };
    public Context context;

    public TopicBodyCacheDao(Context context) {
        super(context);
        this.context = context;
        DbUtils.createTable(getWritableDatabase(), new TopicListBodyInfoTable(), TopicListBodyInfoTable.tableName);
    }

    public static TopicBodyCacheDao instance;

    public static synchronized TopicBodyCacheDao getInstance(Context context) {
        if (instance == null) {
            instance = new TopicBodyCacheDao(context.getApplicationContext());
        }
        return instance;
    }

    private ContentValues toContentValues(GroupInTopicCache groupInfoCache) {
        ContentValues values = new ContentValues();
        values.put(TopicListBodyInfoTable.groupType, groupInfoCache.getGroupType());
        values.put(TopicListBodyInfoTable.groupId, groupInfoCache.getGroupId());
        values.put(TopicListBodyInfoTable.puids, groupInfoCache.getPuids());
        values.put(TopicListBodyInfoTable.cacheContent, groupInfoCache.getCacheContent());
        values.put(TopicListBodyInfoTable.topicId, groupInfoCache.getTopicId());
        return values;
    }

    /**
     * 得到群内的栏目缓存
     */
    public String getCacheContent(int type, String groupId, String puids, int page) {
        SQLiteDatabase db = getReadableDatabase();
        List<String> params = new ArrayList<>();
        StringBuilder whereSb = new StringBuilder();
        whereSb.append(TopicListBodyInfoTable.groupType).append("=? ");
        params.add("" + type);

        if (!TextUtils.isEmpty(groupId)) {
            whereSb.append(" and ");
            whereSb.append(TopicListBodyInfoTable.groupId).append("=? ");
            params.add(groupId);
        }
        if (!TextUtils.isEmpty(puids)) {
            whereSb.append(" and ");
            whereSb.append(TopicListBodyInfoTable.puids).append("=? ");
            params.add(puids);
        }
        Cursor c = db.query(TopicListBodyInfoTable.tableName, null, whereSb.toString(), params.toArray(new String[params.size()]), null, null, null);
        List<GroupInTopicCache> netGroupInfos = query(c, mapper);
        if (!netGroupInfos.isEmpty()) {
            return netGroupInfos.get(0).getCacheContent();
        }
        return null;
    }

    /**
     * 更新缓存
     */
    public boolean updateCache(GroupInTopicCache info) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = toContentValues(info);
        return !StringUtils3.isEmpty(info.getGroupId()) &&
                db.update(TopicListBodyInfoTable.tableName, values, buildTopicUpdateWhere(), new String[]{info.getPuids(), info.getGroupId(), info.getTopicId(), info.getCacheContent()}) > 0;
    }

    public boolean exist(String puids, String groupId, String topicId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c;
        if (!StringUtils3.isEmpty(groupId)) {
            c = db.query(TopicListBodyInfoTable.tableName, null, buildTopicWhere(), new String[]{puids, groupId, topicId}, null, null, null);
            return exist(c);
        }
        return false;
    }

    /**
     * 删除圈子缓存
     */
    public void deleteByGroup(int type, String groupId, String puids) {
        SQLiteDatabase db = getReadableDatabase();

        List<String> params = new ArrayList<>();
        StringBuilder whereSb = new StringBuilder();
        whereSb.append(TopicListBodyInfoTable.groupType).append("=?");
        params.add("" + type);

        if (!TextUtils.isEmpty(groupId)) {
            whereSb.append(" and ");
            whereSb.append(TopicListBodyInfoTable.groupId).append("=?");
            params.add(groupId);
        }
        if (!TextUtils.isEmpty(puids)) {
            whereSb.append(" and ");
            whereSb.append(TopicListBodyInfoTable.puids).append("=?");
            params.add(puids);
        }
        db.delete(TopicListBodyInfoTable.tableName, whereSb.toString(), params.toArray(new String[params.size()]));
    }

    private String buildPuidsWhere() {
        return TopicListBodyInfoTable.puids + " = ? ";
    }

    private String buildTopicWhere() {
        return buildPuidsWhere() + " AND " + TopicListBodyInfoTable.groupId + " = ? " + " AND " + TopicListBodyInfoTable.topicId + " = ? ";
    }

    private String buildTopicUpdateWhere() {
        return buildPuidsWhere() + " AND " + TopicListBodyInfoTable.groupId + " = ? " + " AND " + TopicListBodyInfoTable.topicId + " = ? " + " AND " + TopicListBodyInfoTable.cacheContent + " != ? ";
    }

    /**
     * 删除圈子缓存
     */
    public void deleteByPage(int type, String groupId, String puids, int page) {
        SQLiteDatabase db = getReadableDatabase();

        List<String> params = new ArrayList<>();
        StringBuilder whereSb = new StringBuilder();
        whereSb.append(TopicListBodyInfoTable.groupType).append("=?");
        params.add("" + type);

        if (!TextUtils.isEmpty(groupId)) {
            whereSb.append(" and ");
            whereSb.append(TopicListBodyInfoTable.groupId).append("=?");
            params.add(groupId);
        }
        if (!TextUtils.isEmpty(puids)) {
            whereSb.append(" and ");
            whereSb.append(TopicListBodyInfoTable.puids).append("=?");
            params.add(puids);
        }

        db.delete(TopicListBodyInfoTable.tableName, whereSb.toString(), params.toArray(new String[params.size()]));
    }

    public boolean clearTable() {
        boolean result = true;
        synchronized (this) {
            SQLiteDatabase db = getWritableDatabase();
            db.delete(TopicListBodyInfoTable.tableName, null, null);
        }
        return result;
    }

    public boolean saveOrUpdate(GroupInTopicCache info) {
        if (exist(info.getPuids(), info.getGroupId(), info.getTopicId())) {
            return updateCache(info);
        } else {
            return insertCache(info);
        }
    }

    /**
     * @param cacheContent 缓存内容
     */
    public void saveCache(int type, String groupId, int page, String puids,
                          String cacheContent) {
        deleteByPage(type, groupId, puids, page);
        GroupInTopicCache info = new GroupInTopicCache();
        info.setGroupType("" + type);
        info.setGroupId(groupId);
        info.setPage("" + page);
        info.setPuids(puids);
        info.setCacheContent(cacheContent);
        insertCache(info);
    }

    /**
     * @param cacheContent 缓存内容
     */
    public void saveTopicCache(String type, String groupId, int page, String puids, String cacheContent, String topicId) {
        GroupInTopicCache groupInfoCache = new GroupInTopicCache();
        groupInfoCache.setGroupType("" + type);
        groupInfoCache.setGroupId(groupId);
        groupInfoCache.setPage("" + page);
        groupInfoCache.setPuids(puids);
        groupInfoCache.setCacheContent(cacheContent);
        groupInfoCache.setTopicId(topicId);
        saveOrUpdate(groupInfoCache);
    }

    public boolean insertCache(GroupInTopicCache info) {
        SQLiteDatabase db = getWritableDatabase();
        long rowId = db.insert(TopicListBodyInfoTable.tableName, null, toContentValues(info));
        return rowId > 0;
    }

    public List<GroupInTopicCache> getByPuids(String puids) {
        return query(getReadableDatabase().query(TopicListBodyInfoTable.tableName, null, buildPuidsWhere(), new String[]{puids}, null, null, null), mapper);
    }

    /**
     * 获取缓存
     */
    public GroupInTopicCache getCache(String puids, String groupId, String topicId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c;
        if (!StringUtils3.isEmpty(groupId)) {
            c = db.query(TopicListBodyInfoTable.tableName, null, buildTopicWhere(), new String[]{puids, groupId, topicId}, null, null, null);
            return get(c, mapper);
        }
        return null;
    }
}
