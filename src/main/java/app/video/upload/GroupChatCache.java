/*
 * Caches group chat records by id in memory, backed by a local store and a network fetch.
 * getGroupChatInfo answers from the memory entry or the store; otherwise it queues the id and
 * returns null, and prefetch queues many ids at once. loadEntries marks eligible entries as
 * loading and hands them to fetchGroupChats. That method runs the request on the shared executor;
 * its callback fills entries, saves records and posts a ConversationChangedEvent so callers can
 * ask again. Entries left unanswered gain a retry and stop being requested after MAX_RETRY rounds.
 */
package app.video.upload;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.chat.bean.GroupChatInfo;
import com.fanzhou.to.TDataList;

import json.gson.GsonProvider;
import app.net.util.HttpHelper;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.api.ApiUrls2;
import app.base2.BaseManager;
import app.base2.ThreadPools;
import e.g.u.chat.model2.ConversationChangedEvent;
import chat.store.GroupChatInfoDao;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;

public class GroupChatCache extends BaseManager {

    /**
     * Constants
     */
    public static final int MAX_RETRY = 3;

    /**
     * Variables
     */
    public GroupChatInfoDao groupChatApi;
    public Map<String, GroupChatEntry> cacheMap = new HashMap<>();
    public static Executor executor = ThreadPools.getExecutor();

    public static GroupChatCache instance;

    public static GroupChatCache getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the long-lived instance does not hold the caller's
            // Activity.
            instance = new GroupChatCache(context.getApplicationContext());
        }
        return instance;
    }

    public GroupChatCache(Context context) {
        super(context);
        groupChatApi = GroupChatInfoDao.getInstance(context);
    }

    public GroupChatInfo getGroupChatInfo(String groupChatId) {
        GroupChatEntry entry = cacheMap.get(groupChatId);
        if (entry == null) {
            entry = new GroupChatEntry();
            entry.groupChatId = groupChatId;
        }
        // A store record is returned without being put into the memory entry, so every call for
        // such an id reads the store again.
        if (entry.groupChatInfo == null) {
            GroupChatInfo info = groupChatApi.findById(groupChatId);
            if (info != null) {
                return info;
            }
        }
        if (entry.groupChatInfo != null) {
            return entry.groupChatInfo;
        }
        List<GroupChatEntry> entries = new ArrayList<>();
        entries.add(entry);
        loadEntries(entries);
        return null;
    }

    public void prefetch(List<String> groupChatIds) {
        if (groupChatIds == null || groupChatIds.isEmpty()) {
            return;
        }
        List<GroupChatEntry> list = new ArrayList<>();
        for (String groupChatId : groupChatIds) {
            GroupChatEntry item = cacheMap.get(groupChatId);
            if (item == null) {
                item = new GroupChatEntry();
                item.groupChatId = groupChatId;
            }
            list.add(item);
        }
        loadEntries(list);
    }

    private void loadEntries(List<GroupChatEntry> entries) {
        if (entries == null || entries.isEmpty()) {
            return;
        }
        // This is read before any entry is added. When nothing is cached yet, the request fetches
        // the full list instead of only these ids, even if every entry is filtered out.
        boolean emptyCache = cacheMap.isEmpty();
        // Walking backwards lets remove(i) drop skipped entries without shifting indexes still to
        // be visited.
        for (int i = entries.size() - 1; i >= 0; i--) {
            GroupChatEntry entry = entries.get(i);
            // Skips entries already filled, already in flight, or with 3 failed rounds. Kept
            // entries go into cacheMap so later lookups reuse the same loading entry.
            if (entry.groupChatInfo == null && !entry.loading && entry.retryCount < MAX_RETRY) {
                entry.loading = true;
                cacheMap.put(entry.groupChatId, entry);
            } else {
                entries.remove(i);
            }
        }
        fetchGroupChats(entries, emptyCache);
    }

    private void refreshEntries(List<GroupChatEntry> entries) {
        fetchGroupChats(entries, false);
    }

    private void fetchGroupChats(final List<GroupChatEntry> entries, final boolean fetchAll) {
        if ((entries == null || entries.isEmpty()) && !fetchAll) {
            return;
        }
        String url;
        final HashMap<String, String> params = new HashMap<>();
        if (fetchAll) {
            url = ApiUrls2.getCirclesGroupChat(context);
        } else {
            StringBuilder sb = new StringBuilder();
            for (GroupChatEntry entry : entries) {
                sb.append(entry.groupChatId);
                // Ids are joined with a trailing comma; for example, ids a and b give "a,b,".
                sb.append(",");
            }
            url = ApiUrls2.getCirclesByGroupChat(context);
            params.put("groupChatIds", sb.toString());
        }
        TaskExecutor.getInstance().execute(new BackgroundTask<TDataList<GroupChatInfo>>() {
            @Override
            public TDataList<GroupChatInfo> doInBackground() {
                String json = null;
                try {
                    if (fetchAll) {
                        json = HttpHelper.fetchString(url);
                    } else {
                        json = HttpHelper.postForm(url, params);
                    }
                    // Any network or parse exception is printed and yields null, which the
                    // callback treats as a failed round.
                    return GsonProvider.fromJson(json,
                            new TypeToken<TDataList<GroupChatInfo>>() {
                            }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, executor).setCallback(
                new TaskCallback<TDataList<GroupChatInfo>>() {

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete(TDataList<GroupChatInfo> result) {
                        // Only a result code of 1 fills entries; anything else leaves every
                        // requested entry to the retry step below.
                        if (result != null && result.getResult() == 1) {
                            List<GroupChatInfo> list = result.getData().getList();
                            int originSize = list.size();

                            // Walking the response backwards keeps remove(i) safe. Each record
                            // matched to a requested entry is stored, saved and removed from both
                            // lists, and records with empty ids are skipped.
                            for (int i = list.size() - 1; i >= 0; i--) {
                                GroupChatInfo info = list.get(i);
                                String groupChatId = info.getGroupChatId();
                                if (TextUtils.isEmpty(groupChatId)) {
                                    continue;
                                }
                                for (int j = 0; j < entries.size(); j++) {
                                    GroupChatEntry entry = entries.get(j);
                                    if (groupChatId.equals(entry.groupChatId)) {
                                        entry.groupChatInfo = info;
                                        groupChatApi.saveOrUpdate(info);
                                        entry.loading = false;
                                        entries.remove(j);
                                        list.remove(i);
                                        break;
                                    }
                                }
                            }

                            // Records left over, such as the rest of a full fetch, become new
                            // cached entries and are saved too.
                            for (GroupChatInfo info : list) {
                                GroupChatEntry entry = new GroupChatEntry();
                                entry.groupChatId = info.getGroupChatId();
                                entry.groupChatInfo = info;
                                cacheMap.put(entry.groupChatId, entry);
                                groupChatApi.saveOrUpdate(info);
                            }

                            // The size was taken before matching removed items, so the event fires
                            // whenever the response held any record.
                            if (originSize > 0) {
                                EventBus.getDefault().post(
                                        new ConversationChangedEvent());
                            }
                        }

                        // Whatever is still listed went unanswered. For example, an id missing
                        // from three responses reaches retryCount 3, and loadEntries skips it from
                        // then on.
                        for (GroupChatEntry entry : entries) {
                            entry.retryCount++;
                            entry.loading = false;
                        }
                    }

                });
    }



    /**
     * loading blocks duplicate requests for an id while one is pending; retryCount counts rounds
     * that did not return it.
     */
    public class GroupChatEntry {
        public String groupChatId;
        public GroupChatInfo groupChatInfo;
        public boolean loading;
        public int retryCount;
    }

    /**
     * Changes only records found in the store by circle id. The memory entry, if any, is pointed
     * at the updated record before it is saved.
     */
    public void updateCircleName(String circleId, String name) {
        GroupChatInfo info = groupChatApi.findByCircleId(circleId);
        if (info != null) {
            info.setCircleName(name);
            GroupChatEntry entry = cacheMap.get(info.getGroupChatId());
            if (entry != null) {
                entry.groupChatInfo = info;
            }
            groupChatApi.saveOrUpdate(info);
        }
    }

}
