/*
 * Keeps the signed-in account's contacts in static in-memory caches and keeps them in step with a
 * remote service and three local DAOs. The caches are followed friends, a paged friend list,
 * person groups and group-member rows. A remote call goes through ContactRequests with an
 * Observer. On result 1 the matching cache is rewritten, an EventBus key event is posted, and a
 * copy is written to the DAOs through TaskExecutor tasks. Callers get onPreExecute before a
 * request and onPostExecute with the response, or null on error. Lookups read the caches and may
 * start a load without waiting for it, and dialog helpers put the remote edits behind a
 * confirmation or a text input.
 */
package app.contacts;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.base.AppContext;
import app.async.DefaultTaskCallback;
import app.async.TaskCallback;
import app.net.http2.ContextUtils;
import app.widget.ToastUtils2;
import app.contacts2.ContactRequests;
import app.contacts.dao.ContactPersonInfoDao;
import app.contacts.dao.PersonGroupDao;
import app.contacts.dao.PersonInGroupDao;
import e.g.f0.b.model.ContactGroupKey;
import e.g.f0.b.model.ContactSortKey;
import contact.repository.AttentionManager;
import app.team.share.EditDialog;
import app.network.Resource2;
import app.core.task.BackgroundTask;
import e.g.i.e.e.c.TaskExecutor;
import com.android.common.utils.NetworkUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.R;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;
import com.fanzhou.to.TList;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

/**
 * getInstance hands out one shared instance built on the application context, but the constructor
 * is public, so other instances can exist. Every cache and loading flag is static, so all
 * instances read and write the same lists, while each instance holds its own context and DAO
 * handles.
 */
public class SessionManager {
    public static final String FRIEND_MD5_KEY = "sp_key_friend_md5";
    /**
     * Page size for loadFriendPage. Page n of the paged list asks the server for PAGE_SIZE rows,
     * and hasMorePages compares the stored page against the reported page count.
     */
    public static final int PAGE_SIZE = 20;
    public static SessionManager instance;
    /**
     * loadFriendList, updateFriends and reloadFromDb reassign this field rather than mutating it.
     * A reference taken earlier can stop tracking the cache, and after a load it holds whatever
     * list the response or DAO returned.
     */
    public static List<ContactPersonInfo> friends = new ArrayList<>();//所有成员的缓存
    /**
     * clearCache replaces this with a fresh TList, and so does loadFriendPage with clear set. Its
     * page number decides which page the next non-clearing load requests.
     */
    public static TList<ContactPersonInfo> friendPage = new TList<>();//所有成员分页数据
    public static List<PersonGroup> groups = new ArrayList<>();//所有分组的缓存
    /**
     * Each entry pairs a person with a gid, so one person can appear once per group. Insert,
     * remove and move match entries by equals, or by puid, together with gid.
     */
    public static List<ContactPersonInfo> groupMembers = new ArrayList<>();//分好组成员的缓存
    /**
     * Set true only by a successful loadFriendList and reset by clearCache. The relation lookups
     * and getNamedContacts use it to decide whether to start a friend load.
     */
    public static boolean friendsLoaded = false;
    /**
     * In-flight guard for loadFriendList. It is cleared only when a response is a success or an
     * error, so a call made while it is set returns without touching its callback.
     */
    public static boolean friendsLoading = false;
    /**
     * In-flight guard shared by refreshGroups and loadGroups, so a group request from either one
     * blocks the other until a success or error response arrives.
     */
    public static boolean groupsLoading = false;
    /**
     * Used to build DAOs, toasts and dialogs, and passed to ContextUtils.isFinishing before most
     * onPostExecute calls.
     */
    public Context context;
    public ContactPersonInfoDao contactDb;
    public PersonGroupDao groupDb;
    public PersonInGroupDao relationDb;

    static {
        // Gives friendPage a non-null list from class load on, so mergeFriendPage and
        // getNamedContacts can read getList() before any page has been fetched.
        friendPage.setList(new ArrayList<>());
    }

    public SessionManager(Context context) {
        this.context = context;
        contactDb = ContactPersonInfoDao.getInstance(context);
        groupDb = PersonGroupDao.getInstance(context);
        relationDb = PersonInGroupDao.getInstance(context);
    }

    /**
     * Lazily creates the shared instance on first use and wraps the argument in
     * getApplicationContext, so the stored context is the application rather than the caller's
     * screen. Later calls ignore their context argument. There is no synchronization around the
     * null check.
     */
    public static SessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new SessionManager(context.getApplicationContext());
        }
        return instance;
    }

    public static boolean isFriendsLoaded() {
        return friendsLoaded;
    }

    /**
     * 清空所有缓存
     */
    public static void clearCache() {
        friends.clear();
        friendPage = new TList<>();
        friendPage.setList(new ArrayList<>());
        groups.clear();
        groupMembers.clear();
        friendsLoaded = false;
    }

    /**
     * 返回分组缓存,缓存为空时调用refreshGroups
     */
    public void fetchGroups(final TaskCallback callback) {
        if (groups == null || groups.isEmpty()) {
            refreshGroups(new DefaultTaskCallback() {
                @Override
                public void onPostExecute(Object result) {
                    if (callback != null) {
                        if (groups != null) {
                            TDataList<PersonGroup> dataList = new TDataList<>();
                            dataList.setResult(1);
                            TList<PersonGroup> list = new TList<>();
                            list.setList(new ArrayList<>(groups));
                            dataList.setData(list);
                            callback.onPostExecute(dataList);
                        } else {
                            callback.onPostExecute(null);
                        }
                    }
                }
            });
        } else {
            if (callback != null) {
                TDataList<PersonGroup> dataList = new TDataList<>();
                dataList.setResult(1);
                TList<PersonGroup> list = new TList<>();
                list.setList(new ArrayList<>(groups));
                dataList.setData(list);
                callback.onPostExecute(dataList);
            }
        }
    }

    /**
     * Scans groupMembers for entries with this puid and maps each entry's gid, as a string, to a
     * cached group through getGroupById. Gids with no cached group are skipped. An empty or null
     * puid gives an empty list.
     */
    public List<PersonGroup> getGroupsByPuid(String puid) {
        List<PersonGroup> groups = new ArrayList<>();
        if (TextUtils.isEmpty(puid)) {
            return groups;
        }
        List<ContactPersonInfo> members = groupMembers;
        for (ContactPersonInfo info : members) {
            if (TextUtils.equals(info.getPuid(), puid)) {
                PersonGroup group = getGroupById(info.getGid() + "");
                if (group != null) {
                    groups.add(group);
                }
            }
        }
        return groups;
    }

    /**
     * Same scan as getGroupsByPuid, matched on uid instead of puid.
     */
    public List<PersonGroup> getGroupsOfUid(String uid) {
        List<PersonGroup> groups = new ArrayList<>();
        if (TextUtils.isEmpty(uid)) {
            return groups;
        }
        List<ContactPersonInfo> members = groupMembers;
        for (ContactPersonInfo info : members) {
            if (TextUtils.equals(info.getUid(), uid)) {
                PersonGroup group = getGroupById(info.getGid() + "");
                if (group != null) {
                    groups.add(group);
                }
            }
        }
        return groups;
    }

    /**
     * source data copy!
     */
    public static List<PersonGroup> getGroups() {
        // A new list holding the same PersonGroup objects. Adding or removing on it leaves the
        // cache alone, but changing a group's fields changes the cached group.
        return new ArrayList<>(groups);
    }

    /**
     * source data copy!
     */
    public static List<ContactPersonInfo> getGroupMembers() {
        return new ArrayList<>(groupMembers);
    }

    /**
     * The DAO rows are rebuilt from the given list on a TaskExecutor.io task, with the delete
     * before the insert. Callers pass getGroups(), a copy, so later cache edits do not change what
     * is written.
     */
    public void replaceGroups(final List<PersonGroup> groups) {
        TaskExecutor.io().create(new BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {
                groupDb.deleteAll();
                groupDb.insertAll(groups);
                return null;
            }
        }).execute();
    }

    /**
     * Clears only the relation rows stored with grouping false, the set reloadFromDb reads back
     * into groupMembers, then inserts the given members. Rows stored with grouping true, the
     * friend rows, are left as they are.
     */
    public void replaceRelations(final List<ContactPersonInfo> members) {
        TaskExecutor.io().create(new BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {
                relationDb.deleteByGrouping(false);
                relationDb.insertAll(members);
                return null;
            }
        }).execute();
    }

    /**
     * Sets topsign to 0 on the first cached friend whose uid matches. The change stays in memory,
     * and no DAO write follows.
     */
    public void clearTopSign(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        if (friends == null) {
            loadFriends(null);
        }
        ContactPersonInfo todo = null;
        for (ContactPersonInfo person : friends) {
            if (TextUtils.equals(uid, person.getUid())) {
                todo = person;
                break;
            }
        }
        if (todo != null) {
            todo.setTopsign(0);
        }
    }

    /**
     * 获取群组名
     */
    public String getGroupNames(String[] groupIds) {
        List<PersonGroup> groups = getGroups();
        String groupNames = "";
        for (int i = 0; i < groupIds.length && !TextUtils.isEmpty(groupIds[i]); i++) {
            if (i == 1) {//暂只支持显示两个
                groupNames += "、";
            }
            if (i >= 2) {
                groupNames += "...";
                break;
            }
            for (PersonGroup group : groups) {
                if (("" + group.getId()).equals(groupIds[i])) {
                    groupNames += group.getName();
                    break;
                }
            }
        }
        return groupNames;
    }

    /**
     * On a TaskExecutor.io task, groups is replaced with the list the group DAO returns. When that
     * completes, an empty or null result starts a network refreshGroups with no callback. The
     * caller's callback runs right after and does not wait for that refresh.
     */
    public void syncContacts(final app.core.task.TaskCallback<Void> callback) {
        TaskExecutor.io().create(new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                groups = groupDb.listAll();
                return null;
            }
        }).execute(new app.core.task.TaskCallback<Void>() {
            @Override
            public void onComplete(Void result) {
                if (groups == null || groups.isEmpty()) {
                    refreshGroups(null);
                }
                if (callback != null) {
                    callback.onComplete(result);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Does nothing when logged out. Reads friend rows (grouping true) into friends and
     * group-member rows (grouping false) into groupMembers. Only when both come back empty or null
     * does it fall back to loadFriends and refreshGroups. Errors from the read are dropped.
     */
    public void reloadFromDb() {
        if (AccountManager.getInstance().isLoggedOut()) {
            return;
        }
        TaskExecutor.io().create(new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                friends = relationDb.queryByGrouping(true);
                groupMembers = relationDb.queryByGrouping(false);
                return null;
            }
        }).execute(new app.core.task.TaskCallback<Void>() {
            @Override
            public void onComplete(Void result) {
                if (friends == null || friends.isEmpty()) {
                    if (groupMembers == null || groupMembers.isEmpty()) {
                        loadFriends(null);
                        refreshGroups(null);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * 先从数据库重新加载，再同步分组
     */
    public void syncAll(app.core.task.TaskCallback<Void> callback) {
        reloadFromDb();
        syncContacts(callback);
    }

    /**
     * Returns at once when logged out or when a group load is running. It asks for page 1 with
     * size 9999 so one response holds every group. refreshFriends is started straight after the
     * request is issued, without waiting for the groups and whatever their outcome.
     */
    public void refreshGroups(TaskCallback callback) {
        if (AccountManager.getInstance().isLoggedOut()) {
            return;
        }
        if (groupsLoading) {
            return;
        }
        groupsLoading = true;
        if (callback != null) {
            callback.onPreExecute();
        }
        ContactRequests.fetchPersonGroupPage(AccountManager.getInstance().getAccount().getUid(), AccountManager.getInstance().getAccount().getPuid(),
                1,
                9999,
                new Observer<Resource2<TDataList<PersonGroup>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TDataList<PersonGroup>> resource) {
                        // A response that is neither success nor error changes nothing and leaves
                        // groupsLoading set.
                        if (resource.isSuccess()) {
                            groupsLoading = false;
                            TDataList<PersonGroup> dataList = resource.data;
                            // Like loadGroups, this checks dataList for null before reading its
                            // result.
                            if (dataList != null && dataList.getResult() == 1) {
                                // Clearing and refilling keeps the same list object that other
                                // holders reference. The event is posted before the DAO write is
                                // queued, and the write gets a copy.
                                groups.clear();
                                groups.addAll(dataList.getData().getList());
                                EventBus.getDefault().post(new ContactSortKey());
                                replaceGroups(getGroups());
                            }
                            if (callback != null && !ContextUtils.isFinishing(context)) {
                                callback.onPostExecute(dataList);
                            }
                        } else if (resource.isError()) {
                            groupsLoading = false;
                            if (callback != null && !ContextUtils.isFinishing(context)) {
                                callback.onPostExecute(null);
                            }
                        }
                    }
                });
        // Runs on every call that gets past the guards, even if the group request later fails.
        refreshFriends(null);
    }

    /**
     * Fetches every group-member row in one page of 9999, replaces groupMembers in place and
     * rewrites the grouping-false DAO rows from a copy. There is no in-flight guard or login check
     * here; the account is read directly.
     */
    public void refreshFriends(TaskCallback callback) {
        if (callback != null) {
            callback.onPreExecute();
        }
        ContactRequests.fetchContactPage(AccountManager.getInstance().getAccount().getUid(), AccountManager.getInstance().getAccount().getPuid(),
                1,
                9999,
                new Observer<Resource2<TDataList<ContactPersonInfo>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TDataList<ContactPersonInfo>> resource) {
                        if (resource.isSuccess()) {
                            TDataList<ContactPersonInfo> dataList = resource.data;
                            if (dataList != null && dataList.getResult() == 1) {
                                groupMembers.clear();
                                groupMembers.addAll(dataList.getData().getList());
                                replaceRelations(getGroupMembers());
                            }
                            if (callback != null && !ContextUtils.isFinishing(context)) {
                                callback.onPostExecute(dataList);
                            }
                        } else if (resource.isError()) {
                            if (callback != null && !ContextUtils.isFinishing(context)) {
                                callback.onPostExecute(null);
                            }
                        }
                    }
                });
    }

    /**
     * Appends without checking for an existing entry, marks the person as followed in
     * AttentionManager, and posts ContactGroupKey before the DAO save is queued. Callers look for
     * an existing entry first.
     */
    private void addFriendFrom(ContactPersonInfo person) {
        friends.add(person);
        AttentionManager.getInstance(context).updateFollowState(person.getUid(), person.getPuid(), true);
        EventBus.getDefault().post(new ContactGroupKey());
        TaskExecutor.io().create(new BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {
                relationDb.saveMember(person);
                return null;
            }
        }).execute();
    }

    /**
     * Replaces every grouping-true row with the given list on an io task. Callers pass copies so
     * the rows match the cache at the moment of the call.
     */
    public void saveFriends(final List<ContactPersonInfo> list) {
        TaskExecutor.io().create(new BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {
                relationDb.deleteByGrouping(true);
                relationDb.insertAll(list);
                return null;
            }
        }).execute();
    }

    /**
     * The caller's list becomes the cache itself, so the caller's later edits to it show up here.
     * A null list is accepted: the event is still posted, but nothing is saved.
     */
    public void updateFriends(List<ContactPersonInfo> list) {
        friends = list;
        EventBus.getDefault().post(new ContactGroupKey());
        if (friends != null) {
            saveFriends(new ArrayList<>(friends));
        }
    }

    /**
     * 保存分组成员
     */
    public void persistGroups() {
        final List<ContactPersonInfo> snapshot = new ArrayList<>(groupMembers);
        TaskExecutor.common().create(new BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {
                relationDb.replaceGroupedMembers(snapshot);
                return null;
            }
        }).execute();
    }

    /**
     * 0无关系，1单向，2双向
     */
    public int getRelationByUid(String uid) {
        if (!AccountManager.getInstance().isLoggedOut() && TextUtils.equals(uid, AccountManager.getInstance().getAccount().getUid())) {
            return 0;
        }
        if (!friendsLoaded) {
            loadFriends(null);
        }
        if (TextUtils.isEmpty(uid)) {
            return 0;
        }
        for (ContactPersonInfo friend : friends) {
            if (TextUtils.equals(uid, friend.getUid())) {
                return friend.getEachother() == 1 ? 2 : 1;
            }
        }
        return 0;
    }

    /**
     * 0无关系，1单向，2双向
     */
    public int getRelationByPuid(String puid) {
        if (!AccountManager.getInstance().isLoggedOut() && TextUtils.equals(puid, AccountManager.getInstance().getAccount().getPuid())) {
            return 0;
        }
        if (!friendsLoaded) {
            loadFriends(null);
        }
        if (TextUtils.isEmpty(puid)) {
            return 0;
        }
        for (ContactPersonInfo friend : friends) {
            if (TextUtils.equals(puid, friend.getPuid())) {
                return friend.getEachother() == 1 ? 2 : 1;
            }
        }
        return 0;
    }

    public String getRemarkByPuid(String puid) {
        if (!AccountManager.getInstance().isLoggedOut() && TextUtils.equals(puid, AccountManager.getInstance().getAccount().getPuid())) {
            return "";
        }
        if (!friendsLoaded) {
            loadFriends(null);
        }
        if (TextUtils.isEmpty(puid)) {

        }
        return "";
    }

    public String getRemarkByUid(String uid) {
        if (!AccountManager.getInstance().isLoggedOut() && TextUtils.equals(uid, AccountManager.getInstance().getAccount().getUid())) {
            return "";
        }
        if (!friendsLoaded) {
            loadFriends(null);
        }
        if (TextUtils.isEmpty(uid)) {

        }
        return "";
    }

    /**
     * Any empty or null value from getRemarkByPuid makes defName the result.
     */
    public String getRemarkOrDefaultByPuid(String puid, String defName) {
        String remark = getRemarkByPuid(puid);
        if (TextUtils.isEmpty(remark)) {
            return defName;
        }
        return remark;
    }

    /**
     * 取备注，uid对应
     */
    public String getRemarkOrDefaultByUid(String uid, String defName) {
        String remark = getRemarkByUid(uid);
        if (TextUtils.isEmpty(remark)) {
            return defName;
        }
        return remark;
    }

    /**
     * True for both one-way (1) and mutual (2) relations, and false for the user's own uid.
     */
    public boolean hasRelationByUid(String uid) {
        return getRelationByUid(uid) != 0;
    }

    /**
     * Same as hasRelationByUid, keyed on puid.
     */
    public boolean hasRelationByPuid(String puid) {
        return getRelationByPuid(puid) != 0;
    }

    /**
     * The signed-in user's own uid always counts as top-signed. For other uids the result is
     * whether the first matching friend has topsign 1. A load is started only when friends is
     * null, not when it is merely empty.
     */
    public boolean isTopSigned(String uid) {
        if (!AccountManager.getInstance().isLoggedOut() && TextUtils.equals(uid, AccountManager.getInstance().getAccount().getUid())) {
            return true;
        }
        if (friends == null) {
            loadFriends(null);
        }
        if (TextUtils.isEmpty(uid)) {
            return false;
        }
        for (ContactPersonInfo friend : friends) {
            if (TextUtils.equals(uid, friend.getUid())) {
                return friend.getTopsign() == 1;
            }
        }
        return false;
    }

    /**
     * Changes memory only; no DAO write follows. attentionTime is stamped only when an existing
     * entry moves from not top-signed to top-signed, so repeated calls keep the first time. A new
     * stub gets topsign but no attentionTime.
     */
    public void setTopSign(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        if (friends == null) {
            loadFriends(null);
        }
        for (ContactPersonInfo friend : friends) {
            // An entry with this uid ends the search and is updated only when not yet
            // top-signed. If no entry matches, a new stub with only the uid is appended.
            if (TextUtils.equals(uid, friend.getUid())) {
                if (friend.getTopsign() != 1) {
                    friend.setAttentionTime(System.currentTimeMillis());
                    friend.setTopsign(1);
                }
                return;
            }
        }
        ContactPersonInfo friend = new ContactPersonInfo();
        friend.setUid(uid);
        friend.setTopsign(1);
        friends.add(friend);
    }

    /**
     * Updates the first cached friend with this uid. If none exists, it looks the uid up through
     * contactDb on the calling thread, or builds a uid-only stub, and hands it to addFriendFrom.
     * That also marks the person followed, posts ContactGroupKey and saves a relation row.
     */
    public void setEachOther(String uid, boolean eachother) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        boolean exist = false;
        for (int i = 0; i < friends.size(); i++) {
            ContactPersonInfo friend = friends.get(i);
            if (TextUtils.equals(friend.getUid(), uid)) {
                friend.setEachother(eachother ? 1 : 0);
                //修改内存
                exist = true;
                break;
            }
        }
        if (!exist) {
            ContactPersonInfo friend = contactDb.resolveByUid(uid);
            if (friend == null) {
                friend = new ContactPersonInfo();
                friend.setUid(uid);
            }
            friend.setEachother(eachother ? 1 : 0);
            //修改内存
            addFriendFrom(friend);
        }
    }

    /**
     * Sets the alias for this puid to an empty string on a common task. It gets the DAO through
     * getInstance instead of the contactDb field.
     */
    public void updateContactRemark(final String puid) {
        TaskExecutor.common().create(new BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {
                ContactPersonInfoDao.getInstance(context).updateAliasByPuid(puid, "");
                return null;
            }
        }).execute();
    }

    /**
     * Rows with gid 0 are skipped. A row is added only if no cached entry is both equal to it and
     * in the same gid, so the same person in groups 3 and 7 gives two entries, while a second row
     * for group 3 is dropped. Group counts are then recomputed and the members persisted.
     */
    public void insertMembers(List<ContactPersonInfo> members) {
        for (ContactPersonInfo contactPersonInfo : members) {
            if (contactPersonInfo.getGid() == 0) {
                continue;
            }
            boolean addable = true;
            for (int i = 0; i < groupMembers.size(); i++) {
                ContactPersonInfo groupMember = groupMembers.get(i);
                if (groupMember.equals(contactPersonInfo) && contactPersonInfo.getGid() == groupMember.getGid()) {
                    addable = false;
                }
            }
            if (addable) {
                groupMembers.add(contactPersonInfo);
            }
        }
        updateGroupCounts();
    }

    /**
     * Drops cached entries that are equal to a given member and share its gid, then recounts
     * groups and persists the members.
     */
    public void removeMembers(List<ContactPersonInfo> members) {
        for (ContactPersonInfo contactPersonInfo : members) {
            for (int i = 0; i < groupMembers.size(); i++) {
                ContactPersonInfo groupMember = groupMembers.get(i);
                if (groupMember.equals(contactPersonInfo) && groupMember.getGid() == contactPersonInfo.getGid()) {
                    groupMembers.remove(i);
                }
            }
        }
        updateGroupCounts();
    }

    /**
     * Removes every entry for this uid across all groups. Stepping i back keeps the loop on the
     * element that shifted into the removed slot.
     */
    public void removeMemberByUid(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        for (int i = 0; i < groupMembers.size(); i++) {
            ContactPersonInfo contactPerson = groupMembers.get(i);
            if (TextUtils.equals(uid, contactPerson.getUid())) {
                groupMembers.remove(i);
                i--;
            }
        }
        updateGroupCounts();
    }

    /**
     * Recounts each cached group from groupMembers. For member gids [3,3,7], group 3 gets cnt 2,
     * group 7 gets 1, and any other group gets 0. Only the member rows are persisted afterwards;
     * the new counts stay in the group objects in memory.
     */
    public void updateGroupCounts() {
        for (PersonGroup group : groups) {
            int memberCount = 0;
            for (ContactPersonInfo member : groupMembers) {
                if (member.getGid() == group.getId()) {
                    memberCount++;
                }
            }
            group.setCnt(memberCount);
        }
        persistGroups();
    }

    /**
     * Needs at least one of uid or puid. The follow state is cleared in AttentionManager first,
     * even when no cached friend matches. Then the first friend matching either key is removed,
     * ContactGroupKey is posted and that row's DAO delete is queued.
     */
    public void removeFriend(String uid, String puid) {
        if (TextUtils.isEmpty(uid) && TextUtils.isEmpty(puid)) {
            return;
        }
        AttentionManager.getInstance(context).updateFollowState(uid, puid, false);
        for (int i = 0; i < friends.size(); i++) {
            final ContactPersonInfo friend = friends.get(i);
            if (TextUtils.equals(puid, friend.getPuid()) || TextUtils.equals(uid, friend.getUid())) {
                friends.remove(i);
                EventBus.getDefault().post(new ContactGroupKey());
                TaskExecutor.common().create(new BackgroundTask<Object>() {
                    @Override
                    public Object doInBackground() {
                        relationDb.deleteMember(friend);
                        return null;
                    }
                }).execute();
                break;
            }
        }
    }

    /**
     * Returns without a request when there are no members or either gid is empty. Member puids are
     * joined with a trailing comma, for example "p1,p2,". On result 1 each member's local entry is
     * moved to tgid, parsed with Integer.parseInt, so tgid must be numeric digits. The local move
     * matches each member's own gid, not fromgid.
     */
    public void moveMembersToGroup(String fromgid, String tgid, List<ContactPersonInfo> members, TaskCallback callback) {
        if (members == null || members.isEmpty()) {
            return;
        }
        if (TextUtils.isEmpty(fromgid) || TextUtils.isEmpty(tgid)) {
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (ContactPersonInfo member : members) {
            stringBuilder.append(member.getPuid()).append(",");
        }
        if (callback != null) {
            callback.onPreExecute();
        }
        ((ContactRequests) null).moveGroupMembers(AccountManager.getInstance().getAccount().getUid(), AccountManager.getInstance().getAccount().getPuid(), fromgid, tgid, "",
                stringBuilder.toString(), new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> resource) {
                        if (resource.isSuccess()) {
                            TData<String> dataList = resource.data;
                            if (dataList != null && dataList.getResult() == 1) {
                                assignMembers(members, Integer.parseInt(tgid));
                            }
                            if (callback != null && !ContextUtils.isFinishing(context)) {
                                callback.onPostExecute(dataList);
                            }
                        } else if (resource.isError()) {
                            if (callback != null && !ContextUtils.isFinishing(context)) {
                                callback.onPostExecute(null);
                            }
                        }
                    }
                });
    }

    /**
     * Needs jobid or jobpuid and a non-empty member list; the request itself carries jobpuid. Each
     * member goes into exactly one list, preferring puid: A with puid p1 and B with only uid u2
     * give spuids "p1," and suids "u2,".
     */
    public void addMembersToGroup(String jobid, String jobpuid, List<ContactPersonInfo> members, TaskCallback callback) {
        if (TextUtils.isEmpty(jobid) && TextUtils.isEmpty(jobpuid)) {
            return;
        }
        if (members.isEmpty()) {
            return;
        }

        String myuid = AccountManager.getInstance().getAccount().getUid();
        String myPuid = AccountManager.getInstance().getAccount().getPuid();
        StringBuilder suids = new StringBuilder();
        StringBuilder spuids = new StringBuilder();
        for (ContactPersonInfo member : members) {
            if (!TextUtils.isEmpty(member.getPuid())) {//puid优先
                spuids.append(member.getPuid()).append(",");
            } else {
                suids.append(member.getUid()).append(",");
            }
        }
        if (callback != null) {
            callback.onPreExecute();
        }
        ContactRequests.fetchContactsByFive(myuid, myPuid, jobpuid,
                spuids.toString(),
                suids.toString(),
                new Observer<Resource2<TDataList<ContactPersonInfo>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TDataList<ContactPersonInfo>> resource) {
                        // A null body ends the call with onPostExecute(null) and no toast. Result
                        // 1 adds any returned rows to groupMembers and friends, shows the server
                        // message if present, and posts both key events. Any other result shows
                        // the error message or the default text.
                        if (resource.isSuccess()) {
                            TDataList<ContactPersonInfo> dataList = resource.data;
                            if (dataList == null) {
                                if (callback != null && !ContextUtils.isFinishing(context)) {
                                    callback.onPostExecute(null);
                                }
                                return;
                            } else if (dataList.getResult() == 1) {
                                List<ContactPersonInfo> contactPersonList = dataList.getData().getList();
                                if (contactPersonList != null && !contactPersonList.isEmpty()) {
                                    insertMembers(contactPersonList);
                                    addFriends(contactPersonList);
                                }
                                String topMsg = dataList.getMsg();
                                if (!TextUtils.isEmpty(topMsg)) {
                                    ToastUtils2.show(context, topMsg);
                                }
                                EventBus.getDefault().post(new ContactSortKey());
                                EventBus.getDefault().post(new ContactGroupKey());
                            } else {
                                String toastMsg = dataList.getErrorMsg();
                                if (TextUtils.isEmpty(toastMsg)) {
                                    toastMsg = "分组失败";
                                }
                                ToastUtils2.show(context, toastMsg);
                            }
                            if (callback != null && !ContextUtils.isFinishing(context)) {
                                callback.onPostExecute(dataList);
                            }
                        } else if (resource.isError()) {
                            // On a transport error the error message is shown, or the default text
                            // when it is empty, before the callback gets null.
                            String toastMsg = resource.error.getMessage();
                            if (TextUtils.isEmpty(toastMsg)) {
                                toastMsg = "分组失败";
                            }
                            ToastUtils2.show(context, toastMsg);
                            if (callback != null && !ContextUtils.isFinishing(context)) {
                                callback.onPostExecute(null);
                            }
                        }
                    }
                });
    }

    /**
     * The strings fall back to fixed text when context is null. An empty input only dismisses the
     * dialog. A non-empty name is passed to loadGroupById, whose returned group, on success, is
     * placed at the head of groups.
     */
    public void showNewGroupDialog(TaskCallback callback) {
        final EditDialog dialog = new EditDialog(context);
        dialog.setTitle(context != null ? context.getString(R.string.pcenter_new_grrop) : "新建分组");
        dialog.setCancelButton(context != null ? context.getString(R.string.comment_cancle) : "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog1, int which) {
                dialog.dismiss();
            }
        });
        dialog.setOkButton(context != null ? context.getString(R.string.comment_sure) : "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog1, int which) {
                dialog.dismiss();
                String name = dialog.getInput();
                if (!TextUtils.isEmpty(name)) {
                    loadGroupById(name, callback);
                }
            }
        });
        dialog.show();
    }

    /**
     * The dialog is built on the passed context, which shadows the field, while titles and button
     * labels come from the stored this.context.
     */
    public void showGroupCreateDialog(Context context, TaskCallback callback) {
        final EditDialog dialog = new EditDialog(context);
        dialog.setTitle(this.context != null ? this.context.getString(R.string.pcenter_new_grrop) : "新建分组");
        dialog.setCancelButton(this.context != null ? this.context.getString(R.string.comment_cancle) : "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog1, int which) {
                dialog.dismiss();
            }
        });
        dialog.setOkButton(this.context != null ? this.context.getString(R.string.comment_sure) : "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog1, int which) {
                dialog.dismiss();
                String name = dialog.getInput();
                if (!TextUtils.isEmpty(name)) {
                    loadGroupById(name, callback);
                }
            }
        });
        dialog.show();
    }

    /**
     * Labels are fixed strings. A non-empty input goes to updateRemarkRemote with gpid, which on
     * success renames the cached group whose id equals gpid.
     */
    public void showRenameGroupDialog(String gpid, TaskCallback callback) {
        final EditDialog dialog = new EditDialog(context);
        dialog.setTitle("修改分组");
        dialog.setCancelButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog1, int which) {
                dialog.dismiss();
            }
        });
        dialog.setOkButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog1, int which) {
                dialog.dismiss();
                String name = dialog.getInput();
                if (!TextUtils.isEmpty(name)) {
                    updateRemarkRemote(gpid, name, callback);
                }
            }
        });
        dialog.show();
    }

    /**
     * This is the total the server reported for the paged list. It differs from getFriendCount,
     * which counts the friends list in memory.
     */
    public int getFriendAllCount() {
        return friendPage.getAllCount();
    }

    /**
     * For each moved member, every cached entry with the same puid and the member's current gid is
     * given the new gid. Any entry already holding that puid in the target gid is dropped first.
     * Example: cache (p1,3),(p1,7), moving p1 from 3 to 7, removes (p1,7) and turns (p1,3) into
     * (p1,7). Counts are recomputed afterwards.
     */
    private void assignMembers(List<ContactPersonInfo> memberList, int gid) {
        for (ContactPersonInfo member : memberList) {
            for (int i = 0; i < groupMembers.size(); i++) {
                ContactPersonInfo groupMember = groupMembers.get(i);
                if (member.getGid() == groupMember.getGid() && TextUtils.equals(member.getPuid(), groupMember.getPuid())) {
                    ContactPersonInfo existing = findMember(member.getPuid(), gid);
                    if (existing != null) {
                        groupMembers.remove(existing);
                    }
                    groupMember.setGid(gid);
                }
            }
        }
        updateGroupCounts();
    }

    /**
     * The same range request as loadFriendPage, but with first argument 1, page 1 and size 9000,
     * and the whole friends list is replaced. Unlike most methods here, the callback is called
     * without the isFinishing check.
     */
    public void loadFriendList(final TaskCallback callback) {
        if (friendsLoading) {
            return;
        }
        friendsLoading = true;
        if (callback != null) {
            callback.onPreExecute();
        }
        ContactRequests.fetchContactsByRange(1, -1, 1, 9000, new Observer<Resource2<TDataList<ContactPersonInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataList<ContactPersonInfo>> resource) {
                if (resource.isSuccess()) {
                    friendsLoading = false;
                    TDataList<ContactPersonInfo> dataList = resource.data;
                    if (dataList != null && dataList.getResult() == 1) {
                        // The reference comes straight from the response. If it is null,
                        // friendsLoaded is still set and nothing is saved.
                        friends = dataList.getData().getList();
                        friendsLoaded = true;
                        EventBus.getDefault().post(new ContactGroupKey());
                        if (friends != null) {
                            saveFriends(new ArrayList(friends));
                        }
                    }
                    if (callback != null) {
                        callback.onPostExecute(dataList);
                    }
                } else if (resource.isError()) {
                    friendsLoading = false;
                    if (callback != null) {
                        callback.onPostExecute(null);
                    }
                }
            }
        });
    }

    /**
     * Page choice: with the cached page at 2, clear=false requests page 3 and clear=true requests
     * page 1. There is no in-flight guard, so overlapping calls can ask for the same page.
     */
    public void loadFriendPage(final TaskCallback taskCallback, final boolean clear) {
        if (taskCallback != null) {
            taskCallback.onPreExecute();
        }
        int page = friendPage.getPage();
        if (!clear) {
            page += 1;
        } else {
            page = 1;
        }
        ContactRequests.fetchContactsByRange(0, -1, page, PAGE_SIZE, new Observer<Resource2<TDataList<ContactPersonInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataList<ContactPersonInfo>> resource) {
                if (resource.isSuccess()) {
                    TDataList<ContactPersonInfo> dataList = resource.data;
                    if (dataList != null && dataList.getResult() == 1) {
                        if (clear) {
                            // On a clearing load the response's TList object becomes friendPage
                            // itself, counters and list included.
                            friendPage = dataList.getData();
                        } else {
                            // Appending loads merge rows into the existing list and then copy the
                            // server's total, page and page count over.
                            mergeFriendPage(dataList.getData().getList());
                            friendPage.setAllCount(dataList.getData().getAllCount());
                            friendPage.setPage(dataList.getData().getPage());
                            friendPage.setPageCount(dataList.getData().getPageCount());
                        }
                        EventBus.getDefault().post(new ContactGroupKey());
                    }
                    if (taskCallback != null) {
                        taskCallback.onPostExecute(dataList);
                    }
                } else if (resource.isError()) {
                    if (taskCallback != null) {
                        taskCallback.onPostExecute(null);
                    }
                }
            }
        });
    }

    /**
     * Both lists are changed in place. For each old entry, one equal incoming row is removed, and
     * the rest are appended. Example: old [A,B] and incoming [B,C] leave incoming [C] and the
     * cache [A,B,C].
     */
    private void mergeFriendPage(List<ContactPersonInfo> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        List<ContactPersonInfo> old = friendPage.getList();
        for (int i = 0; i < old.size(); i++) {
            ContactPersonInfo oldInfo = old.get(i);
            for (int j = 0; j < list.size(); j++) {
                if (oldInfo.equals(list.get(j))) {
                    list.remove(j);
                    break;
                }
            }
        }
        old.addAll(list);
    }

    /**
     * True while the loaded page is below the page count: page 4 of 5 gives true, page 5 of 5
     * gives false.
     */
    public boolean hasMorePages() {
        return friendPage.getPageCount() > friendPage.getPage();
    }

    /**
     * Appends each row not equal to a cached friend. There is no event, follow-state update or
     * persistence here, unlike addFriendFrom.
     */
    public void addFriends(List<ContactPersonInfo> contactPersonList) {
        for (ContactPersonInfo contactPersonInfo : contactPersonList) {
            boolean allowAdd = true;
            for (int i = 0; i < friends.size(); i++) {
                ContactPersonInfo friend = friends.get(i);
                if (friend.equals(contactPersonInfo)) {
                    allowAdd = false;
                }
            }
            if (allowAdd) {
                friends.add(contactPersonInfo);
            }
        }
    }

    /**
     * First entry with this puid in this gid, or null. Matching is on puid, not on equals.
     */
    public ContactPersonInfo findMember(String puid, int gid) {
        for (int i = 0; i < groupMembers.size(); i++) {
            ContactPersonInfo contactPerson = groupMembers.get(i);
            if (TextUtils.equals(contactPerson.getPuid(), puid) && contactPerson.getGid() == gid) {
                return contactPerson;
            }
        }
        return null;
    }

    /**
     * True when some entry has the same puid and gid as the given person, the same match
     * findMember uses.
     */
    public boolean hasPerson(ContactPersonInfo contactPerson) {
        boolean hasPerson = false;
        for (int i = 0; i < groupMembers.size(); i++) {
            ContactPersonInfo groupMember = groupMembers.get(i);
            if (TextUtils.equals(contactPerson.getPuid(), groupMember.getPuid()) && contactPerson.getGid() == groupMember.getGid()) {
                hasPerson = true;
                break;
            }
        }
        return hasPerson;
    }

    public int getFriendCount() {
        return friends.size();
    }

    /**
     * Index 0 puts the newest group first. The DAO insert runs on the calling thread, not through
     * TaskExecutor.
     */
    public void addGroup(PersonGroup personGroup) {
        groups.add(0, personGroup);
        groupDb.insertGroup(personGroup);
    }

    /**
     * Renames the first cached group whose id, as text, equals gid and writes it with
     * groupDb.updateGroup on the calling thread. An unknown gid changes nothing.
     */
    public void renameGroup(String gid, String name) {
        if (TextUtils.isEmpty(gid)) {
            return;
        }
        for (PersonGroup personGroup : groups) {
            if (gid.equals(personGroup.getId() + "")) {
                personGroup.setName(name);
                groupDb.updateGroup(personGroup);
                break;
            }
        }
    }

    /**
     * Removes every member entry in this gid. Stepping i back keeps the next element from being
     * skipped, and then all member rows are persisted.
     */
    public void removeMembersOfGroup(String gid) {
        if (TextUtils.isEmpty(gid)) {
            return;
        }
        for (int i = 0; i < groupMembers.size(); i++) {
            ContactPersonInfo contactPerson = groupMembers.get(i);
            if (gid.equals(contactPerson.getGid() + "")) {
                groupMembers.remove(contactPerson);
                i--;
            }
        }
        //save
        persistGroups();
    }

    /**
     * The first matching group leaves memory at once, and its DAO delete is queued on a common
     * task. Member entries are not touched here; removeGroups calls removeMembersOfGroup
     * separately.
     */
    public void removeGroupById(String gid) {
        if (TextUtils.isEmpty(gid)) {
            return;
        }
        for (int i = 0; i < groups.size(); i++) {
            final PersonGroup contactGroup = groups.get(i);
            if (gid.equals(contactGroup.getId() + "")) {
                groups.remove(contactGroup);
                TaskExecutor.common().create(new BackgroundTask<Object>() {
                    @Override
                    public Object doInBackground() {
                        groupDb.delete(contactGroup.getId() + "");
                        return null;
                    }
                }).execute();
                break;
            }
        }
    }

    /**
     * Iterates a copy so the cache can change during the scan. The returned object is the cached
     * group itself.
     */
    public PersonGroup getGroupById(String gid) {
        if (TextUtils.isEmpty(gid)) {
            return null;
        }
        for (PersonGroup personGroup : getGroups()) {
            if (gid.equals(personGroup.getId() + "")) {
                return personGroup;
            }
        }
        return null;
    }

    /**
     * The local list shadows the static groupMembers. Members come from a copy, and ids are
     * compared as text.
     */
    public List<ContactPersonInfo> getMembersOfGroup(String gid) {
        List<ContactPersonInfo> groupMembers = new ArrayList<>();
        if (TextUtils.isEmpty(gid)) {
            return groupMembers;
        }
        for (ContactPersonInfo member : getGroupMembers()) {
            if (gid.equals(member.getGid() + "")) {
                groupMembers.add(member);
            }
        }
        return groupMembers;
    }

    /**
     * Joins cached group names for gids, stopping at the first empty gid and skipping unknown ids,
     * then appends every Group name. Every name is followed by "、", and one trailing character is
     * cut at the end. gids ["3","7"] naming A and B plus a Group C give "A、B、C、" and then "A、B、C".
     */
    public String getGroupNamesJoined(String[] gids, List<Group> groups) {
        List<PersonGroup> allGroups = getGroups();
        String groupNames = "";
        if (gids != null) {
            for (int i = 0; i < gids.length && !TextUtils.isEmpty(gids[i]); i++) {
                for (PersonGroup allGroup : allGroups) {
                    if (("" + allGroup.getId()).equals(gids[i])) {
                        groupNames += (allGroup.getName() + "、");//暂不限制
                        break;
                    }
                }
            }
        }
        if (groups != null && !groups.isEmpty()) {
            for (Group group : groups) {
                groupNames += (group.getName() + "、");
            }
        }
        if (!TextUtils.isEmpty(groupNames) && groupNames.contains("、")) {
            groupNames = groupNames.substring(0, groupNames.length() - 1);
        }
        return groupNames;
    }

    /**
     * Searches the static group list directly and gives an empty string when no id matches.
     */
    public String getGroupNameById(int gid) {
        String groupName;
        for (PersonGroup group : groups) {
            if (group.getId() == gid) {
                groupName = group.getName();
                return groupName;
            }
        }
        return "";
    }

    /**
     * type为1时取关注列表，否则取分页数据，只保留有名字的
     */
    public List<ContactPersonInfo> getNamedContacts(int type) {
        // Entries are the cached objects, not copies. For type 1 a missing load is started but not
        // awaited, so an unloaded cache can give an empty list.
        List<ContactPersonInfo> list = new ArrayList<>();
        if (type == 1) {
            if (!friendsLoaded) {
                loadFriends(null);
            }
            for (int i = 0; i < friends.size(); i++) {
                ContactPersonInfo friend = friends.get(i);
                if (!TextUtils.isEmpty(friend.getName())) {
                    list.add(friend);
                }
            }
        } else {
            for (int i = 0; i < friendPage.getList().size(); i++) {
                ContactPersonInfo friend = friendPage.getList().get(i);
                if (!TextUtils.isEmpty(friend.getName())) {
                    list.add(friend);
                }
            }
        }
        return list;
    }

    /**
     * The dialog uses the passed context and takes its strings from AppContext. Cancel runs no
     * code, and the positive button calls removeGroups.
     */
    public void showRemoveGroupsDialog(Context context, final String puid, final List<PersonGroup> groupList, TaskCallback callback) {
        new CustomerDialog(context).setMessage(AppContext.getString(R.string.comment__delete_message2))
                .setNegativeButton(AppContext.getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(AppContext.getString(R.string.pcenter_contents_button_hint2), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeGroups(puid, groupList, callback);
                    }
                }).show();
    }

    /**
     * Same flow as showRemoveGroupsDialog, on the stored context with fixed strings.
     */
    public void confirmRemoveGroups(final String puid, final List<PersonGroup> groupList, final TaskCallback callback) {
        new CustomerDialog(context).setMessage("确定要删除吗？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeGroups(puid, groupList, callback);
                    }
                }).show();
    }

    /**
     * Needs a non-empty puid or a non-empty list. Listed group ids are sent as a JSON array, so
     * ids 3 and 7 give "[3,7]", null entries are skipped, and no list gives an empty string.
     * Locally the puid value is used as a group id, just like each listed group's id.
     */
    public void removeGroups(String puid, List<PersonGroup> groupList, final TaskCallback callback) {
        if (TextUtils.isEmpty(puid) && (groupList == null || groupList.isEmpty())) {
            return;
        }
        //获取删除的分组ID
        String strs = "";
        if (groupList != null && !groupList.isEmpty()) {
            JSONArray ja = new JSONArray();
            for (int i = 0; i < groupList.size(); i++) {
                PersonGroup group = groupList.get(i);
                if (group != null) {
                    ja.put(group.getId());
                }
            }
            strs = ja.toString();
        }
        if (callback != null) {
            callback.onPreExecute();
        }
        final String finalStrs = strs;
        ((ContactRequests) null).deleteGroups(AccountManager.getInstance().getAccount().getUid(), AccountManager.getInstance().getAccount().getPuid(),
                puid,
                finalStrs, new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> resource) {
                        if (resource.isSuccess()) {
                            TData<String> data = resource.data;
                            if (data != null && data.getResult() == 1) {
                                //删除分组及组员
                                if (!TextUtils.isEmpty(puid)) {
                                    // Matched against group ids by removeGroupById and against
                                    // member gids by removeMembersOfGroup.
                                    removeGroupById(puid);
                                    removeMembersOfGroup(puid);
                                    EventBus.getDefault().post(new ContactSortKey());
                                }
                                if (groupList != null && !groupList.isEmpty()) {
                                    for (int i = 0; i < groupList.size(); i++) {
                                        PersonGroup personGroup = groupList.get(i);
                                        if (personGroup != null) {
                                            String gid = personGroup.getId() + "";
                                            removeGroupById(gid);
                                            removeMembersOfGroup(gid);
                                            // Posted once for each removed group, not once per
                                            // call.
                                            EventBus.getDefault().post(new ContactSortKey());
                                        }
                                    }
                                }
                            }
                            if (callback != null && !ContextUtils.isFinishing(context)) {
                                callback.onPostExecute(data);
                            }
                        } else if (resource.isError()) {
                            if (callback != null && !ContextUtils.isFinishing(context)) {
                                callback.onPostExecute(null);
                            }
                        }
                    }
                });
    }

    /**
     * Confirms, then passes gid as the first argument of removeMembersRemote.
     */
    public void showRemoveMembersDialog(Context context, String gid, List<ContactPersonInfo> members, TaskCallback callback) {
        new CustomerDialog(context).setMessage(AppContext.getString(R.string.comment__delete_message3))
                .setNegativeButton(AppContext.getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(AppContext.getString(R.string.pcenter_contents_button_hint2), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeMembersRemote(gid, members, callback);
                    }
                }).show();
    }

    /**
     * Same flow as showRemoveMembersDialog, on the stored context with fixed strings.
     */
    public void confirmRemoveMembers(final String puid, final List<ContactPersonInfo> members, final TaskCallback callback) {
        new CustomerDialog(context).setMessage("确定要删除吗？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeMembersRemote(puid, members, callback);
                    }
                }).show();
    }

    /**
     * Needs a non-empty first argument. Member puids are joined with a trailing comma, and an
     * empty string fills the uid slot of the request. On result 1 the members are removed from the
     * cache by equals and their own gids, not by the first argument.
     */
    public void removeMembersRemote(final String puid, final List<ContactPersonInfo> members, final TaskCallback callback) {
        if (TextUtils.isEmpty(puid)) {
            return;
        }
        String jobid = AccountManager.getInstance().getAccount().getUid();
        String jobpuid = AccountManager.getInstance().getAccount().getPuid();
        StringBuilder suids = new StringBuilder();
        for (ContactPersonInfo member : members) {
            suids.append(member.getPuid()).append(",");
        }
        if (callback != null) {
            callback.onPreExecute();
        }
        ContactRequests.fetchStringListByFive(jobid, jobpuid, puid,
                "",
                suids.toString(),
                new Observer<Resource2<TDataList<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TDataList<String>> resource) {
                        if (resource.isSuccess()) {
                            TDataList<String> dataList = resource.data;
                            if (dataList != null && dataList.getResult() == 1) {
                                removeMembers(members);
                                EventBus.getDefault().post(new ContactSortKey());
                            }
                            if (callback != null && !ContextUtils.isFinishing(context)) {
                                callback.onPostExecute(dataList);
                            }
                        } else if (resource.isError()) {
                            if (callback != null && !ContextUtils.isFinishing(context)) {
                                callback.onPostExecute(null);
                            }
                        }
                    }
                });
    }

    /**
     * Confirms with fixed strings on the stored context, then calls removeFriendRemote.
     */
    public void confirmDeleteFriend(final String uid, final String puid, final TaskCallback callback) {
        new CustomerDialog(context).setMessage("确定要删除吗？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeFriendRemote(uid, puid, callback);
                    }
                }).show();
    }

    /**
     * The same group fetch as refreshGroups, without the login check and without starting
     * refreshFriends. It shares groupsLoading, so either method blocks the other.
     */
    public void loadGroups(final TaskCallback callback) {
        if (groupsLoading) {
            return;
        }
        groupsLoading = true;
        if (callback != null) {
            callback.onPreExecute();
        }
        ContactRequests.fetchPersonGroupPage(AccountManager.getInstance().getAccount().getUid(), AccountManager.getInstance().getAccount().getPuid(),
                1,
                9999,
                new Observer<Resource2<TDataList<PersonGroup>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TDataList<PersonGroup>> resource) {
                        if (resource.isSuccess()) {
                            groupsLoading = false;
                            TDataList<PersonGroup> dataList = resource.data;
                            if (dataList != null && dataList.getResult() == 1) {
                                groups.clear();
                                groups.addAll(dataList.getData().getList());
                                EventBus.getDefault().post(new ContactSortKey());
                                replaceGroups(getGroups());
                            }
                            if (callback != null && !ContextUtils.isFinishing(context)) {
                                callback.onPostExecute(dataList);
                            }
                        } else if (resource.isError()) {
                            groupsLoading = false;
                            if (callback != null && !ContextUtils.isFinishing(context)) {
                                callback.onPostExecute(null);
                            }
                        }
                    }
                });
    }

    /**
     * Offline, it shows a toast and returns before onPreExecute, so the callback hears nothing.
     * The string argument is sent as given, and a returned group is added to the head of the
     * cache.
     */
    public void loadGroupById(final String groups, final TaskCallback callback) {
        if (TextUtils.isEmpty(groups)) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils2.show(context, "亲，请检查你的网络连接…");
            return;
        }
        if (callback != null) {
            callback.onPreExecute();
        }
        String myuid = AccountManager.getInstance().getAccount().getUid();
        String mypuid = AccountManager.getInstance().getAccount().getPuid();
        ContactRequests.fetchPersonGroup(myuid, mypuid,
                groups,
                new Observer<Resource2<TData<PersonGroup>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<PersonGroup>> resource) {
                        if (resource.isSuccess()) {
                            TData<PersonGroup> dataList = resource.data;
                            if (dataList == null) {
                                // A success with no body ends here, after onPreExecute, without
                                // onPostExecute.
                                return;
                            }
                            if (dataList.getResult() == 1) {
                                PersonGroup group = dataList.getData();
                                if (group != null) {
                                    addGroup(group);
                                }
                                EventBus.getDefault().post(new ContactSortKey());
                            }
                            if (callback != null && !ContextUtils.isFinishing(context)) {
                                callback.onPostExecute(dataList);
                            }
                        } else if (resource.isError()) {
                            if (callback != null && !ContextUtils.isFinishing(context)) {
                                callback.onPostExecute(null);
                            }
                        }
                    }
                });
    }

    /**
     * The new order must have as many groups as the cache. Matching ids are trimmed from both
     * ends, and only the reordered middle is sent. Cache [1,2,3,4] with new [1,3,2,4] sends
     * "3,2,". An unchanged order sends nothing and reports null without onPreExecute. On success
     * the caller's objects become the cache.
     */
    public void reorderGroups(List<PersonGroup> groups, final TaskCallback callback) {
        if (groups == null || groups.isEmpty()) {
            return;
        }
        StringBuilder gids = new StringBuilder();
        int groupSize = SessionManager.groups.size();
        // 发起请求的组个数是否一样
        if (groupSize != groups.size()) {
            return;
        }
        List<PersonGroup> newGroups = new ArrayList<>(groups);
        for (int i = 0; i < groupSize; i++) {
            PersonGroup group = getGroups().get(i);
            PersonGroup newGroup = groups.get(i);
            if (group.getId() == newGroup.getId()) {
                newGroups.remove(newGroup);
            } else {
                break;
            }
        }
        for (int i = groupSize; i > 0; i--) {
            PersonGroup group = getGroups().get(i - 1);
            PersonGroup newGroup = groups.get(i - 1);
            if (group.getId() == newGroup.getId()) {
                newGroups.remove(newGroup);
            } else {
                break;
            }
        }
        for (PersonGroup newGroup : newGroups) {
            gids.append(newGroup.getId()).append(",");
        }
        if (TextUtils.isEmpty(gids)) {
            if (callback != null && !ContextUtils.isFinishing(context)) {
                callback.onPostExecute(null);
            }
            return;
        }
        if (callback != null) {
            callback.onPreExecute();
        }
        ContactRequests.fetchStringByThree(AccountManager.getInstance().getAccount().getUid(), AccountManager.getInstance().getAccount().getPuid(),
                gids.toString(),
                new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> resource) {
                        if (resource.isSuccess()) {
                            TData<String> data = resource.data;
                            if (data != null && data.getResult() == 1) {
                                SessionManager.groups.clear();
                                SessionManager.groups.addAll(groups);
                                EventBus.getDefault().post(new ContactSortKey());
                                replaceGroups(getGroups());
                            }
                            if (callback != null && !ContextUtils.isFinishing(context)) {
                                callback.onPostExecute(data);
                            }
                        } else if (resource.isError()) {
                            if (callback != null && !ContextUtils.isFinishing(context)) {
                                callback.onPostExecute(null);
                            }
                        }
                    }
                });
    }

    /**
     * No argument check is made. On result 1 the friend leaves the friends list, every group entry
     * for the uid is removed, and the stored alias for the puid is cleared.
     */
    public void removeFriendRemote(final String uid, final String puid, final TaskCallback callback) {
        if (callback != null) {
            callback.onPreExecute();
        }
        String self_uid = AccountManager.getInstance().getAccount().getUid();
        String self_puid = AccountManager.getInstance().getAccount().getPuid();
        ((ContactRequests) null).deleteFriend(self_uid, self_puid, uid, puid, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> resource) {
                if (resource.isSuccess()) {
                    TData<String> dataList = resource.data;
                    if (dataList != null && dataList.getResult() == 1) {
                        removeFriend(uid, puid);
                        removeMemberByUid(uid);
                        updateContactRemark(puid);
                    }
                    if (callback != null && !ContextUtils.isFinishing(context)) {
                        callback.onPostExecute(dataList);
                    }
                } else if (resource.isError()) {
                    if (callback != null && !ContextUtils.isFinishing(context)) {
                        callback.onPostExecute(null);
                    }
                }
            }
        });
    }

    /**
     * A non-empty cache gives the callback a plain List copy, while a network load gives it a
     * TDataList, so callers must handle both shapes. If loadFriendList is already running, the
     * callback is never called.
     */
    public void loadFriends(final TaskCallback callback) {
        if (friends == null || friends.isEmpty()) {
            loadFriendList(callback);
        } else {
            if (callback != null) {
                callback.onPostExecute(new ArrayList<>(friends));
            }
        }
    }

    /**
     * Returns only when both arguments are empty. On result 1 the cached group whose id equals the
     * first argument takes the new name, so callers pass a group id here.
     */
    public void updateRemarkRemote(final String puid, final String remark, final TaskCallback callback) {
        if (TextUtils.isEmpty(puid) && TextUtils.isEmpty(remark)) {
            return;
        }
        if (callback != null) {
            callback.onPreExecute();
        }
        String uid = AccountManager.getInstance().getAccount().getUid();
        String self_puid = AccountManager.getInstance().getAccount().getPuid();
        ((ContactRequests) null).updateGroupName(uid, self_puid, puid,
                remark,
                new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> resource) {
                        if (resource.isSuccess()) {
                            TData<String> data = resource.data;
                            if (data != null && data.getResult() == 1) {
                                renameGroup(puid, remark);
                                EventBus.getDefault().post(new ContactSortKey());
                            }
                            if (callback != null && !ContextUtils.isFinishing(context)) {
                                callback.onPostExecute(data);
                            }
                        } else if (resource.isError()) {
                            if (callback != null && !ContextUtils.isFinishing(context)) {
                                callback.onPostExecute(null);
                            }
                        }
                    }
                });
    }

    public void addFriendRemote(final String uid, final String puid, String gid, final TaskCallback callback) {
        if (callback != null) {
            callback.onPreExecute();
        }
        String fuid = AccountManager.getInstance().getAccount().getUid();
        String fpid = AccountManager.getInstance().getAccount().getPuid();
        // Sends both ids of the person, the target gid and an empty string.
        ContactRequests.fetchContactsBySix(fuid, fpid, uid, puid,
                gid,
                "",
                new Observer<Resource2<TDataList<ContactPersonInfo>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TDataList<ContactPersonInfo>> resource) {
                        if (resource.isSuccess()) {
                            TDataList<ContactPersonInfo> dataList = resource.data;
                            if (dataList != null && dataList.getResult() == 1) {
                                List<ContactPersonInfo> members = dataList.getData().getList();
                                // Rows with gid 0 are not added to groupMembers, and only the
                                // first row is added to friends and marked followed. An empty list
                                // instead records the uid as a non-mutual friend, adding a stub if
                                // it is not cached.
                                if (!members.isEmpty()) {
                                    insertMembers(members);
                                    addFriendFrom(members.get(0));
                                } else {
                                    setEachOther(uid, false);
                                }
                                EventBus.getDefault().post(new ContactSortKey());
                            }
                            if (callback != null && !ContextUtils.isFinishing(context)) {
                                callback.onPostExecute(dataList);
                            }
                        } else if (resource.isError()) {
                            if (callback != null && !ContextUtils.isFinishing(context)) {
                                callback.onPostExecute(null);
                            }
                        }
                    }
                });
    }

    /**
     * Confirms with AppContext strings on the passed context, then calls removeFriendRemote.
     */
    public void showDeleteFriendDialog(Context context, final String uid, final String puid, final TaskCallback callback) {
        new CustomerDialog(context).setMessage(AppContext.getString(R.string.comment__delete_message))
                .setNegativeButton(AppContext.getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(AppContext.getString(R.string.comment_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeFriendRemote(uid, puid, callback);
                    }
                }).show();
    }
}
