/*
 * Keeps the local notice and folder tables in step with the notice service for the signed-in
 * account. startSync runs one background pass that pulls notices and then folders page by page
 * from a stored cursor and writes them through the DAOs. It then replays queued local unread marks
 * and notice, folder and praise operations to the server, removing each queue entry the server
 * accepts. Cursors and tag times live in SharedPrefs under the key prefixes plus the puid, and a
 * zero cursor triggers a full reload that clears the local table first. Progress is posted on
 * EventBus as ItemState events, and startSync returns early while the syncing flag is set.
 */
package app.contacts.select2;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.bean.NoticeFolderOperInfo;
import com.elnoren.mobile.notify.bean.NoticeOperInfo;
import com.elnoren.mobile.notify.bean.NoticePraiseOperInfo;
import com.elnoren.mobile.notify.bean.PullFolderData;
import com.elnoren.mobile.notify.bean.PullNoticeData;
import com.elnoren.mobile.notify.bean.SyncDataInfo;
import com.elnoren.mobile.notify.bean.UploadResult;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;

import app.network.ApiClients;
import app.network.Resource2;
import app.video.upload.MessageSpeciesManager;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.base2.ThreadPools;
import app.attachment.parse.GsonHelper;
import app.util2.CommonUtils2;
import app.log.Logger;
import app.util2.SharedPrefs;
import app.lifecycle.AppInfo2;
import json.JsonParser;
import notice.db.FolderDao;
import notice.db.NoticeDao;
import notice.db.NoticeFolderOperDao;
import notice.db.NoticeOperDao;
import notice.db.NoticePraiseDao;
import notice.model.ItemState;

import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;

/**
 * classDesc: 通知数据同步任务
 */
public class NoticeSyncTask {

    /**
     * Shared instance, created by the first getInstance call from the application context.
     */
    public static NoticeSyncTask instance;
    /**
     * Each prefix below is concatenated with the account puid, so every account keeps its own
     * notice cursor, folder cursor and tag times; a stored value of 0 means no cursor yet.
     */
    public static final String NOTICE_TIME_KEY_PREFIX = "notice_last_update_time_";
    public static final String NOTICE_FOLDER_TIME_KEY_PREFIX = "notice_folder_last_update_time_";
    public static final String NOTICE_TAG_TIME_KEY_PREFIX = "notice_tag_time_";
    public static final String NOTICE_FOLDER_TAG_TIME_KEY_PREFIX = "notice_folder_tag_time_";
    /**
     * Every sync pass runs on this executor, and its network calls block there through execute().
     */
    public static Executor syncExecutor = ThreadPools.getBackgroundExecutor();

    public Context context;
    /**
     * Buffer of notices pulled but not yet written; pullNotices fills it page by page, and
     * saveNotices writes it out and clears it at the end.
     */
    public List<NoticeInfo> pendingNotices = new ArrayList<>();

    public FolderDao folderStore;
    public NoticeDao noticeStore;
    public NoticeOperDao noticeOpStore;
    public NoticeFolderOperDao folderOpStore;
    public NoticePraiseDao praiseOpStore;
    public MessageSpeciesManager unreadBadge;
    /**
     * Raised when a pass is handed to the executor and lowered by the task callback on completion
     * or error; startSync does nothing while it is true.
     */
    public boolean syncing;

    /**
     * Binds each DAO and the unread badge manager once; getInstance supplies the application
     * context.
     */
    public NoticeSyncTask(Context context) {
        this.context = context;

        folderStore = FolderDao.getInstance(context);
        noticeStore = NoticeDao.getInstance(context);
        noticeOpStore = NoticeOperDao.getInstance(context);
        folderOpStore = NoticeFolderOperDao.getInstance(context);
        praiseOpStore = NoticePraiseDao.getInstance(context);
        unreadBadge = MessageSpeciesManager.getInstance(context);
    }

    public boolean isSyncing() {
        return syncing;
    }

    /**
     * Uses the application context so the long-lived instance does not hold on to the caller's
     * context.
     */
    public static NoticeSyncTask getInstance(Context context) {
        if (instance == null) {
            instance = new NoticeSyncTask(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 同时同步notices和folders
     */
    public void requestSync(String operator) {
        // Passing "1" for both flags makes startSync pull notices and then folders.
        startSync(operator, "1", "1");
    }

    /**
     * @param doNotices 是否同步notices
     * @param doFolders 是否同步folders
     */
    public void startSync(final String operator, final String doNotices, final String doFolders) {
        // With an empty puid there is no per-account key to sync under, so nothing is scheduled.
        if (TextUtils.isEmpty(AccountManager.getInstance().getAccount().getPuid())) {
            return;
        }
        if (syncing) {
            return;
        }
        TaskExecutor.getInstance().execute(new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                // Connectivity and the puid are checked again on the worker, because either may
                // have changed between scheduling and running.
                if (!CommonUtils2.isNetworkConnected(context)) {
                    return null;
                }
                if (TextUtils.isEmpty(AccountManager.getInstance().getAccount().getPuid())) {
                    return null;
                }
                // If the local notice table is empty, both cursors are reset first, so a pass over
                // an empty table always becomes a full reload even when SharedPrefs still holds
                // old times.
                clearSyncTimesIfEmpty();
                // A zero cursor marks a first sync; the flag travels in both ItemState events so
                // listeners can tell a full load from an incremental one.
                long oldLastUpdateTime = (Long) SharedPrefs.get(context, NOTICE_TIME_KEY_PREFIX + AccountManager.getInstance().getAccount().getPuid(), 0L);
                boolean isFirstSync = false;
                if (oldLastUpdateTime == 0) {
                    isFirstSync = true;
                }
                // 同步开始
                EventBus.getDefault().post(new ItemState(0, operator, isFirstSync));

                // Only the exact string "1" enables each pull; checkDataChangeStatus passes the
                // server's status values here, so any other value skips that pull.
                boolean pullNotice = TextUtils.equals("1", doNotices);
                boolean pullFolder = TextUtils.equals("1", doFolders);

                if (pullNotice) {
                    NoticeSyncTask.this.pullNotices();
                }
                if (pullFolder) {
                    NoticeSyncTask.this.pullFolders();
                }

                // 同步结束
                EventBus.getDefault().post(new ItemState(2, operator, isFirstSync));

                // Uploads run after the pulls, so pulled data is first merged against operations
                // still queued (saveNotices and pullFolders read the queues) before uploading
                // removes the entries the server accepts.
                markNoticesUnread();
                uploadNoticeOperations();
                uploadFolderOperations();
                uploadPraiseOperations();
                return null;
            }
        }, syncExecutor).setCallback(new TaskCallback<Void>() {
            // Either outcome clears the flag, so a failed pass does not block later ones.
            @Override
            public void onComplete(Void result) {
                syncing = false;
            }

            @Override
            public void onError(Throwable e) {
                syncing = false;
            }
        });
        // Marks the pass as running; the callbacks above lower the flag again.
        syncing = true;
    }

    /**
     * 与服务端同步通知数据
     * 并处理本地通知的增、删、修改
     */
    private void pullNotices() {
        // Cursor for this account; 0 means nothing has been pulled yet.
        long noticeLastUpdateTime = (Long) SharedPrefs.get(context, NOTICE_TIME_KEY_PREFIX + AccountManager.getInstance().getAccount().getPuid(), 0L);

        // On a full reload the local notices are dropped, and their unread count is first passed
        // to the badge manager so it can be adjusted for the rows about to disappear.
        if (noticeLastUpdateTime == 0L) {
            int unreadCount = noticeStore.countUnread();
            if (unreadCount > 0) {
                unreadBadge.adjustChatUnread(unreadCount, false);
            }
            noticeStore.clearAll();
        }

        // Up to 10 pages are buffered before a forced save, so the buffer is flushed and the
        // cursor persisted at that interval even when the server keeps reporting more; with 23
        // pages, saves happen after pages 10, 20 and 23.
        int maxPullPages = 10;
        int lastPage = 0;
        int pageCount = 0;
        while (lastPage != 1) {
            try {
                // Each request sends the cursor as advanced by the previous page's lastValue, so
                // paging follows the server's cursor rather than a page number.
                HashMap<String, String> params = buildPullParams(noticeLastUpdateTime, false);

                Response<TData<PullNoticeData>> response = ApiClients.createInterceptedRequest(NoticeApi2.NOTICE_BASE_URL)
                        .create(NoticeApi2.class)
                        .pullNoticeData(params)
                        .execute();
                // A non-2xx status or empty body returns, and a result other than 1 breaks the
                // loop; in both cases the stored cursor keeps its last saved value.
                if (response.isSuccessful() && response.body() != null) {
                    TData<PullNoticeData> data = response.body();
                    if (data.getResult() != 1) {
                        break;
                    }
                    PullNoticeData pullNoticeData = data.getData();
                    if (pullNoticeData == null) {
                        continue;
                    }
                    // 通知数据
                    List<NoticeInfo> list = pullNoticeData.getList();
                    if (!CommonUtils2.isAnyCollectionEmpty(list)) {
                        pendingNotices.addAll(list);
                    }
                    // While the local cursor is still 0 (normally only the first page, since a
                    // positive lastValue then replaces it), the page is saved at once and
                    // ItemState 1 is posted. The first buffered notice's update time is also
                    // stored as the tag time that buildPullParams sends as tagTime.
                    if (noticeLastUpdateTime == 0L) {
                        if (pendingNotices.size() > 0) {
                            long tagTime = pendingNotices.get(0).getUpdateTime();
                            if (tagTime > 0L) {
                                SharedPrefs.put(context, NOTICE_TAG_TIME_KEY_PREFIX + AccountManager.getInstance().getAccount().getPuid(), tagTime);
                            }
                        }
                        saveNotices();
                        EventBus.getDefault().post(new ItemState(1, "0", true));
                    }
                    // Only a positive lastValue advances the cursor; 0 keeps the previous value.
                    long updateTime = pullNoticeData.getLastValue();
                    if (updateTime > 0) {
                        noticeLastUpdateTime = updateTime;
                    }

                    // 页面判断数据
                    lastPage = pullNoticeData.getLastPage();
                    int offsetValue = pullNoticeData.getOffsetValue();
                    int pageSize = pullNoticeData.getPageSize();

                    pageCount++;
                    // The cursor is persisted only when saveNotices reports that every row was
                    // written; if any write failed the method returns, so the stored cursor stays
                    // behind and the next pass pulls those rows again.
                    if (pageCount >= maxPullPages || lastPage == 1) {
                        if (saveNotices()) {
                            unreadBadge.updateChatSpecies();
                            SharedPrefs.put(context, NOTICE_TIME_KEY_PREFIX
                                            + AccountManager.getInstance().getAccount().getPuid(),
                                    noticeLastUpdateTime);
                            Logger.debug("NoticeSyncTask", "pullNotice : noticeLastUpdateTime = " + noticeLastUpdateTime);
                            pageCount = 0;
                        } else {
                            return;
                        }
                    }
                } else {
                    return;
                }
            } catch (Exception e) {
                // Any exception, including an IOException from execute(), stops paging without
                // persisting the cursor.
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * Writes every buffered notice and then clears the buffer. Returns false if any update or
     * insert reports failure, otherwise true, including when the buffer is empty.
     */
    private boolean saveNotices() {
        boolean done = true;
        for (NoticeInfo info : pendingNotices) {
            if (info != null) {
                // A notice with personStatus -1, or with sendTag 0 and status 1, is removed
                // locally together with any queued operation for its id, so that operation is
                // never uploaded.
                if (info.getPersonStatus() == -1
                        || (info.getSendTag() == 0
                        && info.getStatus() == 1)) {
                    noticeStore.deleteNoticeInfo(info);
                    noticeOpStore.delete(info.getId() + "");
                } else {
                    NoticeInfo dbInfo = noticeStore.findNotice(info);
                    NoticeOperInfo operInfo = noticeOpStore.getOperInfo(info.getId() + "");
                    if (dbInfo != null) {
                        // The stored readStatus wins over the server copy, and a queued local
                        // operation's top, isread and folderId override the pulled values, so
                        // unsent edits survive the refresh until uploadNoticeOperations sends
                        // them.
                        int readStatus = dbInfo.getReadStatus();
                        info.setReadStatus(readStatus);
                        if (operInfo != null) {
                            info.setTop(operInfo.getTop());
                            info.setIsread(operInfo.getIsread());
                            info.setFolderId(operInfo.getFolderId());
                        }
                        // List fields are turned into strings before storage: images and replies
                        // through Gson, recipient names through JsonParser.
                        info.setImgStr(GsonHelper.getGson().toJson(info.getImgs()));
                        info.setToNameStr(JsonParser.getInstance().toJson(info.getToNames()));
                        info.setReplyStr(GsonHelper.getGson().toJson(info.getReply()));

                        //更新已经保存的值
                        if (!noticeStore.updateNotice(info)) {
                            done = false;
                        }
                    } else {
                        // A notice that is not stored yet but has a queued operation is skipped,
                        // so it is not inserted in this pass.
                        if (operInfo == null) {
                            info.setImgStr(GsonHelper.getGson().toJson(info.getImgs()));
                            info.setToNameStr(JsonParser.getInstance().toJson(info.getToNames()));
                            info.setReplyStr(GsonHelper.getGson().toJson(info.getReply()));

                            //插入新值
                            if (!noticeStore.insertNotice(info)) {
                                done = false;
                            }
                        }
                    }
                }
            }
        }
        pendingNotices.clear();
        return done;
    }

    /**
     * 与服务端刷新通知文件夹
     */
    private void pullFolders() {
        // Pulls folder pages from the folder cursor. Unlike pullNotices, it writes each page
        // immediately, persists the cursor after every page and has no page cap.
        long folderLastUpdateTime = (Long) SharedPrefs.get(context, NOTICE_FOLDER_TIME_KEY_PREFIX + AccountManager.getInstance().getAccount().getPuid(), 0L);
        // A zero cursor wipes the local folders for a full reload.
        if (folderLastUpdateTime == 0L) {
            folderStore.deleteAll();
        }
        int lastPage = 0;
        while (lastPage != 1) {
            try {
                HashMap<String, String> params = buildPullParams(folderLastUpdateTime, true);
                Response<TData<PullFolderData>> response = ApiClients.createInterceptedRequest(NoticeApi2.NOTICE_BASE_URL)
                        .create(NoticeApi2.class)
                        .pullFolderData(params)
                        .execute();
                if (response.isSuccessful() && response.body() != null) {
                    TData<PullFolderData> data = response.body();
                    if (data.getResult() != 1) {
                        break;
                    }
                    PullFolderData pullFolderData = data.getData();
                    if (pullFolderData == null) {
                        continue;
                    }
                    if (!CommonUtils2.isAnyCollectionEmpty(pullFolderData.getList())) {
                        List<Folders> fList = pullFolderData.getList();
                        for (Folders f : fList) {
                            if (f == null) {
                                continue;
                            }
                            // Status 1 from the server removes the folder and any queued operation
                            // for it.
                            if (f.getStatus() == 1) {
                                folderStore.delete("" + f.getId());
                                folderOpStore.delete("" + f.getId());
                            } else {
                                NoticeFolderOperInfo folderOperInfo = folderOpStore.getById(f.getId() + "");
                                // A queued operation whose status is not 2 has its name, top and
                                // order copied over the server values before saving. A queued
                                // status-2 operation, which buildFolderOpParams uploads as a
                                // delete, leaves the folder unsaved, so the pull does not bring
                                // back a folder still waiting to be deleted.
                                if (folderOperInfo != null) {
                                    if (folderOperInfo.getStatus() != 2) {
                                        // 上一次状态不为2说明需要把对文件夹的操作的值重置为当前操作值，等待上传服务器确认
                                        f.setFolderName(folderOperInfo.getFolderName());
                                        f.setTop(folderOperInfo.getTop());
                                        f.setOrder(folderOperInfo.getOrder());
                                        folderStore.save(f);
                                    }
                                } else {
                                    folderStore.save(f);
                                }
                            }
                        }
                    }
                    // While the cursor is still 0, the server's sTagTime is stored as the folder
                    // tag time, which buildPullParams later sends as tagTime.
                    if (folderLastUpdateTime == 0L) {
                        long tagTime = pullFolderData.getsTagTime();
                        if (tagTime > 0L) {
                            SharedPrefs.put(context, NOTICE_FOLDER_TAG_TIME_KEY_PREFIX + AccountManager.getInstance().getAccount().getPuid(), tagTime);
                        }
                    }
                    long updateTime = pullFolderData.getLastValue();
                    if (updateTime > 0) {
                        folderLastUpdateTime = updateTime;
                    }
                    // Saving after every page means an error on a later page keeps the progress
                    // made up to the last page handled.
                    SharedPrefs.put(context, NOTICE_FOLDER_TIME_KEY_PREFIX
                            + AccountManager.getInstance().getAccount().getPuid(), folderLastUpdateTime);
                    Logger.debug("NoticeSyncTask", "pullNoticeFolder : noticeFolderLastUpdateTime = " + folderLastUpdateTime);
                    lastPage = pullFolderData.getLastPage();
                    int sendNoticeCount = pullFolderData.getMySendNoticeCount();
                    // Stored under a fixed key that does not include the puid.
                    SharedPrefs.put(context, "sendNoticeCount", sendNoticeCount);
                    Logger.debug("NoticeSyncTask", "pullNoticeFolder : mySendNoticeCount = " + sendNoticeCount);
                    long offsetValue = pullFolderData.getOffsetValue();
                    int pageSize = pullFolderData.getPageSize();
                } else {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * Replays each pending notice operation. An entry is removed from the queue only when the
     * server returns result 1, so failed or rejected entries remain for the next pass.
     */
    private void uploadNoticeOperations() {
        List<NoticeOperInfo> ops = noticeOpStore.getPendingOperInfos();
        if (CommonUtils2.isAnyCollectionEmpty(ops)) {
            return;
        }
        int delCount = 0;
        for (NoticeOperInfo noticeOperInfo : ops) {
            try {
                HashMap<String, String> params = buildNoticeOpParams(noticeOperInfo);
                Response<TData<UploadResult>> response = ApiClients.createInterceptedRequest(NoticeApi2.NOTICE_BASE_URL)
                        .create(NoticeApi2.class)
                        .uploadNotice(params)
                        .execute();
                if (!(response.isSuccessful() && response.body() != null)) {
                    continue;
                }
                TData<UploadResult> data = response.body();
                int result = data.getResult();

                if (result == 1) {
                    // When the server answers with action "delete", the local notice is removed
                    // too; if it existed and had isread 0 or readStatus 1 it adds to delCount, and
                    // the badge manager is called once with the total after the loop.
                    UploadResult uploadResult = data.getData();
                    // 服务端返回delete时同时删除本地通知
                    if (uploadResult != null &&
                            TextUtils.equals("delete", uploadResult.getAction())) {
                        // A bare NoticeInfo holding only the id is used to test existence before
                        // the full row is fetched by id and sendTag.
                        NoticeInfo delInfo = new NoticeInfo();
                        delInfo.setId(noticeOperInfo.getId());
                        if (noticeStore.existsNotice(delInfo)) {
                            delInfo = noticeStore.getNoticeByIdAndSendTag(delInfo.getId(), noticeOperInfo.getSendTag());
                            if (delInfo.getIsread() == 0 || delInfo.getReadStatus() == 1) {
                                delCount++;
                            }
                        }
                        noticeStore.deleteByIdAndSendTag(noticeOperInfo.getId(), noticeOperInfo.getSendTag());
                    }
                    noticeOpStore.delete("" + noticeOperInfo.getId());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (delCount > 0) {
            unreadBadge.adjustChatUnread(delCount, false);
        }
    }

    /**
     * Sends every queued folder operation; result 1 drops the queue entry, and an answer of action
     * "delete" also deletes the local folder.
     */
    private void uploadFolderOperations() {
        List<NoticeFolderOperInfo> ops = folderOpStore.getAll();

        if (CommonUtils2.isAnyCollectionEmpty(ops)) {
            return;
        }

        for (NoticeFolderOperInfo operInfo : ops) {
            try {
                HashMap<String, String> params = buildFolderOpParams(operInfo);
                Response<TData<UploadResult>> response = ApiClients.createInterceptedRequest(NoticeApi2.NOTICE_BASE_URL)
                        .create(NoticeApi2.class)
                        .uploadFolder(params)
                        .execute();
                if (!(response.body() != null && response.isSuccessful())) {
                    continue;
                }
                TData<UploadResult> data = response.body();
                int result = data.getResult();
                if (result == 1) {
                    UploadResult uploadResult = data.getData();
                    if (uploadResult != null &&
                            TextUtils.equals("delete", uploadResult.getAction())) {
                        folderStore.delete("" + operInfo.getId());
                    }
                    folderOpStore.delete("" + operInfo.getId());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends each queued praise change; entries the server accepts with result 1 are removed, and
     * the rest stay for the next pass.
     */
    private void uploadPraiseOperations() {
        //type（0:公告点赞，1:公告评论点赞）
        List<NoticePraiseOperInfo> ops = praiseOpStore.getAllPraiseOpers();

        if (CommonUtils2.isAnyCollectionEmpty(ops)) {
            return;
        }

        for (NoticePraiseOperInfo operInfo : ops) {
            try {
                HashMap<String, String> params = buildPraiseParams(operInfo);
                Response<TData<PraiseResult>> response = ApiClients.createInterceptedRequest(NoticeApi2.NOTICE_BASE_URL)
                        .create(NoticeApi2.class)
                        .addOrCancelPraise(params)
                        .execute();
                if (!(response.body() != null && response.isSuccessful())) {
                    continue;
                }
                int result = response.body().getResult();
                if (result == 1) {
                    praiseOpStore.removePraise(operInfo);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For each notice from listRead, asks the server to mark it unread by its id code. On result
     * 1, if the row still exists, isread and readStatus are set to 0 and any queued operation for
     * it gets isread 0, so a later upload of that operation does not send the old value.
     */
    private void markNoticesUnread() {
        List<NoticeInfo> readedInfos = noticeStore.listRead();
        if (CommonUtils2.isAnyCollectionEmpty(readedInfos)) {
            return;
        }
        for (NoticeInfo noticeInfo : readedInfos) {
            try {
                Response<TData<String>> response = ApiClients.createInterceptedRequest(NoticeApi2.NOTICE_BASE_URL)
                        .create(NoticeApi2.class)
                        .setNoticeUnread(AccountManager.getInstance().getAccount().getPuid(), noticeInfo.getIdCode())
                        .execute();
                if (!(response.isSuccessful() && response.body() != null)) {
                    continue;
                }
                if (response.body().getResult() != 1) {
                    continue;
                }
                if (noticeStore.existsNotice(noticeInfo)) {
                    noticeInfo.setIsread(0);
                    noticeInfo.setReadStatus(0);
                    noticeStore.updateNotice(noticeInfo);

                    NoticeOperInfo operInfo = noticeOpStore.getOperInfo(noticeInfo.getId() + "");
                    if (operInfo != null) {
                        operInfo.setIsread(0);
                        noticeOpStore.saveOper(operInfo);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resets only the notice and folder cursors; the tag times stay as stored.
     */
    private void clearSyncTimesIfEmpty() {
        if (noticeStore.countAll() == 0) {
            SharedPrefs.put(context, NOTICE_TIME_KEY_PREFIX + AccountManager.getInstance().getAccount().getPuid(), 0L);
            SharedPrefs.put(context, NOTICE_FOLDER_TIME_KEY_PREFIX + AccountManager.getInstance().getAccount().getPuid(), 0L);
        }
    }

    /**
     * 获取通知列表的最后更新时间
     */
    public long getNoticeLastUpdateTime() {
        return (Long) SharedPrefs.get(context, NOTICE_TIME_KEY_PREFIX + AccountManager.getInstance().getAccount().getPuid(), 0L);
    }

    /**
     * 检测数据改变情况，有变化时开始同步
     */
    public void checkDataChangeStatus() {
        // Sends both stored cursors so the server can report whether notices or folders changed
        // since them.
        final HashMap<String, String> params = new HashMap<>();
        params.put("puid", AccountManager.getInstance().getAccount().getPuid());
        params.put("noticeLastTime", "" + getNoticeLastUpdateTime());
        params.put("folderLastTime", "" + getFolderLastUpdateTime());
        params.put("productId", "" + AppInfo2.PRODUCT_ID);

        ApiClients.createInterceptedRequest(NoticeApi2.NOTICE_BASE_URL)
                .create(NoticeApi2.class)
                .getDataChangeStatus(params)
                .observeForever(new Observer<Resource2<TData<SyncDataInfo>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<SyncDataInfo>> resource) {
                        if(resource.isSuccess()) {
                            TData<SyncDataInfo> data = resource.data;
                            if(data == null || data.getResult() != 1) {
                                return;
                            }
                            SyncDataInfo syncDataInfo = data.getData();
                            if(syncDataInfo == null) {
                                return;
                            }
                            // The statuses are passed to startSync as strings, so only a side
                            // whose status is exactly 1 is pulled; for example, noticeStatus 1
                            // with folderStatus 0 pulls notices only, while every queued upload
                            // still runs.
                            int noticeStatus = syncDataInfo.getNoticeStatus();
                            int folderStatus = syncDataInfo.getFolderStatus();
                            if (noticeStatus == 1 || folderStatus == 1) {
                                startSync("0", "" + noticeStatus, "" + folderStatus);
                            }
                        }
                    }
                });
    }

    /**
     * 数据格式化
     */

    //通知操作接口参数
    private HashMap<String, String> buildNoticeOpParams(NoticeOperInfo noticeOperInfo) {
        // sendTag is always sent. Status 2 adds only delete=1 and noticeId; any other status sends
        // the notice's full state: noticeId, sid, top, isread and folderId.
        HashMap<String, String> params = new HashMap<>();
        params.put("puid", AccountManager.getInstance().getAccount().getPuid());
        //公开或者私有通知
        params.put("sendTag", "" + noticeOperInfo.getSendTag());
        if (noticeOperInfo.getStatus() == 2) {
            params.put("delete", "1");
            params.put("noticeId", "" + noticeOperInfo.getId());
        } else {
            params.put("noticeId", "" + noticeOperInfo.getId());
            params.put("sid", "" + noticeOperInfo.getIdCode());
            //上传置顶
            params.put("top", "" + noticeOperInfo.getTop());
            //上传已读
            params.put("isread", "" + noticeOperInfo.getIsread());
            //上传移动
            params.put("folderId", "" + noticeOperInfo.getFolderId());
        }
        return params;
    }

    //通知文件夹操作接口参数
    private HashMap<String, String> buildFolderOpParams(NoticeFolderOperInfo folderOperInfo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("puid", AccountManager.getInstance().getAccount().getPuid());

        // Status 2 uploads only a delete for the folder id; any other status sends pid, name, top
        // and order as the folder's current state.
        if (folderOperInfo.getStatus() == 2) {
            //上传删除
            params.put("delete", "1");

            //上传文件夹ID
            params.put("folderId", "" + folderOperInfo.getId());
        } else {
            //上传文件夹ID
            params.put("folderId", "" + folderOperInfo.getId());
            //上传pid
            params.put("pid", "" + folderOperInfo.getPid());
            //上传名称
            params.put("folderName", "" + folderOperInfo.getFolderName());
            //上传置顶
            params.put("top", "" + folderOperInfo.getTop());
            //上传排序
            params.put("order", "" + folderOperInfo.getOrder());
        }

        return params;
    }

    //通知点赞操作接口参数
    private HashMap<String, String> buildPraiseParams(NoticePraiseOperInfo praiseOperInfo) {
        HashMap<String, String> params = new HashMap<>();
        //type（0:公告点赞，1:公告评论点赞）
        params.put("puid", AccountManager.getInstance().getAccount().getPuid());
        params.put("type", "" + praiseOperInfo.getType());
        // Any type other than 0 goes to the reply branch, so relationId then carries the reply id.
        if (praiseOperInfo.getType() == 0) {
            //公告点赞，relationId为公告ID
            params.put("relationId", "" + praiseOperInfo.getNoticeId());
        } else {
            //评论点赞，relationId为评论ID
            params.put("relationId", "" + praiseOperInfo.getReplyId());
        }
        params.put("isPraise", "" + praiseOperInfo.getIsPraise());

        return params;
    }

    /**
     * Both kinds send puid and lastTime; notices also send maxW 1000, and folders send
     * filterFolder 0. tagTime is added only after a positive tag time has been stored for that
     * kind, so the very first pull omits it.
     */
    private HashMap<String, String> buildPullParams(long updateTime, boolean request4Folder) {
        HashMap<String, String> params = new HashMap<>();

        if (request4Folder) {
            params.put("puid", AccountManager.getInstance().getAccount().getPuid());
            params.put("lastTime", "" + updateTime);
            params.put("filterFolder", "0");
            long tagTime = (Long) SharedPrefs.get(context, NOTICE_FOLDER_TAG_TIME_KEY_PREFIX + AccountManager.getInstance().getAccount().getPuid(), 0L);
            if (tagTime > 0) {
                params.put("tagTime", "" + tagTime);
            }
        } else {
            params.put("puid", AccountManager.getInstance().getAccount().getPuid());
            params.put("maxW", "1000");
            params.put("lastTime", "" + updateTime);
            long tagTime = (Long) SharedPrefs.get(context, NOTICE_TAG_TIME_KEY_PREFIX + AccountManager.getInstance().getAccount().getPuid(), 0L);
            if (tagTime > 0) {
                params.put("tagTime", "" + tagTime);
            }
        }
        return params;
    }

    /**
     * Captures the notice's id, id code, top, isread, folderId and sendTag in a queue entry
     * stamped with the current time; status 2 makes buildNoticeOpParams upload it as a delete.
     * Returns null for a null notice.
     */
    public NoticeOperInfo createNoticeOperInfo(NoticeInfo info, int status) {
        if (info == null) {
            return null;
        }
        NoticeOperInfo operInfo = new NoticeOperInfo();
        operInfo.setId(info.getId());
        operInfo.setStatus(status);
        operInfo.setInsert_time(System.currentTimeMillis());
        operInfo.setIdCode(info.getIdCode());
        operInfo.setTop(info.getTop());
        operInfo.setIsread(info.getIsread());
        operInfo.setFolderId(info.getFolderId());
        operInfo.setSendTag(info.getSendTag());
        return operInfo;
    }

    //action为2时表示删除文件夹
    public NoticeFolderOperInfo createFolderOperInfo(Folders folders, int action) {
        // Captures the folder's id, pid, name, top and order in a time-stamped queue entry; action
        // becomes the status that buildFolderOpParams and pullFolders check.
        if (folders == null) {
            return null;
        }
        NoticeFolderOperInfo info = new NoticeFolderOperInfo();
        info.setId(folders.getId());
        info.setStatus(action);
        info.setInsert_time(System.currentTimeMillis());
        info.setPid(folders.getPid());
        info.setFolderName(folders.getFolderName());
        info.setTop(folders.getTop());
        info.setOrder(folders.getOrder());
        return info;
    }


    /**
     * 获取通知文件夹中的时间
     */
    public long getFolderLastUpdateTime() {
        return (Long) SharedPrefs.get(context, NOTICE_FOLDER_TIME_KEY_PREFIX + AccountManager.getInstance().getAccount().getPuid(), 0L);
    }
}
