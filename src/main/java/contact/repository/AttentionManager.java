/*
 * Caches follow-status items (AttactionItem) in a static list and keeps it filled from the server.
 * Lookups by uid or puid scan that list. A miss queues the id in pendingContacts and restarts a
 * one-second main-looper timer, after which flushPending sends the newest 100 queued ids through
 * queryContacts to queryAttention. queryAttention drops ids already cached and posts the rest as
 * comma-joined form fields to the follow-status URL on a background task. On a result of 1 it
 * appends the parsed items to the cache and hands the whole cache to the callback. The update
 * methods change cached items in place and post an AttentionItemEvent for each match.
 */
package contact.repository;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.elnoren.mobile.group.GroupMember;
import com.elnoren.mobile.group.bean.AttactionBase;
import com.elnoren.mobile.group.bean.AttactionItem;
import com.elnoren.mobile.group.bean.RewardListUserBean;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;

import app.api.ApiUrls2;
import app.async.TaskCallback;
import app.base2.BaseManager;
import app.base2.ThreadPools;
import e.g.f0.b.model.AttentionItemEvent;
import app.net.http2.StringUtils3;
import app.net.util.HttpHelper;
import app.core.task.BackgroundTask;
import e.g.i.e.e.c.TaskExecutor;
import json.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;

/**
 * 用于管理数据的加载和缓存
 */
public class AttentionManager extends BaseManager {
    /**
     * Upper bound on ids counted per queryAttention call, and on how many queued ids one flush
     * sends.
     */
    public static final int           MAX_BATCH_SIZE   = 100;
    /**
     * Once the cache grows past this size, addToCache trims it before appending.
     */
    public static final int           MAX_CACHE_SIZE   = 2000;
    public static final int           MSG_REFRESH      = 1;
    /**
     * Shared by all instances. addToCache may swap in a new list, so a reference taken earlier can
     * go stale.
     */
    public static       List<AttactionItem>    attentionItems = new ArrayList<>();
    public static       Executor      executor         = ThreadPools.getExecutor();
    /**
     * Ids missed by the state getters and not yet sent; filled by enqueueContact and emptied by
     * flushPending.
     */
    public              List<ContactPersonInfo>      pendingContacts  = new ArrayList<>();
    public              Handler       handler;
    /**
     * Set by every queryAttention call; flushPending reuses whichever callback was passed last.
     */
    public TaskCallback callback;

    public static AttentionManager instance;

    public static List<AttactionItem> getAttentionItems(){
        return attentionItems;
    }

    /**
     * 查询打赏列表用户的关注状态
     */
    public void queryRewardUsers(List<RewardListUserBean> users,
                                 TaskCallback callback) {
        // A null list does nothing, and the callback is not invoked.
        if (users == null) {
            return;
        }
        List<String> puids = new ArrayList<>();
        List<String> uids = new ArrayList<>();
        for (RewardListUserBean gm : users) {
            if (!TextUtils.isEmpty(gm.getPuid())) {
                puids.add(gm.getPuid());
            } else {
                // Concatenation never yields an empty string, so each user without a puid adds an
                // entry here and the check below always passes.
                String uid = gm.getUid() + "";
                if (!TextUtils.isEmpty(uid)) {
                    uids.add(uid);
                }
            }
        }
        queryAttention(puids, uids, callback);
    }

    /**
     * Lazily creates one shared instance bound to the application context; later calls ignore
     * their context argument.
     */
    public static AttentionManager getInstance(Context context) {
        if (instance == null) {
            instance = new AttentionManager(context.getApplicationContext());
        }
        return instance;
    }

    public AttentionManager(Context context) {
        super(context);
        // Runs on the main looper so the delayed MSG_REFRESH calls flushPending on the UI thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_REFRESH) {
                    flushPending();
                }
            }
        };
    }

    public void release() {
    }

    /**
     * Returns the cached state for uid, or 0 when uid is empty or not cached yet. A miss queues
     * the uid, so a call made after the next flush and server reply can find it.
     */
    public int getStateByUid(String uid) {
        if (TextUtils.isEmpty(uid))
            return 0;

        int state = 0;
        boolean exist = false;
        for (int i = 0; i < attentionItems.size(); i++) {
            AttactionItem attactionItem = attentionItems.get(i);
            String itemUid = attactionItem.getUid();
            if (TextUtils.equals(uid, itemUid)) {
                state = attactionItem.getState();
                exist = true;
                break;
            }
        }
        if (exist == false) {
            enqueueContact(null, uid);
        }
        return state;
    }

    /**
     * Same lookup as getStateByUid, matched on puid; a miss queues the puid instead.
     */
    public int getStateByPuid(String puid) {
        if (TextUtils.isEmpty(puid))
            return 0;

        int state = 0;
        boolean exists = false;
        for (int i = 0; i < attentionItems.size(); i++) {
            AttactionItem attactionItem = attentionItems.get(i);
            String itemPUid = attactionItem.getPuid();
            if (TextUtils.equals(puid, itemPUid)) {
                state = attactionItem.getState();
                exists = true;
                break;
            }
        }

        if (exists == false) {
            enqueueContact(puid, null);
        }

        return state;
    }

    public void queryContacts(List<ContactPersonInfo> contacts, TaskCallback callback) {
        if (contacts == null) {
            return;
        }
        List<String> puids = new ArrayList<>();
        List<String> uids = new ArrayList<>();

        for (ContactPersonInfo info : contacts) {
            if (info == null)
                continue;

            if (!TextUtils.isEmpty(info.getPuid())) {
                puids.add(info.getPuid());
            } else if (!TextUtils.isEmpty(info.getUid())) {
                uids.add(info.getUid());
            }
        }
        queryAttention(puids, uids, callback);
    }

    /**
     * Builds a lookup entry with only one of puid and uid set, and skips it if an equal entry is
     * already pending.
     */
    private void enqueueContact(String puid, String uid) {
        ContactPersonInfo info = new ContactPersonInfo();
        info.setPuid(puid);
        info.setUid(uid);
        for (ContactPersonInfo contact : pendingContacts) {
            if (isSameContact(info, contact)) {
                return;
            }
        }

        pendingContacts.add(info);
        // Removing the earlier message before resending restarts the timer: ids arriving at 0 ms
        // and 800 ms are flushed together at about 1800 ms.
        handler.removeMessages(MSG_REFRESH);
        handler.sendEmptyMessageDelayed(MSG_REFRESH, 1000);
    }

    public void flushPending() {
        // Copies then clears the queue, so ids added while the query runs start a new batch.
        List<ContactPersonInfo> tmp = new ArrayList<>(pendingContacts);
        if (tmp.isEmpty())
            return;

        pendingContacts.clear();
        List<ContactPersonInfo> subList = tmp;
        // With more than 100 pending, only the last 100 added are queried. For 130 entries that is
        // indices 30 to 129, and the first 30 are cleared without being sent.
        if (tmp.size() > MAX_BATCH_SIZE) {
            subList = tmp.subList(tmp.size() - MAX_BATCH_SIZE, tmp.size());
        }
        // Uses the callback from the most recent queryAttention call, which may be null.
        queryContacts(subList, callback);
    }

    /**
     * Matches on puid when info has one, otherwise on uid. Both callers of enqueueContact set only
     * one of the two.
     */
    private boolean isSameContact(ContactPersonInfo info, ContactPersonInfo contact) {
        if (!TextUtils.isEmpty(info.getPuid())) {
            return info.getPuid().equals(contact.getPuid());
        } else {
            return info.getUid().equals(contact.getUid());
        }
    }

    /**
     * Calls updateUserAttactState on each parsed item; null or empty input is returned unchanged.
     */
    private List updateItemStates(List<AttactionItem> tmp) {
        if (tmp != null && !tmp.isEmpty()) {
            for (AttactionItem item : tmp) {
                item.updateUserAttactState();
            }
        }
        return tmp;
    }

    /**
     * 查询群成员关注列表
     */
    public void queryGroupMembers(List<GroupMember> members,
                                  TaskCallback callback) {
        if (members == null) {
            return;
        }
        List<String> puids = new ArrayList<>();
        List<String> uids = new ArrayList<>();

        for (GroupMember gm : members) {
            if (!TextUtils.isEmpty(gm.getPuid())) {
                puids.add(gm.getPuid());
            } else if (!TextUtils.isEmpty(gm.getUid())) {
                uids.add(gm.getUid());
            }
        }
        queryAttention(puids, uids, callback);
    }

    /**
     * 关注列表查询
     */
    public void queryAttention(List<String> puids, List<String> uids,
                               TaskCallback callback) {
        // If both lists are null, nothing happens. Otherwise at most 100 ids are considered, puids
        // first and then uids, and cached ones are skipped. If nothing remains, no request is made
        // and the callback is not called.
        if (puids == null && uids == null) {
            return;
        }
        // Stored before the early return below, so flushPending picks up this callback even when
        // no request is sent.
        this.callback = callback;

        // Snapshot of the cache. Each match is removed from it, so one cached item answers at most
        // one requested id.
        List<AttactionItem> tmp = new ArrayList<>(attentionItems);

        int count = 0;
        StringBuilder puidBuilder = new StringBuilder();
        if (puids != null) {
            for (String puid : puids) {
                // The count includes cached ids too: with 80 puids and 50 uids, all 80 puids and
                // only the first 20 uids are checked.
                if (count >= MAX_BATCH_SIZE)
                    break;

                boolean exists = false;
                for (int i = 0; i < tmp.size(); i++) {
                    if (TextUtils.equals(puid, tmp.get(i).getPuid())) {
                        tmp.remove(i);
                        exists = true;
                        break;
                    }
                }

                if (exists == false) {
                    // Each id is followed by a comma, so the form value ends in one, e.g. "a,b,".
                    puidBuilder.append(puid).append(",");
                }
                count++;
            }
        }
        StringBuilder uidBuilder = new StringBuilder();
        if (uids != null) {
            for (String uid : uids) {
                if (count >= MAX_BATCH_SIZE)
                    break;
                boolean exists = false;
                for (int i = 0; i < tmp.size(); i++) {
                    if (TextUtils.equals(uid, tmp.get(i).getUid())) {
                        tmp.remove(i);
                        exists = true;
                        break;
                    }
                }

                if (exists == false) {
                    uidBuilder.append(uid).append(",");
                }
                count++;
            }
        }
        // Everything requested is already cached, so there is nothing to fetch.
        if (puidBuilder.length() == 0 && uidBuilder.length() == 0) {
            return;
        }

        // The URL is built from the current account's uid.
        final String url = ApiUrls2.followStatusUrl(AccountManager.getInstance().getCurrentAccount().getUid());
        final Map<String, String> params = new HashMap<>();
        if (puidBuilder.length() > 0) {
            params.put("puids", puidBuilder.toString());
        }
        if (uidBuilder.length() > 0) {
            params.put("uids", uidBuilder.toString());
        }
        BackgroundTask<AttactionBase> task = new BackgroundTask<AttactionBase>() {
            @Override
            public AttactionBase doInBackground() {
                // Starts as a failure (result 0) with an empty list. It is replaced only when the
                // response parses to a non-null object, and any exception keeps this default.
                AttactionBase result = new AttactionBase();
                result.setResult(0);
                result.setErrorMsg("访问网络出错！！");
                result.setData(new ArrayList<>());
                try {

                    if (url.isEmpty()) {
                        result.setErrorMsg("url为空");
                    } else {
                        String resultStr = HttpHelper.postForm(url, params);
                        if (StringUtils3.isEmpty(resultStr)) {
                            result.setErrorMsg("服务端返回结果为空!!");
                        } else {
                            AttactionBase parsed = JsonParser.getInstance().fromJson(resultStr, AttactionBase.class);
                            if(parsed != null){
                                List<AttactionItem> tmp = parsed.getData();
                                if (tmp == null || tmp.isEmpty()) {
                                    parsed.setData(new ArrayList<>());
                                } else {
                                    // Parsed items have their state refreshed on the background
                                    // thread before they reach the cache.
                                    parsed.setData(updateItemStates(tmp));
                                }
                                result = parsed;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return result;
            }
        };
        TaskExecutor executor = TaskExecutor.getInstance();
        executor.execute(task).setListener(new app.core.task.TaskCallback<AttactionBase>() {
            @Override
            public void onComplete(AttactionBase data) {
                // Only a result of 1 updates the cache and calls back; any other result leaves the
                // callback uncalled.
                if(data.getResult() == 1){
                    List<AttactionItem> tmp = data.getData();
                    addToCache(tmp);
                    if (callback != null) {
                        // Passes the whole shared cache, not just the newly fetched items.
                        callback.onPostExecute(getAttentionItems());
                    }
                }

            }

            @Override
            public void onError(Throwable e) {
                // A failed task reports null to the callback.
                if (callback != null) {
                    callback.onPostExecute(null);
                }
            }
        });
    }

    /**
     * Synchronized on this instance while it replaces or appends to the static list.
     */
    private synchronized void addToCache(List<AttactionItem> tmp) {
        // Trimming keeps the newest 1500 items: for 2100 items this is subList(600, 2100). At
        // exactly 2000 items no trim happens.
        if (attentionItems.size() > MAX_CACHE_SIZE) {
            attentionItems = new ArrayList<>(attentionItems.subList(
                    attentionItems.size() - MAX_CACHE_SIZE + 500,
                    attentionItems.size()));
        }
        attentionItems.addAll(tmp);
    }

    public void clearItems() {
        attentionItems.clear();
    }

    /**
     * When puid is non-empty it alone selects items and uid is ignored; otherwise uid is used.
     * Every matching cached item is updated, has its state recomputed and gets an event posted.
     * Uncached users are left unchanged.
     */
    public void updateFollowState(String uid, String puid, boolean isFollow) {
        if (!TextUtils.isEmpty(puid)) {
            for (AttactionItem i : AttentionManager.attentionItems) {
                if (TextUtils.equals(i.getPuid(), puid)) {
                    i.setFollowedByMe(isFollow);
                    i.updateUserAttactState();
                    EventBus.getDefault().post(new AttentionItemEvent(i));
                }
            }
        } else if (!TextUtils.isEmpty(uid)) {
            for (AttactionItem i : AttentionManager.attentionItems) {
                if (TextUtils.equals(i.getUid(), uid)) {
                    i.setFollowedByMe(isFollow);
                    i.updateUserAttactState();
                    EventBus.getDefault().post(new AttentionItemEvent(i));
                }
            }
        }
    }

    /**
     * Matches the same way as updateFollowState, but sets both the followed-by-me and follower
     * flags before recomputing state.
     */
    public void updateFollowAndFollower(String uid, String puid, boolean isMyFollow, boolean isFollowerMe) {
        if (!TextUtils.isEmpty(puid)) {
            for (AttactionItem i : AttentionManager.attentionItems) {
                if (TextUtils.equals(i.getPuid(), puid)) {
                    i.setFollowedByMe(isMyFollow);
                    i.setMyFollower(isFollowerMe);
                    i.updateUserAttactState();
                    EventBus.getDefault().post(new AttentionItemEvent(i));
                }
            }
        } else if (!TextUtils.isEmpty(uid)) {
            for (AttactionItem i : AttentionManager.attentionItems) {
                if (TextUtils.equals(i.getUid(), uid)) {
                    i.setFollowedByMe(isMyFollow);
                    i.setMyFollower(isFollowerMe);
                    i.updateUserAttactState();
                    EventBus.getDefault().post(new AttentionItemEvent(i));
                }
            }
        }
    }

}
