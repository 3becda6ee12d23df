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

public class TopicListCacheDao extends BaseKeyedDao {
    public static final RowMapper<GroupInTopicCache> mapper = new AbstractRowMapper<GroupInTopicCache>() {
        @Override
        public GroupInTopicCache mapRow(Cursor cursor) throws SQLiteException {
            GroupInTopicCache groupInfoCache = new GroupInTopicCache();
            groupInfoCache.setGroupType(getString(cursor, TopicListInfoTable.groupType));
            groupInfoCache.setGroupId(getString(cursor, TopicListInfoTable.groupId));
            groupInfoCache.setPage(getString(cursor, TopicListInfoTable.page));
            groupInfoCache.setPuids(getString(cursor, TopicListInfoTable.puids));
            groupInfoCache.setCacheContent(getString(cursor, TopicListInfoTable.cacheContent));
            groupInfoCache.setFolder_uuid(getString(cursor, TopicListInfoTable.folderUuid));
            return groupInfoCache;
        }
    };
    public Context context;

    public TopicListCacheDao(Context context) {
        super(context);
        this.context = context;
        DbUtils.createTable(getWritableDatabase(), new TopicListInfoTable(), TopicListInfoTable.tableName);
    }

    public static TopicListCacheDao instance;

    public static synchronized TopicListCacheDao getInstance(Context context) {
        if (instance == null) {
            instance = new TopicListCacheDao(context.getApplicationContext());
        }
        return instance;
    }

    private ContentValues toContentValues(GroupInTopicCache groupInfoCache) {
        ContentValues values = new ContentValues();
        values.put(TopicListInfoTable.groupType, groupInfoCache.getGroupType());
        values.put(TopicListInfoTable.groupId, groupInfoCache.getGroupId());
        values.put(TopicListInfoTable.page, groupInfoCache.getPage());
        values.put(TopicListInfoTable.puids, groupInfoCache.getPuids());
        values.put(TopicListInfoTable.cacheContent, groupInfoCache.getCacheContent());
        values.put(TopicListInfoTable.folderUuid, groupInfoCache.getFolder_uuid());
        return values;
    }

    /**
     * 得到群内的栏目缓存
     */
    public String getCacheContent(int type, String groupId, String puids, int page) {
        SQLiteDatabase db = getReadableDatabase();
        List<String> params = new ArrayList<>();
        StringBuilder whereSb = new StringBuilder();
        whereSb.append(TopicListInfoTable.groupType).append("=? ");
        params.add("" + type);

        if (!TextUtils.isEmpty(groupId)) {
            whereSb.append(" and ");
            whereSb.append(TopicListInfoTable.groupId).append("=? ");
            params.add(groupId);
        }
        if (!TextUtils.isEmpty(puids)) {
            whereSb.append(" and ");
            whereSb.append(TopicListInfoTable.puids).append("=? ");
            params.add(puids);
        }
        whereSb.append(" and ");
        whereSb.append(TopicListInfoTable.page).append("=?");
        params.add("" + page);
        Cursor c = db.query(TopicListInfoTable.tableName, null, whereSb.toString(), params.toArray(new String[params.size()]), null, null, null);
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
                db.update(TopicListInfoTable.tableName, values, buildPageWhere(), new String[]{info.getPuids(), info.getGroupId(), info.getPage()}) > 0;
    }

    private String buildFolderUpdateWhere() {
        return buildPuidsWhere() + " AND " + TopicListInfoTable.groupId + " = ? " + " AND " + TopicListInfoTable.page + " = ? " + " AND " + TopicListInfoTable.folderUuid + " = ? " + " AND " + TopicListInfoTable.cacheContent + " != ? ";
    }

    /**
     * 更新缓存
     */
    public boolean updateCacheContent(GroupInTopicCache info) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = toContentValues(info);
        if (StringUtils3.isEmpty(info.getGroupId())) {
            return false;
        }
        if (!TextUtils.isEmpty(info.getFolder_uuid())) {
            return db.update(TopicListInfoTable.tableName, values, buildFolderUpdateWhere(), new String[]{info.getPuids(), info.getGroupId(), info.getPage(), info.getFolder_uuid(), info.getCacheContent()}) > 0;
        }
        return db.update(TopicListInfoTable.tableName, values, buildPageUpdateWhere(), new String[]{info.getPuids(), info.getGroupId(), info.getPage(), info.getCacheContent()}) > 0;
    }

    /**
     * 删除圈子缓存
     */
    public void deleteByGroup(int type, String groupId, String puids) {
        SQLiteDatabase db = getReadableDatabase();

        List<String> params = new ArrayList<>();
        StringBuilder whereSb = new StringBuilder();
        whereSb.append(TopicListInfoTable.groupType).append("=?");
        params.add("" + type);

        if (!TextUtils.isEmpty(groupId)) {
            whereSb.append(" and ");
            whereSb.append(TopicListInfoTable.groupId).append("=?");
            params.add(groupId);
        }
        if (!TextUtils.isEmpty(puids)) {
            whereSb.append(" and ");
            whereSb.append(TopicListInfoTable.puids).append("=?");
            params.add(puids);
        }
        db.delete(TopicListInfoTable.tableName, whereSb.toString(), params.toArray(new String[params.size()]));
    }

    private String buildPuidsWhere() {
        return TopicListInfoTable.puids + " = ? ";
    }

    private String buildPageWhere() {
        return buildPuidsWhere() + " AND " + TopicListInfoTable.groupId + " = ? " + " AND " + TopicListInfoTable.page + " = ? ";
    }

    private String buildPageUpdateWhere() {
        return buildPuidsWhere() + " AND " + TopicListInfoTable.groupId + " = ? " + " AND " + TopicListInfoTable.page + " = ? " + " AND " + TopicListInfoTable.cacheContent + " != ? ";
    }

    private String buildFolderWhere() {
        return buildPuidsWhere() + " AND " + TopicListInfoTable.groupId + " = ? " + " AND " + TopicListInfoTable.page + " = ? " + " AND " + TopicListInfoTable.folderUuid + " = ? ";
    }

    /**
     * 删除圈子缓存
     */
    public void deleteByPage(int type, String groupId, String puids, int page) {
        SQLiteDatabase db = getReadableDatabase();

        List<String> params = new ArrayList<>();
        StringBuilder whereSb = new StringBuilder();
        whereSb.append(TopicListInfoTable.groupType).append("=?");
        params.add("" + type);

        if (!TextUtils.isEmpty(groupId)) {
            whereSb.append(" and ");
            whereSb.append(TopicListInfoTable.groupId).append("=?");
            params.add(groupId);
        }
        if (!TextUtils.isEmpty(puids)) {
            whereSb.append(" and ");
            whereSb.append(TopicListInfoTable.puids).append("=?");
            params.add(puids);
        }

        whereSb.append(" and ");
        whereSb.append(TopicListInfoTable.page).append("=?");
        params.add("" + page);
        db.delete(TopicListInfoTable.tableName, whereSb.toString(), params.toArray(new String[params.size()]));
    }

    public boolean clearTable() {
        boolean result = true;
        synchronized (this) {
            SQLiteDatabase db = getWritableDatabase();
            db.delete(TopicListInfoTable.tableName, null, null);
        }
        return result;
    }

    public boolean saveOrUpdate(GroupInTopicCache info) {
        if (hasCache(info.getPuids(), info.getGroupId(), info.getPage(), info.getFolder_uuid(), info.getCacheContent())) {
            return updateCacheContent(info);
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
    public void saveCacheWithoutFolder(String type, String groupId, int page, String puids, String cacheContent) {
        GroupInTopicCache groupInfoCache = new GroupInTopicCache();
        groupInfoCache.setGroupType("" + type);
        groupInfoCache.setGroupId(groupId);
        groupInfoCache.setPage("" + page);
        groupInfoCache.setPuids(puids);
        groupInfoCache.setCacheContent(cacheContent);
        saveOrUpdate(groupInfoCache);
    }

    /**
     * @param cacheContent 缓存内容
     */
    public void saveCacheWithFolder(String type, String groupId, int page, String puids, String cacheContent, String folderUuid) {
        GroupInTopicCache groupInfoCache = new GroupInTopicCache();
        groupInfoCache.setGroupType("" + type);
        groupInfoCache.setGroupId(groupId);
        groupInfoCache.setPage("" + page);
        groupInfoCache.setPuids(puids);
        groupInfoCache.setCacheContent(cacheContent);
        groupInfoCache.setFolder_uuid(folderUuid);
        saveOrUpdate(groupInfoCache);
    }

    public boolean insertCache(GroupInTopicCache info) {
        SQLiteDatabase db = getWritableDatabase();
        long rowId = db.insert(TopicListInfoTable.tableName, null, toContentValues(info));
        return rowId > 0;
    }

    public List<GroupInTopicCache> getByPuids(String puids) {
        return query(getReadableDatabase().query(TopicListInfoTable.tableName, null, buildPuidsWhere(), new String[]{puids}, null, null, null), mapper);
    }

    /**
     * 获取缓存
     */
    public GroupInTopicCache getCache(String puids, String groupId, String page) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c;
        if (!StringUtils3.isEmpty(groupId)) {
            c = db.query(TopicListInfoTable.tableName, null, buildPageWhere(), new String[]{puids, groupId, page}, null, null, null);
            return get(c, mapper);
        }
        return null;
    }

    /**
     * 获取缓存
     */
    public GroupInTopicCache getCacheWithFolder(String puids, String groupId, String page, String folderUuid) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c;
        if (!StringUtils3.isEmpty(groupId)) {
            c = db.query(TopicListInfoTable.tableName, null, buildFolderWhere(), new String[]{puids, groupId, page, folderUuid}, null, null, null);
            return get(c, mapper);
        }
        return null;
    }

    public boolean hasCache(String puids, String groupId, String page, String folderUuid, String cacheContent) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c;
        if (!StringUtils3.isEmpty(groupId)) {
            if (!TextUtils.isEmpty(folderUuid)) {
                c = db.query(TopicListInfoTable.tableName, null, buildFolderWhere(), new String[]{puids, groupId, page, folderUuid},
                        null, null, null);
            } else {
                c = db.query(TopicListInfoTable.tableName, null, buildPageWhere(), new String[]{puids, groupId, page},
                        null, null, null);
            }
            return exist(c);
        }
        return false;
    }
}
