package com.elnoren.mobile.group.branch;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.widget.GroupFolder;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.to.TDataList;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import app.api.ApiUrls2;
import app.group.GroupParser;
import app.group.event.ForwardCompleteEvent;
import app.group.select.GroupLoaderBase;
import app.net.util.HttpHelper;
import e.g.u.v0.groupdb.ForwardHistoryDao;

/**
 * The signed-in user's groups: a tree under one root folder (folders hold groups), loaded from the
 * server, kept in memory and shared by every screen. Listeners hear when a load starts, ends or
 * fails and when the groups change. Read, visit and update times are kept per user and group.
 */
public class GroupManager {

    /** LOAD shows the full loading view, REFRESH a mask, SYNC loads quietly. */
    public enum LoadMode {
        LOAD, REFRESH, SYNC
    }

    public interface GroupChangeListener {
        void onGroupsChanged(boolean fastLoad);
    }

    public interface DataListener {
        void onGroupChanged(Group group);
    }

    public interface GroupLoadCallback {
        void onStart();

        void onComplete(boolean success, String errorMsg);
    }

    public interface GroupUpdater {
        /** Copies what changed from newGroup into the kept group; true if anything changed. */
        boolean update(Group oldGroup, Group newGroup);
    }

    public interface GroupUpdateCallback {
        boolean onGroupUpdated(Group oldGroup, Group newGroup);
    }

    public interface GroupAuthCallback {
        void onStart();

        void onAuthResult(boolean hasAuth);

        void onError(String errorMsg);
    }

    public interface RenameCallback {
        boolean apply(Group currentFolder, Group renamedFolder);
    }

    private static final String PREFS = "group_times";
    /** A cached list older than this is synced again. */
    private static final long SYNC_INTERVAL = 5 * 60 * 1000L;

    private static GroupManager instance;
    private static boolean loaded;
    private static long loadedTime;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Group rootGroup = newRoot();
    private Group currentGroup;
    private boolean loading;
    private final List<GroupLoaderBase> loaders = new CopyOnWriteArrayList<>();
    private final List<GroupChangeListener> changeListeners = new CopyOnWriteArrayList<>();
    private final List<DataListener> dataListeners = new CopyOnWriteArrayList<>();
    private final List<GroupLoadCallback> loadCallbacks = new CopyOnWriteArrayList<>();
    private final Set<Long> praisedTopics = new HashSet<>();

    private GroupManager(Context context) {
        this.context = context.getApplicationContext();
        currentGroup = rootGroup;
    }

    public static synchronized GroupManager getInstance(Context context) {
        if (instance == null) {
            instance = new GroupManager(context);
        }
        return instance;
    }

    public static boolean hasCache() {
        return instance != null && !instance.getGroups().isEmpty();
    }

    public static boolean isLoaded() {
        return loaded;
    }

    public static boolean needSync() {
        return !loaded || System.currentTimeMillis() - loadedTime > SYNC_INTERVAL;
    }

    private static Group newRoot() {
        Group root = new Group();
        root.setIsFolder(1);
        root.setId("0");
        root.setList(new ArrayList<Group>());
        return root;
    }

    // ---- loading ----

    public void load(Context context, LoadMode mode) {
        loadGroups(context, mode);
    }

    public void initGroups(Context context) {
        if (!loaded) {
            loadGroups(context, LoadMode.LOAD);
        }
    }

    public void refreshGroups() {
        loadGroups(context, LoadMode.SYNC);
    }

    public void loadGroups(Context context, GroupLoadCallback callback) {
        if (loaded) {
            callback.onStart();
            callback.onComplete(true, null);
            return;
        }
        fetchGroups(context, callback);
    }

    public void fetchGroups(Context context, GroupLoadCallback callback) {
        callback.onStart();
        loadCallbacks.add(callback);
        loadGroups(context, LoadMode.SYNC);
    }

    public synchronized void loadGroups(Context context, final LoadMode mode) {
        if (loading) {
            return;
        }
        loading = true;
        for (GroupLoaderBase loader : loaders) {
            loader.refreshGroups(mode);
        }
        final String url = ApiUrls2.getGroupListUrl(AccountManager.getInstance().getAccount().getUid(),
                AccountManager.getInstance().getAccount().getPuid());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<GroupFolder> folders = new ArrayList<>();
                final TDataList<Group> result = GroupParser.fetchGroupFolders(url, GroupManager.this.context, folders);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onLoaded(mode, result, folders);
                    }
                });
            }
        }).start();
    }

    private void onLoaded(LoadMode mode, TDataList<Group> result, List<GroupFolder> folders) {
        loading = false;
        boolean success = result.getResult() == 1;
        if (success) {
            setGroups(folders, result.getData().getList());
            loaded = true;
            loadedTime = System.currentTimeMillis();
        }
        for (GroupLoaderBase loader : loaders) {
            loader.loadGroups(mode);
            if (success) {
                loader.refreshGroupsWithTitle(mode, null);
            } else {
                loader.loadGroupsWithTitle(mode, result.getErrorMsg());
            }
        }
        for (GroupLoadCallback callback : loadCallbacks) {
            callback.onComplete(success, result.getErrorMsg());
        }
        loadCallbacks.clear();
        if (success) {
            notifyGroupsChanged(false);
        }
    }

    private void setGroups(List<GroupFolder> folders, List<Group> groups) {
        List<Group> children = new ArrayList<>();
        for (GroupFolder folder : folders) {
            Group g = new Group();
            g.setId("" + folder.getId());
            g.setIsFolder(1);
            g.setName(folder.getName());
            g.setTop(folder.getTop());
            if (folder.getSort() != null) {
                g.setSort(folder.getSort());
            }
            g.setList(folder.getList() == null ? new ArrayList<Group>() : folder.getList());
            children.add(g);
        }
        children.addAll(groups);
        rootGroup.setList(children);
        linkParents(rootGroup);
        Group current = currentGroup == rootGroup ? null : findGroup(currentGroup.getId());
        currentGroup = current != null && current.getIsFolder() == 1 ? current : rootGroup;
    }

    private void linkParents(Group folder) {
        for (Group child : folder.getList()) {
            child.setParent(folder);
            if (child.getIsFolder() == 1 && child.getList() != null) {
                linkParents(child);
            }
        }
    }

    // ---- listeners ----

    public void addLoader(GroupLoaderBase loader) {
        loaders.add(loader);
    }

    public void removeLoader(GroupLoaderBase loader) {
        loaders.remove(loader);
    }

    public void addLoadCallback(GroupLoaderBase loader) {
        addLoader(loader);
    }

    public void removeLoadCallback(GroupLoaderBase loader) {
        removeLoader(loader);
    }

    public void addListener(GroupLoaderBase loader) {
        addLoader(loader);
    }

    public void removeListener(GroupLoaderBase loader) {
        removeLoader(loader);
    }

    public void addLoadListener(GroupLoaderBase loader) {
        addLoader(loader);
    }

    public void removeLoadListener(GroupLoaderBase loader) {
        removeLoader(loader);
    }

    public void addChangeListener(GroupChangeListener listener) {
        changeListeners.add(listener);
    }

    public void removeChangeListener(GroupChangeListener listener) {
        changeListeners.remove(listener);
    }

    public void addDataListener(DataListener listener) {
        dataListeners.add(listener);
    }

    public void removeDataListener(DataListener listener) {
        dataListeners.remove(listener);
    }

    private void notifyGroupsChanged(boolean fastLoad) {
        for (GroupChangeListener listener : changeListeners) {
            listener.onGroupsChanged(fastLoad);
        }
    }

    private void notifyGroupChanged(Group group) {
        for (DataListener listener : dataListeners) {
            listener.onGroupChanged(group);
        }
        notifyGroupsChanged(true);
    }

    // ---- the tree ----

    public Group getRootGroup() {
        return rootGroup;
    }

    public Group getRootFolder() {
        return rootGroup;
    }

    public Group getCurrentGroup() {
        return currentGroup;
    }

    /** Every group (no folders), those in folders included. */
    public List<Group> getGroups() {
        List<Group> groups = new ArrayList<>();
        collectGroups(rootGroup, groups);
        return groups;
    }

    public List<Group> getGroupList() {
        return getGroups();
    }

    private void collectGroups(Group folder, List<Group> out) {
        for (Group child : folder.getList()) {
            if (child.getIsFolder() == 1) {
                if (child.getList() != null) {
                    collectGroups(child, out);
                }
            } else {
                out.add(child);
            }
        }
    }

    public List<Group> getChildGroups(Group folder) {
        Group kept = folder == null ? rootGroup : findGroup(folder.getId());
        if (kept == null || kept.getList() == null) {
            return new ArrayList<>();
        }
        return kept.getList();
    }

    public int countGroupsInFolder(Group folder) {
        List<Group> groups = new ArrayList<>();
        Group kept = findGroup(folder.getId());
        if (kept != null && kept.getList() != null) {
            collectGroups(kept, groups);
        }
        return groups.size();
    }

    public int getFolderGroupCount(Group folder) {
        return countGroupsInFolder(folder);
    }

    /** The account's group as the list has it now; its details are fetched again in the background. */
    public Group loadGroup(Context context, String uid, String groupId) {
        refreshGroup(groupId);
        return findGroup(groupId);
    }

    public Group findGroup(String id) {
        if (id == null) {
            return null;
        }
        if (id.equals(rootGroup.getId())) {
            return rootGroup;
        }
        return find(rootGroup, id);
    }

    public Group getGroup(String id) {
        return findGroup(id);
    }

    private Group find(Group folder, String id) {
        for (Group child : folder.getList()) {
            if (id.equals(child.getId())) {
                return child;
            }
            if (child.getIsFolder() == 1 && child.getList() != null) {
                Group found = find(child, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void removeGroup(Context context, Group group) {
        Group kept = findGroup(group.getId());
        if (kept == null || kept == rootGroup) {
            return;
        }
        Group parent = kept.getParent() != null ? kept.getParent() : rootGroup;
        parent.getList().remove(kept);
        notifyGroupChanged(kept);
    }

    public void updateGroup(Context context, Group group, GroupUpdater updater) {
        Group kept = findGroup(group.getId());
        if (kept != null && updater.update(kept, group)) {
            notifyGroupChanged(kept);
        }
    }

    public void updateGroup(Context context, Group group, GroupUpdateCallback callback) {
        Group kept = findGroup(group.getId());
        if (kept != null && callback.onGroupUpdated(kept, group)) {
            notifyGroupChanged(kept);
        }
    }

    public void renameFolder(Activity activity, Group folder, RenameCallback callback) {
        Group kept = findGroup(folder.getId());
        if (kept != null && callback.apply(currentGroup, kept)) {
            kept.setName(folder.getName());
            notifyGroupChanged(kept);
        }
    }

    /** Reloads the group list quietly once a group has been opened, so its counts are current. */
    public void refreshGroup(String groupId) {
        markRead(groupId);
        loadGroups(context, LoadMode.SYNC);
    }

    public void markRead(String groupId) {
        Group kept = findGroup(groupId);
        if (kept != null && kept.getGroupUnReadMsgCount() != 0) {
            kept.setGroupUnReadMsgCount(0);
            notifyGroupChanged(kept);
        }
    }

    public void notifyGroupRead(String groupId) {
        markRead(groupId);
    }

    public void markAttention(String groupId) {
        Group kept = findGroup(groupId);
        if (kept != null) {
            kept.setAttention(1);
            notifyGroupChanged(kept);
        }
    }

    public void refreshAttention() {
        loadGroups(context, LoadMode.SYNC);
    }

    public void clear() {
        rootGroup.setList(new ArrayList<Group>());
        currentGroup = rootGroup;
        praisedTopics.clear();
        loaded = false;
        loadedTime = 0;
        notifyGroupsChanged(false);
    }

    // ---- praise marks of topics seen in the lists ----

    public void addPraise(long topicId) {
        praisedTopics.add(topicId);
    }

    public void removePraise(long topicId) {
        praisedTopics.remove(topicId);
    }

    public void notifyTopicPraised(long topicId) {
        addPraise(topicId);
        notifyGroupsChanged(true);
    }

    public void notifyTopicUnpraised(long topicId) {
        removePraise(topicId);
        notifyGroupsChanged(true);
    }

    // ---- auth, forwarding ----

    /** Asks the server for the user's rights in the group; true if topics may be put in its folders. */
    public void checkGroupAuth(final Group group, final GroupAuthCallback callback) {
        callback.onStart();
        final String url = ApiUrls2.getGroupUrl(group.getId(), group.getBbsid(),
                AccountManager.getInstance().getAccount().getPuid(), 256);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                boolean hasAuth = false;
                try {
                    Result rb = new Result<Group>();
                    rb.setRawData(HttpHelper.fetchString(url));
                    DataParser.parseObject(context, rb, Group.class);
                    if (rb.getStatus() == 1 && rb.getData() != null) {
                        GroupAuth auth = ((Group) rb.getData()).getGroupAuth();
                        hasAuth = auth != null && auth.getAddTopicFolder() == 1;
                    } else {
                        error = rb.getMessage();
                    }
                } catch (Exception e) {
                    error = e.getMessage();
                }
                final String errorMsg = error;
                final boolean result = hasAuth;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (errorMsg != null) {
                            callback.onError(errorMsg);
                        } else {
                            callback.onAuthResult(result);
                        }
                    }
                });
            }
        }).start();
    }

    /** Closes the group pickers that a forward went through. */
    public void closeForwardPages() {
        EventBus.getDefault().post(new ForwardCompleteEvent());
    }

    public List<ForwardHistory> loadHistoryPage(Context context, int page, int pageSize) {
        List<ForwardHistory> all = new ForwardHistoryDao(context)
                .listRecentByUser(AccountManager.getInstance().getAccount().getUid(), page * pageSize);
        int from = Math.min((page - 1) * pageSize, all.size());
        return new ArrayList<>(all.subList(from, all.size()));
    }

    // ---- times kept per user and group ----

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String uid() {
        return AccountManager.getInstance().getAccount().getUid();
    }

    public void saveReadTime(Context context, String groupId, long time) {
        prefs(context).edit().putLong("read_" + uid() + "_" + groupId, time).apply();
    }

    public void updateVisitTime(Context context, String groupId, long time) {
        prefs(context).edit().putLong("visit_" + uid() + "_" + groupId, time).apply();
    }

    public void saveTopicTime(Context context, String groupId, long time) {
        prefs(context).edit().putLong("topic_" + uid() + "_" + groupId, time).apply();
    }

    public void saveUpdateTime(Context context, String groupId, long time) {
        prefs(context).edit().putLong("update_" + uid() + "_" + groupId, time).apply();
    }

    public long getUpdateTime(Context context, String uid, String groupId) {
        return prefs(context).getLong("update_" + uid + "_" + groupId, 0L);
    }

    public long getGroupUpdateTime(Context context, String uid, String groupId) {
        return getUpdateTime(context, uid, groupId);
    }
}
