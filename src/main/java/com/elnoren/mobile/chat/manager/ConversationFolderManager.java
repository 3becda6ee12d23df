/*
 * Keeps the user's conversation folders and the record of which conversation sits in which folder,
 * in static lists mirrored to two DAOs, and syncs both with a server over HTTP. Server calls run
 * on a shared executor; on a result of 1 they update the lists, the DAOs and local mute state, and
 * the single-request methods call onPreExecute before the request and onPostExecute with the
 * parsed result, or null on error, afterwards. To build the conversation list, buildFolderCaches
 * makes one cache per folder, addToCache drops each conversation into its folder's cache, and
 * buildInfoList turns top-level caches into folder rows. Two local-only folder ids mark
 * conversations placed in a system-message folder or back at the root, and buildFolderInfo gathers
 * the system ones into one row. refreshFolders replaces all folders and items with the server's
 * list, keeps those local records, and posts a FolderChangedEvent.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.async.DefaultTaskCallback;
import app.misavio.settings.ApiUrls;
import com.base.app.chat.event.FolderChangedEvent;
import app.main.mobile.chat.message.MuteList;
import chat.store.ConversationFolderDao;
import chat.store.ConversationItemDao;
import app.base2.BaseManager;
import app.base2.ThreadPools;
import json.gson.GsonProvider;
import app.net.util.HttpHelper;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.chat.bean.ConversationItem;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;

public class ConversationFolderManager extends BaseManager {
    /**
     * Local-only folder id for conversations moved back to the root; applyFolders keeps these
     * records, but the constructor deletes them from the item table each time a manager is built.
     */
    public static final String ROOT_FOLDER_ID = "ROOT_SYSTEM_MSG";
    /**
     * Local-only folder id for conversations placed in the system-message folder; isSystemMsgItem
     * and buildFolderInfo group conversations by it.
     */
    public static final String SYSTEM_MSG_FOLDER_ID = "SYSTEM_MSG_FOLDER";// 系统消息
    public static final String SP_RECORD_TIME_KEY = "SP_CONVERSATION_RECORD_TIME";

    /**
     * Set by getInstance and cleared by clearCache, so the next getInstance builds a new manager,
     * which runs clearRootRecords again.
     */
    public static ConversationFolderManager instance;
    /**
     * Shared by every background task here, including the DAO write in applyFolders.
     */
    public static Executor executor = ThreadPools.getExecutor();
    /**
     * Static, so these lists outlive a manager instance; null means not loaded, and load fills
     * them from the DAOs.
     */
    public static List<ConversationFolder> folders;
    public static List<ConversationItem> conversationItems;

    public ConversationFolderDao folderDao;
    public ConversationItemDao itemDao;
    /**
     * Per instance and empty until buildFolderCaches runs; addToCache and buildInfoList read only
     * what that call built.
     */
    public List<FolderCache> folderCaches; // 文件夹缓存

    public ConversationFolder systemFolder;
    /**
     * Set only at the end of applyFolders, after the item table has been rewritten and the event
     * posted.
     */
    public boolean folderLoaded = false;

    /**
     * The order matters: initSystemFolder reads a string resource through the context, and
     * clearRootRecords loads both lists before it deletes root-folder rows, so the in-memory item
     * list read here still holds those rows.
     */
    public ConversationFolderManager(Context context) {
        super(context);
        folderDao = ConversationFolderDao.getInstance(context);
        itemDao = ConversationItemDao.getInstance(context);
        folderCaches = new ArrayList<>();
        initSystemFolder();
        clearRootRecords();
    }

    /**
     * 清除缓存
     */
    public static void clearCache() {
        // The next getInstance or load reads both lists again from the DAOs; caches built by an
        // old instance stay in that instance.
        folders = null;
        conversationItems = null;
        instance = null;
    }

    public static ConversationFolderManager getInstance(Context context) {
        if (instance == null) {
            // Built from the application context, so the singleton does not keep the caller's
            // context.
            instance = new ConversationFolderManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the raw static list, which is null until loaded; the background write in
     * applyFolders checks it to skip storing after clearCache.
     */
    public static List getFolders() {
        return folders;
    }

    /**
     * One cache is kept per folder, with the ids of its sub-folders. It starts with the folder's
     * update time as lastMsgTime and has no members yet.
     */
    public void buildFolderCaches() {
        // The loop reads the static folder list, so it must be loaded first.
        ensureLoaded();
        // Clearing also drops caches whose subFolderList was set to null by an earlier
        // toConversationInfo, so each build starts with fresh sub-folder ids.
        folderCaches.clear();
        for (int i = 0; i < folders.size(); i++) {
            ConversationFolder folder = folders.get(i);
            FolderCache cache = new FolderCache();
            cache.folder = folder;
            cache.conversionInfoList = new ArrayList();
            // Only direct children are listed; deeper levels are reached when toConversationInfo
            // recurses into each child's own cache.
            cache.subFolderList = getSubFolderIds(folder.getId());
            cache.lastMsgTime = folder.getUpdateTime();
            folderCaches.add(cache);
        }
    }

    public void refresh() {
        refreshFolders();
    }

    /**
     * Loads local lists first so applyFolders has the item list to merge local records from.
     */
    public void refreshFolders() {
        ensureLoaded();

        // The URL is built on the calling thread; only the fetch and JSON parse run on the
        // executor.
        final String url = ApiUrls.getFolders(context);
        TaskExecutor.getInstance().execute(new BackgroundTask<TDataList<ConversationFolder>>() {
            @Override
            public TDataList<ConversationFolder> doInBackground() {
                try {
                    String json = HttpHelper.fetchString(url);
                    TDataList<ConversationFolder> data = (TDataList<ConversationFolder>) GsonProvider.fromJson(json, new TypeToken<TDataList<ConversationFolder>>() {
                    }.getType());
                    return data;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, executor).addCallback(new TaskCallback<TDataList<ConversationFolder>>() {
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete(TDataList<ConversationFolder> data) {
                // A null response (fetch or parse failed) or any result other than 1 leaves
                // folders and items as they are; errors are ignored.
                if (data == null || data.getResult() != 1) {
                    return;
                }
                List<ConversationFolder> folderList = data.getData().getList();
                // A missing list is treated as empty, so applyFolders then clears all server
                // folders and their member records.
                if (folderList == null) {
                    folderList = new ArrayList<>();
                }
                applyFolders(folderList);
            }
        });
    }

    /**
     * The system folder is never added to the folder list or stored; it is only used as the folder
     * of the row that buildFolderInfo makes.
     */
    private void initSystemFolder() {
        systemFolder = new ConversationFolder();
        systemFolder.setId(SYSTEM_MSG_FOLDER_ID);
        systemFolder.setName(context.getString(R.string.system_msg));
    }

    /**
     * Each list is read from its DAO when it is null, or when refresh is true and it is empty;
     * with refresh false an empty loaded list is kept, for example after a refresh that returned
     * no folders.
     */
    public void load(boolean refresh) {
        if (folders == null || (refresh && folders.isEmpty())) {
            folders = folderDao.findAll();
        }
        if (conversationItems == null || (refresh && conversationItems.isEmpty())) {
            conversationItems = itemDao.findAll();
        }
    }

    public List<ConversationFolder> listFolders() {
        ensureLoaded();
        return folders;
    }

    private void ensureLoaded() {
        load(false);
    }

    /**
     * An empty folderId returns the level-1 folders; any other id returns the folders whose pid
     * equals it. Each returned folder has its direct sub-folder ids set on it.
     */
    public List<ConversationFolder> getFolderList(String folderId) {
        // A logged-out account gets a new empty list, and storage is not read.
        if (AccountManager.getInstance().isLoggedOut()) {
            return new ArrayList<>();
        }
        ensureLoaded();
        List<ConversationFolder> list = new ArrayList<>();
        ConversationFolder folder;
        boolean flag = TextUtils.isEmpty(folderId);
        for (int i = 0; i < folders.size(); i++) {
            folder = folders.get(i);
            if (flag) {
                if (folder.isLevel1()) {
                    // This writes onto the shared folder objects in the static list, not onto
                    // copies.
                    folder.setListSubFolder(getSubFolderIds(folder.getId()));
                    list.add(folder);
                }
                continue;
            }
            if (TextUtils.equals(folderId, folder.getPid())) {
                folder.setListSubFolder(getSubFolderIds(folder.getId()));
                list.add(folder);
            }
        }
        return list;
    }

    /**
     * Scans the whole folder list for entries whose pid equals folderId; a null or unknown id
     * gives an empty list.
     */
    public ArrayList<String> getSubFolderIds(String folderId) {
        ensureLoaded();
        ArrayList<String> ids = new ArrayList<>();
        ConversationFolder folder;
        for (int i = 0; i < folders.size(); i++) {
            folder = folders.get(i);
            if (TextUtils.equals(folderId, folder.getPid())) {
                ids.add(folder.getId());
            }
        }
        return ids;
    }

    /**
     * Returns the folder id of the first item with the same id and type, or null. It does not load
     * the lists, so it gives null until they are loaded.
     */
    private String getItemFolderId(String id, int type) {
        if (TextUtils.isEmpty(id) || conversationItems == null) {
            return null;
        }
        for (int i = 0; i < conversationItems.size(); i++) {
            ConversationItem item = conversationItems.get(i);
            if (id.equals(item.getId()) && type == item.getType()) {
                return item.getFolderId();
            }
        }
        return null;
    }

    /** Whether the item (id, item type 1001 user / 1002 group / 1003 other) lies in a folder. */
    public boolean isInFolder(String id, int type) {
        return !TextUtils.isEmpty(getItemFolderId(id, type));
    }

    /**
     * 获取{@link ConversationInfo}所在文件夹的id
     *
     * @param info {@link ConversationInfo}
     * @return 文件夹id
     */
    public String getFolderIdOf(ConversationInfo info) {
        // The conversation type is mapped to the item type before the lookup, as in every method
        // taking a ConversationInfo.
        int type = ConversationItem.getTypeFromConversionType(info.getType());
        return getItemFolderId(info.getId(), type);
    }

    private ConversationItem findItemOf(ConversationInfo info) {
        int type = ConversationItem.getTypeFromConversionType(info.getType());
        return findItem(info.getId(), type);
    }

    /**
     * Like getItemFolderId but returns the stored item itself, matched on id and type.
     */
    private ConversationItem findItem(String id, int type) {
        if (conversationItems == null) return null;
        for (int i = 0; i < conversationItems.size(); i++) {
            ConversationItem conversationItem = conversationItems.get(i);
            if (conversationItem.getId().equals(id) && conversationItem.getType() == type) {
                return conversationItem;
            }
        }
        return null;
    }

    /**
     * Linear search of the caches from buildFolderCaches; an empty id gives null.
     */
    private FolderCache findCacheByFolderId(String folderId) {
        if (TextUtils.isEmpty(folderId)) return null;
        for (int i = 0; i < folderCaches.size(); i++) {
            FolderCache cache = folderCaches.get(i);
            if (cache != null && folderId.equals(cache.folder.getId())) {
                return cache;
            }
        }
        return null;
    }

    /**
     * Finds the first item with this id and type and returns its folder's cache, or null when the
     * item is unknown or its folder has no cache.
     */
    private FolderCache findFolderCache(String id, int type) {
        if (TextUtils.isEmpty(id) || conversationItems == null) {
            return null;
        }
        for (int i = 0; i < conversationItems.size(); i++) {
            ConversationItem item = conversationItems.get(i);
            if (id.equals(item.getId()) && type == item.getType()) {
                return findCacheByFolderId(item.getFolderId());
            }
        }
        return null;
    }

    /**
     * Needs buildFolderCaches first. Returns true once the conversation is added to its folder's
     * cache and tagged with that folder; false means a type of zero or below, no folder or no
     * cache, and the conversation is left to the caller.
     */
    public boolean addToCache(ConversationInfo info) {
        int type = ConversationItem.getTypeFromConversionType(info.getType());
        if (type <= 0) return false;
        FolderCache cache = findFolderCache(info.getId(), type);
        if (cache == null) return false;
        addInfoToCache(cache, info);
        return true;
    }

    /**
     * Only level-1 caches yield rows, in folder-list order; sub-folders appear inside their
     * parent's member list instead. Call it once per buildFolderCaches, since it consumes each
     * cache's sub-folder ids.
     */
    public List<ConversationInfo> buildInfoList() {
        List<ConversationInfo> list = new ArrayList<>();
        for (int i = 0; i < folderCaches.size(); i++) {
            ConversationInfo info = toConversationInfo(folderCaches.get(i));
            if (info != null) {
                list.add(info);
            }
        }
        return list;
    }

    /**
     * Only mutes: if the item's folder is ignored, a user (1001) is muted locally, and a group
     * (1002) is muted locally and in push settings. It never unmutes; applyFolderMute covers that.
     */
    private void updateMuteState(ConversationItem item) {
        if (item == null || TextUtils.isEmpty(item.getFolderId()) || folders == null) {
            return;
        }
        ConversationFolder folder;
        List<String> idList = new ArrayList<>();
        for (int i = 0; i < folders.size(); i++) {
            folder = folders.get(i);
            if (!TextUtils.equals(item.getFolderId(), folder.getId())) {
                continue;
            }
            if (folder.getIgnored() == 1) {
                if (item.getType() == 1001) {
                    MuteList.muteUser(context, item.getId());
                } else if (item.getType() == 1002) {
                    MuteList.muteGroup(context, item.getId());
                    idList.add(item.getId());
                }
            }
            // Folder ids are matched once; the loop stops at the first folder with the item's
            // folder id, whether or not it is ignored.
            break;
        }
        if (!idList.isEmpty()) {
            // The push-service update is started on its own thread rather than the calling thread,
            // and its exception is only printed.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        EMClient.getInstance().pushManager().updatePushServiceForGroup(idList, true);
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    public boolean isSystemMsgItem(ConversationInfo info) {
        int type = ConversationItem.getTypeFromConversionType(info.getType());
        if (type <= 0) return false;
        return isSystemMsgItem(info.getId(), type);
    }

    /**
     * The first item in the system or root folder with the same id decides, if its type matches or
     * is below 999. Example: items (x, root, 1001) then (x, system, 1001) and a query for (x,
     * 1001) give false, because the root record is met first.
     */
    private boolean isSystemMsgItem(String id, int type) {
        if (TextUtils.isEmpty(id) || conversationItems == null) {
            return false;
        }
        for (int i = 0; i < conversationItems.size(); i++) {
            ConversationItem item = conversationItems.get(i);
            if ((SYSTEM_MSG_FOLDER_ID.equals(item.getFolderId())
                    || ROOT_FOLDER_ID.equals(item.getFolderId()))
                    && id.equals(item.getId()) && (type == item.getType() || item.getType() < 999)) {
                if (SYSTEM_MSG_FOLDER_ID.equals(item.getFolderId())) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Adds the conversation and updates the folder's totals. Example: unread 3 with showNum 1 adds
     * 3; unread 2 with showNum 0 adds nothing but sets redPointStatus to 1; a no-disturbing
     * conversation with showNum 1 adds nothing and sets no red point.
     */
    private void addInfoToCache(FolderCache cache, ConversationInfo info) {
        if (cache == null || info == null) return;
        cache.conversionInfoList.add(info);
        // lastMsgTime only grows, so the cache keeps the newest time seen, starting from the
        // folder's update time.
        if (cache.lastMsgTime < info.getLastMsgTime()) {
            cache.lastMsgTime = info.getLastMsgTime();
        }
        cache.unReadCount = cache.unReadCount + (info.isNoDisturbing() || info.getShowNum() != 1 ? 0 : info.getUnReadCount());
        if (info.getShowNum() != 1 && info.getUnReadCount() > 0) {
            cache.redPointStatus = 1;
        }
        // The member is tagged with the folder object, whereas the folder row from
        // toConversationInfo is tagged with the cache.
        info.setTagObj(cache.folder); // 绑定
    }

    /**
     * Brings every member of the folder in line with its ignored flag: muted when it is 1, unmuted
     * otherwise. Groups are also updated in push settings in one batch.
     */
    private void applyFolderMute(final ConversationFolder folder) {
        if (conversationItems == null) {
            return;
        }

        final List<String> idList = new ArrayList<>();
        for (ConversationItem item:conversationItems) {
            if (!TextUtils.equals(item.getFolderId(), folder.getId())) {
                continue;
            }
            if (item.getType() == 1001) { // 用户
                if (folder.getIgnored() == 1) {
                    MuteList.muteUser(context, item.getId());
                } else {
                    MuteList.unmuteUser(context, item.getId());
                }
            } else if (item.getType() == 1002) { // 群组
                if (folder.getIgnored() == 1) {
                    MuteList.muteGroup(context, item.getId());
                } else {
                    MuteList.unmuteGroup(context, item.getId());
                }
                // Group ids are gathered in both cases, so the push update below can mute or
                // unmute them with the same flag.
                idList.add(item.getId());
            }
        }

        if (!idList.isEmpty()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        boolean flag = folder.getIgnored() == 1;
                        EMClient.getInstance().pushManager().updatePushServiceForGroup(idList, flag);
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Level-1 only; sub-folder caches yield null here and are reached through their parent.
     */
    private ConversationInfo toConversationInfo(FolderCache cache) {
        return toConversationInfo(cache, true);
    }

    /**
     * Builds one folder row from a cache, adding a row for each sub-folder to the member list.
     * Example: level-1 cache A with time 100 and unread 2, and sub-folder B with time 250 and
     * unread 4, gives a row for A with time 250 and unread 6, and B's row in A's members.
     */
    private ConversationInfo toConversationInfo(FolderCache cache, boolean defaultLevel1) {
        if (cache == null) return null;
        if (defaultLevel1 && !cache.folder.isLevel1()) return null;
        long lastMsgTime = cache.lastMsgTime;
        int unReadCount = cache.unReadCount;
        if (cache.subFolderList != null && !cache.subFolderList.isEmpty()) {
            for (String folderId : cache.subFolderList) {
                FolderCache folderCache = findCacheByFolderId(folderId);
                if (folderCache == null) continue;
                // Passing false lets a sub-folder build its own row, including its own
                // sub-folders, whatever its level.
                ConversationInfo info = toConversationInfo(folderCache, false);
                if (info != null) {
                    cache.conversionInfoList.add(info);
                    lastMsgTime = Math.max(lastMsgTime, info.getLastMsgTime());
                    // Only unread counts are summed from sub-folders; redPointStatus stays as the
                    // cache's own.
                    unReadCount += info.getUnReadCount();
                }
            }
        }
        // Dropping the ids stops a second conversion of the same cache from appending the
        // sub-folder rows again.
        cache.subFolderList = null;

        ConversationInfo info = new ConversationInfo();
        info.setId(cache.folder.getId());
        info.setImageResourse(R.drawable.ic_folder_private);
        // Type 21 marks the row as a folder, and the cache as tag object gives access to its
        // members and redPointStatus.
        info.setType(21);
        info.setTitle(cache.folder.getName());
        info.setLastMsgTime(lastMsgTime);
        info.setUnReadCount(unReadCount);
        info.setTagObj(cache);
        // The row is shown as no-disturbing when the folder's ignored flag is 1, as in
        // isFolderIgnored.
        info.setNoDisturbing(cache.folder.getIgnored() == 1);

        return info;
    }

    /**
     * Matches a folder by its display name, compared with the localised system-message string, not
     * by id.
     */
    private ConversationFolder getSystemMsgFolder() {
        String systemMsgName = context.getString(R.string.system_msg);
        for (int i = 0; i < folders.size(); i++) {
            ConversationFolder folder = folders.get(i);
            if (TextUtils.equals(systemMsgName, folder.getName())) {
                return folder;
            }
        }
        return null;
    }

    /**
     * Loads the lists, then deletes every stored item in the root folder from the table; the
     * in-memory list is not changed here.
     */
    private void clearRootRecords() {
        ensureLoaded();
        itemDao.deleteByFolderId(ROOT_FOLDER_ID);
    }

    /**
     * Looks up the first folder with this id; an empty id, unloaded folders or an unknown id all
     * give false.
     */
    public boolean isFolderIgnored(String folderId) {
        if (!TextUtils.isEmpty(folderId) && folders != null) {
            for (ConversationFolder folder : folders) {
                if (TextUtils.equals(folderId, folder.getId())) {
                    return folder.getIgnored() == 1;
                }
            }
        }
        return false;
    }

    /**
     * Uses the folder id stored on the given item rather than looking the item up in the loaded
     * list.
     */
    public boolean isItemIgnored(ConversationItem item) {
        if (item == null || TextUtils.isEmpty(item.getFolderId()) || folders == null) {
            return false;
        }
        return isFolderIgnored(item.getFolderId());
    }

    /**
     * Looks up the stored folder of this id and type first; an unknown item gives null and so
     * false.
     */
    public boolean isItemIgnored(String id, int type) {
        return isFolderIgnored(getItemFolderId(id, type));
    }

    /**
     * Fire-and-forget form with no callback.
     */
    public void removeFromFolder(ConversationInfo info) {
        int type = ConversationItem.getTypeFromConversionType(info.getType());
        removeFromFolder(info.getId(), type, null);
    }

    /**
     * Removes the item from its current folder on the server, then deletes the first matching
     * local record from the list and the table. Returns without calling the callback, not even
     * onPreExecute, for an empty id or an item in no folder.
     */
    public void removeFromFolder(final String id, final int type, final app.async.TaskCallback callback) {
        if (TextUtils.isEmpty(id)) return;
        ensureLoaded();

        final String folderId = getItemFolderId(id, type);
        if (TextUtils.isEmpty(folderId)) {
            return;
        }
        // The folder id comes from the stored record, so the server is told which folder the item
        // is leaving.
        final String url = ApiUrls.delFromFolderUrl(folderId, id, type);
        if (callback != null) {
            callback.onPreExecute();
        }
        TaskExecutor.getInstance().execute(new BackgroundTask<TData<ConversationFolder>>() {
            @Override
            public TData<ConversationFolder> doInBackground() {
                try {
                    String json = HttpHelper.fetchString(url);
                    TData<ConversationFolder> data = (TData<ConversationFolder>) GsonProvider.fromJson(json, new TypeToken<TData<ConversationFolder>>() {
                    }.getType());
                    return data;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, executor).addCallback(new TaskCallback<TData<ConversationFolder>>() {
            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onPostExecute(null);
                }
            }

            @Override
            public void onComplete(TData<ConversationFolder> data) {
                // The caller is notified on failure and on success, also when the item list is
                // not loaded.
                if (data == null || data.getResult() != 1) {
                    if (callback != null) {
                        callback.onPostExecute(data);
                    }
                    return;
                }
                if (conversationItems == null) {
                    if (callback != null) {
                        callback.onPostExecute(data);
                    }
                    return;
                }
                // Only the first record with this id and type is removed.
                for (int i = 0; i != conversationItems.size(); ++i) {
                    ConversationItem item = conversationItems.get(i);
                    if (id.equals(item.getId()) && type == item.getType()) {
                        itemDao.deleteByIdAndType(id, type);
                        conversationItems.remove(i);
                        if (callback != null) {
                            callback.onPostExecute(data);
                        }
                        return;
                    }
                }
                if (callback != null) {
                    callback.onPostExecute(data);
                }
            }
        });
    }

    /**
     * Returns the deleted-conversation flag of the first stored item equal to this one by
     * ConversationItem.equals, or false when none is found or the list is not loaded.
     */
    private boolean isDeletedConversation(ConversationItem item) {
        if (conversationItems == null) {
            return false;
        }
        for (int i = 0; i < conversationItems.size(); i++) {
            ConversationItem temp = conversationItems.get(i);
            if (item.equals(temp)) {
                return temp.getIsDelConversation() == 1;
            }
        }
        return false;
    }

    /**
     * Takes one id or a comma-separated list, for example "a,b", and removes each folder with its
     * sub-folders from the in-memory list only; storage is left to the refresh after it.
     */
    private void removeFolders(String folderIds) {
        if (TextUtils.isEmpty(folderIds)) {
            return;
        }
        if (!folderIds.contains(",")) {
            removeFolderAndChildren(folderIds);
            return;
        }
        String[] splits = folderIds.split(",");
        for (String folderId : splits) {
            removeFolderAndChildren(folderId);
        }
    }

    /**
     * Removes the folder and, recursively, every folder whose pid matches it. The i index is
     * adjusted after each removal, so no element is skipped in this pass.
     */
    private void removeFolderAndChildren(String folderId) {
        if (folders == null) return;
        ConversationFolder folder;
        for (int i = 0; i < folders.size(); ++i) {
            folder = folders.get(i);
            if (folderId.equals(folder.getId())) {
                folders.remove(i);
                --i;
            } else if (folderId.equals(folder.getPid())) { // 子文件夹
                // After the recursive call the list may have shrunk at any index, so i is set to
                // -1 and the loop starts again from index 0.
                removeFolderAndChildren(folder.getId());
                i = -1;
            }
        }
    }

    /**
     * True means the name may not be used under that parent. Empty names and the system-message
     * name always conflict. A level-1 folder conflicts only when parentFolderId is empty or "0";
     * any other folder conflicts when its pid equals parentFolderId. Example: parent "0", name
     * "Work" and a level-1 "Work" give true.
     */
    public boolean isNameConflict(String parentFolderId, String name) {
        if (TextUtils.isEmpty(name)) {
            return true;
        }
        ensureLoaded();
        String systemMsgName = context.getString(R.string.system_msg);
        if (name.equals(systemMsgName)) {
            return true;
        }
        ConversationFolder folder;
        for (int i = 0; i < folders.size(); ++i) {
            folder = folders.get(i);
            if (name.equals(folder.getName())) {
                if (folder.isLevel1()) {
                    if (TextUtils.isEmpty(parentFolderId) || "0".equals(parentFolderId)) {
                        return true;
                    }
                } else if (TextUtils.equals(parentFolderId, folder.getPid())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Deletes a folder on the server; an empty id returns without calling the callback.
     */
    public void deleteFolder(final String folderId, final app.async.TaskCallback callback) {
        if (TextUtils.isEmpty(folderId)) {
            return;
        }
        final String url = ApiUrls.delFolder(context, folderId);
        if (callback != null) {
            callback.onPreExecute();
        }
        TaskExecutor.getInstance().execute(new BackgroundTask<TData<ConversationFolder>>() {
            @Override
            public TData<ConversationFolder> doInBackground() {
                try {
                    String json = HttpHelper.fetchString(url);
                    TData<ConversationFolder> data = (TData<ConversationFolder>) GsonProvider.fromJson(json, new TypeToken<TData<ConversationFolder>>() {
                    }.getType());
                    return data;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, executor).addCallback(new TaskCallback<TData<ConversationFolder>>() {
            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onPostExecute(null);
                }
            }

            @Override
            public void onComplete(TData<ConversationFolder> data) {
                // On success the folder and its sub-folders leave the in-memory list at once, then
                // refreshFolders reloads everything from the server; the callback is called on
                // every outcome.
                if (data != null && data.getResult() == 1) {
                    removeFolders(folderId);
                    refreshFolders();
                }

                if (callback != null) {
                    callback.onPostExecute(data);
                }
            }
        });
    }

    /**
     * Stores the folder, then puts it in the loaded list, replacing the entry with the same id at
     * its position or appending it, and applies its mute setting to its members. With the list not
     * loaded, only storage and mute are updated.
     */
    public void saveFolder(ConversationFolder folder) {
        folderDao.saveOrUpdate(folder); // 保存
        if (folders != null) {
            for (int i = 0; i < folders.size(); i++) {
                ConversationFolder itemFolder = folders.get(i);
                if (folder.getId().equals(itemFolder.getId())) {
                    folders.remove(i);
                    folders.add(i, folder);
                    applyFolderMute(folder);
                    return;
                }
            }
            folders.add(folder);
        }
        applyFolderMute(folder);
    }

    public void moveToFolder(ConversationInfo info, String folderId, app.async.TaskCallback callback) {
        int type = ConversationItem.getTypeFromConversionType(info.getType());
        moveToFolder(info.getId(), type, folderId, callback);
    }

    /**
     * Splits the conversations into user (type 1), group (types 2 and 11) and other ids, sending
     * item types 1001, 1002 and 1003, and makes one batch request per non-empty group.
     */
    public void moveToFolder(List<ConversationInfo> source, String folderId, final app.async.TaskCallback callback) {
        if (source == null || source.isEmpty()) {
            return;
        }
        ensureLoaded();
        List<String> userIds = new ArrayList();
        List<String> groupIds = new ArrayList();
        List<String> squareIds = new ArrayList();
        for (ConversationInfo info : source) {
            if (info.getType() == 2 || info.getType() == 11) {
                groupIds.add(info.getId());
            } else if (info.getType() == 1) {
                userIds.add(info.getId());
            } else {
                squareIds.add(info.getId());
            }
        }
        // The point is used as two counters: x counts requests started, y counts successes. The
        // outer callback gets each failure, and also the result that makes y equal x. Example:
        // users and groups give x = 2; two successes call it once, at y = 2; a failure calls it
        // with that result, and the other success then leaves y at 1.
        final Point mPoint = new Point();
        // The inner requests call onPreExecute on this adapter, so the outer callback only
        // receives onPostExecute.
        DefaultTaskCallback defaultCallback = new DefaultTaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                TData<ConversationFolder> data = (TData<ConversationFolder>) result;
                if (data != null && data.getResult() == 1) {
                    mPoint.y = mPoint.y + 1;
                } else {
                    if (callback != null) {
                        callback.onPostExecute(result);
                    }
                }
                if (mPoint.x == mPoint.y) {
                    if (callback != null) {
                        callback.onPostExecute(result);
                    }
                }
            }
        };
        if (!userIds.isEmpty()) {
            moveToFolder(userIds, 1001, folderId, defaultCallback);
            mPoint.x = mPoint.x + 1;
        }
        if (!groupIds.isEmpty()) {
            moveToFolder(groupIds, 1002, folderId, defaultCallback);
            mPoint.x = mPoint.x + 1;
        }
        if (!squareIds.isEmpty()) {
            moveToFolder(squareIds, 1003, folderId, defaultCallback);
            mPoint.x = mPoint.x + 1;
        }
    }

    /**
     * An empty folderId is sent as "0", the same value isNameConflict treats as the top level.
     */
    public void moveToFolder(String id, int type, String folderId, app.async.TaskCallback callback) {
        if (TextUtils.isEmpty(id)) return;
        ensureLoaded();
        if (TextUtils.isEmpty(folderId)) {
            moveToFolderRemote(id, type, "0", callback);
        } else {
            moveToFolderRemote(id, type, folderId, callback);
        }
    }

    /**
     * Adds several ids of one type to a folder in a single request. The source list is changed:
     * ids matched to stored records are removed from it, so callers must not reuse it. folderId is
     * sent and stored as given, without the "0" mapping of the single-id form.
     */
    public void moveToFolder(final List<String> source, final int type, final String folderId, final app.async.TaskCallback callback) {
        if (source == null || source.isEmpty()) return;
        ensureLoaded();

        // Ids are joined with commas, for example ["a","b","c"] becomes "a,b,c".
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < source.size(); ++index) {
            builder.append(source.get(index));
            if (index < (source.size() - 1)) {
                builder.append(",");
            }
        }

        final String url = ApiUrls.addToFolderUrl(context, folderId, builder.toString(), type);
        if (callback != null) {
            callback.onPreExecute();
        }
        TaskExecutor.getInstance().execute(new BackgroundTask<TData<ConversationFolder>>() {
            @Override
            public TData<ConversationFolder> doInBackground() {
                try {
                    String json = HttpHelper.fetchString(url);
                    TData<ConversationFolder> data = (TData<ConversationFolder>) GsonProvider.fromJson(json, new TypeToken<TData<ConversationFolder>>() {
                    }.getType());
                    return data;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, executor).addCallback(new TaskCallback<TData<ConversationFolder>>() {
            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onPostExecute(null);
                }
            }

            @Override
            public void onComplete(TData<ConversationFolder> data) {
                if (data == null || data.getResult() != 1 || conversationItems == null) {
                    if (callback != null) {
                        callback.onPostExecute(data);
                    }
                    return;
                }

                // Each stored item is compared with the remaining ids; j runs backwards so
                // removing source.get(j) shifts no id still to be checked.
                for (int i = 0; i != conversationItems.size(); ++i) {
                    ConversationItem item = conversationItems.get(i);
                    for (int j = source.size() - 1; j >= 0; --j) {
                        if (!TextUtils.equals(source.get(j), item.getId()) || type != item.getType()) {
                            continue;
                        }
                        item.setFolderId(folderId);
                        item.setType(type);
                        item.setUpdateTime(System.currentTimeMillis());
                        itemDao.saveOrUpdate(item);
                        source.remove(j);
                        updateMuteState(item);
                        break;
                    }
                }

                // Ids left in source had no stored record, so a new item is created and stored for
                // each.
                for (String id : source) {
                    ConversationItem item = new ConversationItem();
                    item.setId(id);
                    item.setFolderId(folderId);
                    item.setType(type);
                    item.setUpdateTime(System.currentTimeMillis());
                    conversationItems.add(item);
                    itemDao.saveOrUpdate(item);
                    updateMuteState(item);
                }

                if (callback != null) {
                    callback.onPostExecute(data);
                }
            }
        });
    }

    /**
     * Local only: the item goes to the root folder id with no server request.
     */
    public void moveToRoot(ConversationInfo info) {
        int type = ConversationItem.getTypeFromConversionType(info.getType());
        moveToRoot(info.getId(), type);
    }

    /**
     * Local only: the item goes to the system-message folder id with no server request.
     */
    public void moveToSystemFolder(ConversationInfo info) {
        int type = ConversationItem.getTypeFromConversionType(info.getType());
        moveToSystemFolder(info.getId(), type);
    }

    public void moveToSystemFolder(String id, int type) {
        setSystemFolder(id, type, true);
    }

    public void moveToRoot(String id, int type) {
        setSystemFolder(id, type, false);
    }

    /**
     * Same as removeFromFolder for group type 1002: returns without any callback for an empty id
     * or a group in no folder.
     */
    public void removeGroupFromFolder(final String id, final app.async.TaskCallback callback) {
        if (TextUtils.isEmpty(id)) return;
        ensureLoaded();

        final String folderId = getItemFolderId(id, 1002);
        if (TextUtils.isEmpty(folderId)) {
            return;
        }
        final String url = ApiUrls.delFromFolderUrl(folderId, id, 1002);
        if (callback != null) {
            callback.onPreExecute();
        }
        TaskExecutor.getInstance().execute(new BackgroundTask<TData<ConversationFolder>>() {
            @Override
            public TData<ConversationFolder> doInBackground() {
                try {
                    String json = HttpHelper.fetchString(url);
                    TData<ConversationFolder> data = (TData<ConversationFolder>) GsonProvider.fromJson(json, new TypeToken<TData<ConversationFolder>>() {
                    }.getType());
                    return data;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, executor).addCallback(new TaskCallback<TData<ConversationFolder>>() {
            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onPostExecute(null);
                }
            }

            @Override
            public void onComplete(TData<ConversationFolder> data) {
                // As in removeFromFolder, the callback is called on failure, on success and when
                // no local group item is found.
                if (data == null || data.getResult() != 1 || conversationItems == null) {
                    if (callback != null) {
                        callback.onPostExecute(data);
                    }
                    return;
                }

                for (int i = 0; i != conversationItems.size(); ++i) {
                    ConversationItem item = conversationItems.get(i);
                    if (id.equals(item.getId()) && 1002 == item.getType()) {
                        itemDao.deleteByIdAndType(id, 1002);
                        conversationItems.remove(i);
                        if (callback != null) {
                            callback.onPostExecute(data);
                        }
                        return;
                    }
                }
                if (callback != null) {
                    callback.onPostExecute(data);
                }
            }
        });
    }

    /**
     * Adds one item to a folder on the server, then updates its stored record, or creates one when
     * none exists, and mutes it if the folder is ignored.
     */
    private void moveToFolderRemote(final String id, final int type, final String folderId, final app.async.TaskCallback callback) {
        if (TextUtils.isEmpty(id)) return;
        ensureLoaded();
        final String url = ApiUrls.addToFolderUrl(context, folderId, id, type);
        if (callback != null) {
            callback.onPreExecute();
        }
        TaskExecutor.getInstance().execute(new BackgroundTask<TData<ConversationFolder>>() {
            @Override
            public TData<ConversationFolder> doInBackground() {
                try {
                    String json = HttpHelper.fetchString(url);
                    TData<ConversationFolder> data = (TData<ConversationFolder>) GsonProvider.fromJson(json, new TypeToken<TData<ConversationFolder>>() {
                    }.getType());
                    return data;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, executor).addCallback(new TaskCallback<TData<ConversationFolder>>() {
            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onPostExecute(null);
                }
            }

            @Override
            public void onComplete(TData<ConversationFolder> data) {
                if (data == null || data.getResult() != 1 || conversationItems == null) {
                    if (callback != null) {
                        callback.onPostExecute(data);
                    }
                    return;
                }

                // The first record with this id and type is updated; otherwise a new one is added
                // to the list before it is saved.
                ConversationItem existItem = null;
                for (int i = 0; i != conversationItems.size(); ++i) {
                    ConversationItem item = conversationItems.get(i);
                    if (id.equals(item.getId()) && type == item.getType()) {
                        existItem = item;
                        break;
                    }
                }

                if (existItem == null) {
                    existItem = new ConversationItem();
                    existItem.setId(id);
                    existItem.setType(type);
                    conversationItems.add(existItem);
                }

                existItem.setFolderId(folderId);
                existItem.setUpdateTime(System.currentTimeMillis());
                itemDao.saveOrUpdate(existItem);
                updateMuteState(existItem);

                if (callback != null) {
                    callback.onPostExecute(data);
                }
            }
        });
    }

    /**
     * Replaces all folders with the server's list and rebuilds the item table from the folders'
     * member lists plus the local root and system records.
     */
    private void applyFolders(List<ConversationFolder> list) {
        final List<ConversationItem> records = new ArrayList<>();
        Iterator<ConversationFolder> iterator = list.iterator();
        while (iterator.hasNext()) {
            ConversationFolder folder = iterator.next();
            // Members come inside each folder; they are moved to records and cleared so the stored
            // folders carry no member lists.
            if (folder.getMlist() != null) {
                records.addAll(folder.getMlist());
            }
            folder.setMlist(null);
            // The entry with id "0" is dropped from the folder list, but its members were already
            // gathered above.
            if (TextUtils.equals(folder.getId(), "0")) {
                iterator.remove();
            }
        }

        ConversationItem item;
        if (conversationItems == null) return;
        for (int i = 0; i < conversationItems.size(); ++i) {
            item = conversationItems.get(i);
            // Root and system records exist only locally, so they are added to records to survive
            // the table rewrite below.
            if (ROOT_FOLDER_ID.equals(item.getFolderId()) || SYSTEM_MSG_FOLDER_ID.equals(item.getFolderId())) {
                records.add(item);
            }
        }

        folders = list;
        // The DAO write uses a copy, so later changes to the static list do not affect what is
        // stored.
        final List<ConversationFolder> snapshot = new ArrayList<>(list);

        TaskExecutor.getInstance().execute(new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                // If clearCache ran before this task, the folder write is skipped, but onComplete
                // below still rewrites the item table.
                if (getFolders() == null) return null;

                folderDao.replaceAll(snapshot);
                return null;
            }
        }, executor).addCallback(new TaskCallback<Void>() {
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete(Void obj) {
                // The item table is emptied and refilled from records, and the in-memory list is
                // read back from it before listeners are notified.
                itemDao.clearAll();
                itemDao.replaceAll(records);
                conversationItems = itemDao.findAll();
                EventBus.getDefault().post(new FolderChangedEvent());
                folderLoaded = true;
            }
        });
    }

    /**
     * Local only: moves the item to the system-message folder when yes is true, or to the root
     * folder otherwise, creating the record when none exists. An empty id does nothing.
     */
    public void setSystemFolder(final String id, final int type, boolean yes) {
        if (TextUtils.isEmpty(id)) return;
        ensureLoaded();

        ConversationItem existItem = null;
        for (int i = 0; i != conversationItems.size(); ++i) {
            ConversationItem item = conversationItems.get(i);
            if (id.equals(item.getId()) && type == item.getType()) {
                existItem = item;
                break;
            }
        }

        if (existItem == null) {
            existItem = new ConversationItem();
            existItem.setId(id);
            existItem.setType(type);
            conversationItems.add(existItem);
        }

        if (yes) {
            existItem.setFolderId(SYSTEM_MSG_FOLDER_ID);
        } else {
            existItem.setFolderId(ROOT_FOLDER_ID);
        }

        // The record is saved to the table; a root record lasts until the next manager
        // construction deletes it.
        existItem.setUpdateTime(System.currentTimeMillis());
        itemDao.saveOrUpdate(existItem);
    }

    /**
     * Per-folder totals used to build one folder row: its members, direct sub-folder ids, newest
     * message time, unread count and red-point flag.
     */
    public static class FolderCache implements Parcelable {

        public ConversationFolder folder;
        public ArrayList<ConversationInfo> conversionInfoList; // 子会话
        public ArrayList<String> subFolderList; // 子文件夹
        public long lastMsgTime = 0L; // 最近消息时间
        public int unReadCount; // 未读数量
        public int redPointStatus = 0; // 小红点

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Fields are written in a fixed order that the Parcel constructor must read back in the
         * same order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.folder, flags);
            dest.writeTypedList(this.conversionInfoList);
            dest.writeStringList(this.subFolderList);
            dest.writeLong(this.lastMsgTime);
            dest.writeInt(this.unReadCount);
            dest.writeInt(this.redPointStatus);
        }

        public FolderCache() {
        }

        public FolderCache(Parcel in) {
            this.folder = in.readParcelable(ConversationFolder.class.getClassLoader());
            this.conversionInfoList = in.createTypedArrayList(ConversationInfo.CREATOR);
            this.subFolderList = in.createStringArrayList();
            this.lastMsgTime = in.readLong();
            this.unReadCount = in.readInt();
            this.redPointStatus = in.readInt();
        }

        public static final Creator<FolderCache> CREATOR = new Creator<FolderCache>() {
            @Override
            public FolderCache createFromParcel(Parcel source) {
                return new FolderCache(source);
            }

            @Override
            public FolderCache[] newArray(int size) {
                return new FolderCache[size];
            }
        };
    }

    /** Adds the system folder's row (see buildFolderInfo) to the list, if it has members. */
    public void attachFolders(List<ConversationInfo> conversationList, boolean removeItem) {
        ConversationInfo folder = buildFolderInfo(conversationList, removeItem);
        if (folder != null) {
            conversationList.add(folder);
        }
    }

    /**
     * Collects the conversations whose stored folder is the system-message folder into a temporary
     * cache for systemFolder and returns its folder row, or null when the list is empty or no
     * conversation matches.
     */
    public ConversationInfo buildFolderInfo(List<ConversationInfo> conversationList, boolean removeItem) {
        if (conversationList == null || conversationList.isEmpty()) {
            return null;
        }
        FolderCache cache = new FolderCache();
        cache.folder = systemFolder;
        cache.conversionInfoList = new ArrayList();
        for (int i = 0; i < conversationList.size(); i++) {
            ConversationInfo info = conversationList.get(i);
            if (isSystemMsgItem(info)) {
                addInfoToCache(cache, info);
                if (removeItem) {
                    // With removeItem true the matched conversation leaves the caller's list;
                    // stepping i back keeps the next element from being skipped.
                    conversationList.remove(i);
                    i -= 1;
                }
            }
        }
        if (cache.conversionInfoList.isEmpty()) {
            return null;
        }
        // The row is made only if systemFolder passes the level-1 check in toConversationInfo;
        // otherwise null is returned.
        return toConversationInfo(cache);
    }
}
