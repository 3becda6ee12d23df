/*
 * Brings the local note store in line with the server for the signed-in account, on a background
 * task started by syncNotes. syncNoteVersions reads the account's last sync time and pages through
 * the server's version list. diffNoteVersions deletes notes removed on the server and picks the
 * changed ones. pushNote uploads each locally pending note, and fetchNotesInBatches then downloads
 * the picked notes. Every step lowers the shared syncSuccess flag on failure, and the new sync
 * time is saved only if the flag is still true at the end. The image helpers record cache paths
 * for note images, upload unsent images, and decode or rotate local bitmaps.
 */
package app.note.sync;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteVersion;
import com.elnoren.mobile.note.TListData;
import com.elnoren.mobile.note.TNoteListData;
import com.elnoren.study.account.AccountManager;

import app.api.ApiUrls2;
import app.video.upload.UnreadCounter;
import app.video.upload.VideoUploader;
import app.video.upload.VoiceUploadManager;
import app.base2.Codes;
import app.attachment.parse.GsonHelper;
import app.cache2.NoteImageDao;
import app.note.store.NoteBookDao;
import app.note.store.NoteStore;
import app.note.event.NoteStatusEvent;
import app.note.event.NoteSyncedEvent;
import app.note.event.SyncStatusEvent;
import app.note.detail2.NoteEditorFragment2;
import app.media.BitmapUploader;
import app.media.ImageUtils;
import app.util2.SharedPrefs;
import app.common.storage.PathUtils;
import json.JsonParser;
import app.net.http2.StringUtils2;
import app.net.util.HttpHelper;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.util2.CommonUtils2;
import app.editor.html.CommonHtmlEditorManager;
import app.editor.html.NoteImageLogger;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance per process, from getInstance, holds the DAOs and the mutable sync state; the
 * fields below are shared by a running sync and its helpers, and syncNotes uses isSyncing so that
 * only one sync runs at a time.
 */
public class NoteSyncLoader2 {

    /**
     * The account's puid is appended to this key, so each account keeps its own timestamp and a
     * first sync for a new account starts from 0.
     */
    public static final String LAST_UPDATE_TIME_KEY = "note_last_update_time"; // 笔记上次同步时间SharedPrefs的key
    public static final String COMMIT_NOTE_TYPE = "type_commit_note";
    public static final int PAGE_SIZE = 10; // 同步批量加载的每页数量
    /**
     * Upper bound in pixels that decodeSampledBitmap divides the image's shorter side by to get
     * the sample size.
     */
    public static final int MAX_DECODE_SIZE = 1920;

    /**
     * Created lazily under the class lock in getInstance and never replaced afterwards.
     */
    public static NoteSyncLoader2 instance = null;

    public NoteStore noteDao; // 笔记DAO
    public NoteBookDao noteBookDao;
    public NoteImageDao imageStore; // 笔记图片DAO
    public Context context;

    /**
     * Sent to the server as the lower bound of the version query; it is replaced by the server's
     * value after the last page and written back to SharedPrefs only when the whole sync
     * succeeded.
     */
    public long lastUpdateTime;
    public boolean isSyncing = false; // 是否正在同步数据
    /**
     * Reset to true at the start of each syncNoteVersions run and only ever lowered during it;
     * checkSyncAllowed also reports it when there is no network, so that event carries the
     * previous run's outcome.
     */
    public boolean syncSuccess = true;
    /**
     * A Handler built without a Looper argument binds to the constructing thread's Looper, so
     * getInstance must first run on a thread that has one; voice and video uploads are posted here
     * instead of running on the sync thread.
     */
    public Handler mainHandler = new Handler();
    /**
     * Caps the full-resync recursion in syncNoteVersions at three extra passes; it is reset
     * whenever a sync starts or ends.
     */
    public int retryCount = 0;

    /**
     * The application context is stored, so the singleton never keeps an Activity alive.
     */
    public static synchronized NoteSyncLoader2 getInstance(Context context) {
        if (instance == null) {
            instance = new NoteSyncLoader2(context.getApplicationContext());
        }
        return instance;
    }

    public NoteSyncLoader2(Context context) {
        this.context = context;
        this.noteDao = NoteStore.getInstance(context);
        this.imageStore = NoteImageDao.getInstance(context);
        this.noteBookDao = NoteBookDao.getInstance(context);
    }

    /**
     * A second call while a sync is running returns at once without calling the callback. The flag
     * is checked and set together before the task is submitted.
     */
    public void syncNotes(final TaskCallback callback) {

        //检查是否正在同步
        synchronized (this) {
            if (isSyncing) {
                return;
            }
            isSyncing = true;
        }

        // checkSyncAllowed returns the string "true" or "false", and that string is what the
        // caller's callback receives.
        TaskExecutor.getInstance().submit(new BackgroundTask<String>() {
            @Override
            public String doInBackground() {
                // 检查同步是否被允许
                retryCount = 0;
                return checkSyncAllowed();
            }
        }).then(new TaskCallback<String>() {
            @Override
            public void onComplete(String result) {
                retryCount = 0;
                if (callback != null) {
                    callback.onComplete(result);
                }
                // The flag is cleared only after the callback returns, so a syncNotes call made
                // from inside the callback is dropped.
                isSyncing = false;
            }

            @Override
            public void onError(Throwable throwable) {
                retryCount = 0;
                if (callback != null) {
                    // Failures also arrive through onComplete, with the Throwable as the value, so
                    // callers must check the value's type.
                    callback.onComplete(throwable);
                }
                isSyncing = false;
            }
        });

    }

    /**
     * 检查是否允许同步笔记
     * 1、无网络不同步
     * 2、没有登录不同步
     */
    private String checkSyncAllowed() {
        // 没有网络不同步
        if (!CommonUtils2.isNetworkConnected(context)) {
            // Posted sticky so late subscribers still see it; the final false matches the case
            // where nothing was pushed or fetched.
            EventBus.getDefault().postSticky(new SyncStatusEvent(null,
                    System.currentTimeMillis(), syncSuccess, false));
            return "false";
        }

        // 没有登录不同步
        String uid = AccountManager.getInstance().getAccount().getUid();
        // A missing or guest uid stops the sync quietly, with no status event.
        if (TextUtils.isEmpty(uid) || "guest".equals(uid)) {
            return "false";
        }

        // 进行笔记同步
        if (!syncNoteVersions()) {
            return "false";
        }

        return "true";
    }

    /**
     * Checked again inside each long loop, so that a logout in the middle of a sync stops further
     * network work.
     */
    private boolean isLoggedIn() {
        String uid = AccountManager.getInstance().getAccount().getUid();
        return !TextUtils.isEmpty(uid) && !"guest".equals(uid);
    }

    /**
     * 同步笔记版本列表
     *
     */
    private boolean syncNoteVersions() {
        // Also reset when the method re-enters itself for a full resync, so the inner pass starts
        // clean.
        syncSuccess = true;
        // Read once before the version list is fetched, so diffNoteVersions can skip these notes
        // and not overwrite local edits with server copies.
        List<Note> waitSyncList = noteDao.listPendingUpload(); // 未同步到服务器的笔记列表
        // Used only to compare against the server's real count when the first page comes back
        // empty.
        int storedNoteCount = noteDao.countNotes();
        List<String> remoteNotes = new ArrayList<>(); // 最终需要更新的笔记集合

        int page = 0,
                pageCount = 1; // 笔记列表服务端分页信息，用于翻页
        boolean isGetVersionList = true; // 是否成功获取到远程版本列表，用于控制是否更新上次同步时间
        // Defaults to 0 when nothing is stored yet, which asks the server for every version.
        lastUpdateTime = (Long) SharedPrefs.get(context, LAST_UPDATE_TIME_KEY +
                AccountManager.getInstance().getAccount().getPuid(), 0L); // 笔记上次同步时间，请求服务器时获取本时间之后的列表
        // pageCount starts at 1 so the loop runs at least once, and each parsed page replaces it
        // with the server's value; page is incremented before the request, so pages are requested
        // from 1 with a page size of 500.
        while (page < pageCount) {
            // A logout ends paging and marks the listing incomplete, so the old timestamp is kept
            // for the next run.
            if (!isLoggedIn()) {
                isGetVersionList = false;
                break;
            }
            page++;

            // 获取远程版本列表
            String versionUrl = ApiUrls2.notesVersionUrl(context,
                    lastUpdateTime + "",
                    page + "", "500");
            NoteImageLogger.writeNoteImageLog(
                    "---NoteSyncLoader----getNoteVersionList=====url====" + versionUrl);
            final String versionResponse;
            try {
                versionResponse = HttpHelper.fetchString(versionUrl);
                if (!TextUtils.isEmpty(versionResponse)) {
                    JSONObject versionObject = new JSONObject(versionResponse);
                    NoteImageLogger.writeNoteImageLog(
                            "---NoteSyncLoader----getNoteVersionList=====response====" + versionResponse);
                    // A nonzero result means success; the data is parsed as
                    // TNoteListData<NoteVersion> through makeParameterizedType.
                    if (versionObject.optInt("result", 0) != 0) {
                        Type versionListType = makeParameterizedType(
                                TNoteListData.class, NoteVersion.class);
                        TNoteListData versionListData = JsonParser.getInstance().fromJson(
                                versionObject.optString("data"), versionListType);
                        if (versionListData != null) {
                            // 首页版本列表为空而数量与本地相差较大时，清除上次同步时间后重新同步
                            if ((versionListData.getList() == null ||
                                    versionListData.getList().isEmpty()) && page == 1
                                    && retryCount < 3) {
                                // The server's real count minus the stored notes, which already
                                // include the pending ones; for example 50 - 15 = 35, which exceeds
                                // 20 and triggers a full resync.
                                int currentCount = versionListData.getRealCount() - storedNoteCount;
                                // Removing the stored key makes the recursive call read 0 and list
                                // everything again; its result is returned at once, so pushing and
                                // fetching happen only inside that inner pass, which also reads
                                // the pending list anew.
                                if (currentCount > 20) {
                                    retryCount++;
                                    SharedPrefs.remove(context, LAST_UPDATE_TIME_KEY +
                                            AccountManager.getInstance().getAccount().getPuid());
                                    return syncNoteVersions();
                                }
                            }

                            List<NoteVersion> versionList = versionListData.getList();
                            if (versionList != null) {
                                // 比较本地和远程的版本信息，只保留需要更新的笔记在服务端的uuid
                                List<String> pendingCids = diffNoteVersions(versionList, waitSyncList);
                                if (!pendingCids.isEmpty()) {
                                    remoteNotes.addAll(pendingCids);
                                }
                            }
                            // The server's page count drives the loop; a value of 0 or 1 ends it
                            // after this page.
                            pageCount = versionListData.getPageCount();
                            // Only the last page's timestamp is adopted, so the next sync resumes
                            // after everything listed in this one.
                            if (page == pageCount) {
                                lastUpdateTime = versionListData.getLastUpdateTime();
                            }

                            // Skips the failure mark below; every other path out of the try, such
                            // as an empty response, a zero result, null data or an exception,
                            // falls through to it.
                            continue;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A failed page is not retried: the loop goes on with the last known pageCount, so
            // with pageCount 1 a failed first page ends the loop, while a failed page 2 of 3 still
            // leads to a request for page 3.
            isGetVersionList = false;
        }

        // An incomplete listing makes the whole run unsuccessful, so lastUpdateTime is not saved
        // and the next run asks again from the same point.
        if (!isGetVersionList) {
            syncSuccess = false;
        }

        // 推送本地未同步的笔记到服务器,如果同步过程中已登出则停止同步
        if (waitSyncList != null && !waitSyncList.isEmpty()) {
            // Pushing comes after the diff but before the fetch; a push failure lowers syncSuccess
            // inside pushNote, and the loop moves on to the next note.
            for (Note note : waitSyncList) {
                if (!isLoggedIn()) {
                    syncSuccess = false;
                    break;
                }

                pushNote(note);
            }
        }

        // 拉取最新的云笔记
        fetchNotesInBatches(remoteNotes);

        // 如果已成功远程更新本地笔记版本,则更新上次操作时间
        if (syncSuccess) {
            // Every per-note status in UnreadCounter is cleared only after a fully successful run.
            UnreadCounter.getInstance().clearAllUnread();

            NoteImageLogger.writeNoteImageLog(
                    "---NoteSyncLoader----getNoteVersionList=====lastUpdateTime====" + lastUpdateTime);
            SharedPrefs.put(context, LAST_UPDATE_TIME_KEY +
                    AccountManager.getInstance().getAccount().getPuid(), lastUpdateTime);

            // Notebooks whose canSync is 1 are set back to 0 and saved one by one, and the book
            // list is refreshed once if any were changed.
            List<NoteBook> waitUpdateList = noteBookDao.listByCanSync(1);
            if (waitUpdateList != null && !waitUpdateList.isEmpty()) {
                for (NoteBook noteBook : waitUpdateList) {
                    noteBook.setCanSync(0);
                    noteBookDao.updateBook(noteBook);
                }
                NoteManager.getInstance(context).refreshBooks();
            }
        }

        // The final flag is true when there were pending notes or fetch candidates, even if some
        // pushes were skipped or failed.
        if ((waitSyncList != null && !waitSyncList.isEmpty()) || !remoteNotes.isEmpty()) {
            EventBus.getDefault().postSticky(new SyncStatusEvent(null,
                    System.currentTimeMillis(), syncSuccess, true));
        } else {
            EventBus.getDefault().postSticky(new SyncStatusEvent(null,
                    System.currentTimeMillis(), syncSuccess, false));
        }

        // checkSyncAllowed turns this value into "true" or "false".
        return syncSuccess;
    }

    /**
     * 对比远程版本与本地版本
     *
     * @param versionList  远程版本列表
     * @param waitSyncList 未同步到服务器的笔记列表
     * @return 需要更新的笔记在服务端的ID
     */
    private List<String> diffNoteVersions(List<NoteVersion> versionList, List<Note> waitSyncList) {
        // Besides returning the cids to fetch, this method removes skipped, deleted and up-to-date
        // entries from versionList and deletes local notes that the server reports as deleted.
        List<String> fetchList = new ArrayList<>();

        // 遍历远程笔记版本，跳过本地待上传的笔记，删除远程已删除的笔记
        for (int i = 0; i < versionList.size(); i++) {
            NoteVersion remoteVersion = versionList.get(i);
            boolean skip = false;
            // 本地是否有未提交的笔记修改，跳过这些笔记
            for (Note localNote : waitSyncList) {
                // Remote versions of notes with unsent local edits are dropped, so the later fetch
                // cannot overwrite those edits.
                if (TextUtils.equals(remoteVersion.getNoteCid(),
                        localNote.getCid())) {
                    skip = true;
                    versionList.remove(remoteVersion);
                    i--;
                    break;
                }
            }
            if (!skip) {
                // A deleted flag of 1 removes the local copy if there is one, and the cid is not
                // fetched.
                if (remoteVersion.getDeleted() == 1) {
                    versionList.remove(remoteVersion);
                    i--;

                    Note note = noteDao.getNote(remoteVersion.getNoteCid());
                    if (note != null) {
                        noteDao.deleteNote(note);
                    }
                } else {
                    fetchList.add(remoteVersion.getNoteCid());
                }
            }
        }

        // If none of the candidates exist locally, every one of them is new and is fetched as is.
        List<Note> waitSyncNoteList = noteDao.listByIds(fetchList);
        if (waitSyncNoteList.isEmpty()) {
            return fetchList;
        }

        // 过滤掉本地已是最新版的笔记
        for (int i = 0; i < versionList.size(); i++) {
            NoteVersion version = versionList.get(i);
            for (Note note : waitSyncNoteList) {
                if (TextUtils.equals(version.getNoteCid(), note.getCid())) {
                    // The note stays in the fetch list only if the server's version is newer:
                    // remote 5 against local 5 is dropped, remote 6 against local 5 is kept.
                    if (version.getVersion() <= note.getVersion()) {
                        versionList.remove(version);
                        // Removes the first equal cid string from fetchList.
                        fetchList.remove(version.getNoteCid());
                        i--;
                    }
                    // Only the first local note with a matching cid is compared.
                    break;
                }
            }
        }

        return fetchList;
    }

    /**
     * 按批次拉取笔记
     *
     * @param fetchList 需要拉取的笔记UUID列表
     */
    private void fetchNotesInBatches(List<String> fetchList) {
        NoteImageLogger.writeNoteImageLog("---NoteSyncLoader----getNoteList====");
        if (fetchList == null || fetchList.isEmpty()) {
            return;
        }

        List<String> noteCidList = new ArrayList<>(); // 集合中每条字符串包含PAGE_SIZE条笔记的服务端ID
        int size = fetchList.size();
        // Ceiling division, so 23 cids give 23 / 10 + 1 = 3 batches.
        int pages = size % PAGE_SIZE == 0 ? size / PAGE_SIZE : size / PAGE_SIZE + 1;
        for (int i = 0; i < pages; i++) {
            // 将服务端PAGE_SIZE条笔记ID拼接成字符串
            StringBuilder pageData = new StringBuilder();
            // The last batch is clamped to the list size: for i = 2, 30 > 23 gives 23, so j runs
            // from 20 to 22.
            int lastPosition = (i + 1) * PAGE_SIZE > size ? size : (i + 1) * PAGE_SIZE;
            for (int j = i * PAGE_SIZE; j < lastPosition; j++) {
                pageData.append(fetchList.get(j));
                // Every cid is followed by a comma, the last one included, giving the "cid1,cid2,"
                // form that fetchNotesByCids expects.
                pageData.append(",");
            }
            if (pageData.length() > 0) {
                noteCidList.add(pageData.toString());
            }
        }

        // 根据服务端ID批量拉取笔记
        for (String pageData : noteCidList) {
            // A logout between batches stops the remaining batches and marks the run as failed.
            if (!isLoggedIn()) {
                syncSuccess = false;
                return;
            }

            // Each batch reports failure only by lowering syncSuccess, so the remaining batches
            // are still requested.
            fetchNotesByCids(pageData);
        }
    }

    /**
     * 批量保存笔记
     *
     */
    private boolean saveNotes(List<Note> notes) {
        // A null or empty batch counts as success, so an empty server page does not fail the sync.
        if (notes == null || notes.isEmpty()) {
            return true;
        }

        // The whole batch is saved in one transaction, and its boolean result becomes the batch's
        // success flag.
        return noteDao.saveNotesInTransaction(notes);
    }

    /**
     * 根据云笔记uuid串从服务器拉取云笔记并保存到本地
     *
     * @param noteCids 云笔记uuid,结构为noteCid1,noteCid2,noteCid3,note_cid4,
     */
    private void fetchNotesByCids(String noteCids) {
        // The URL arguments are fixed; the actual selection is the comma-joined cid string, sent
        // through postForm under the key noteCids.
        String url = ApiUrls2.getNoteList2(context, "", "", 1, 10,
                1000);
        boolean isGetSuccess = true;
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("noteCids", noteCids);
            String remoteResult = HttpHelper.postForm(url, headers);
            NoteImageLogger.writeNoteImageLog("---NoteSyncLoader----getNoteFromServer=====" + remoteResult);
            if (TextUtils.isEmpty(remoteResult)) {
                syncSuccess = false;
                return;
            }
            JSONObject json = new JSONObject(remoteResult);
            int result = json.optInt("result", 0);
            // A zero or missing result fails the batch without saving anything.
            if (result == 0) {
                syncSuccess = false;
                return;
            } else {
                // The data is parsed as TListData<Note> with a type built by
                // makeParameterizedType.
                Type type = makeParameterizedType(TListData.class, Note.class);
                TListData<Note> data =
                        GsonHelper.getGson().fromJson(json.optString("data"), type);
                if (data == null) {
                    syncSuccess = false;
                    return;
                }

                isGetSuccess = saveNotes(data.getList());
            }
        } catch (Exception e) {
            isGetSuccess = false;
            e.printStackTrace();
        }

        // Exceptions from parsing or saving also end here and lower syncSuccess.
        if (!isGetSuccess) {
            syncSuccess = false;
        }
    }

    /**
     * 推送本地新笔记或已修改笔记到服务器
     *
     */
    private void pushNote(Note note) {
        if (note == null) {
            return;
        }

        // 编辑状态为5的笔记不同步到服务端
        if (note.getEditStatus() == 5) {
            return;
        }

        // Edit status 0 has nothing to push; only the note's UnreadCounter entry is cleared.
        if (note.getEditStatus() == 0) {
            UnreadCounter.getInstance().clearUnreadCount(note.getCid());
            return;
        }

        //判断是不是自己正在编辑的笔记
        String noteCid = note.getCid();
        // The note open in the editor is skipped and stays pending for a later run.
        if (TextUtils.equals(noteCid, NoteEditorFragment2.currentNoteId)) {
            return;
        }

        if (AccountManager.getInstance().isGuestMode()) {
            return;
        }
        // A cid that is not 36 characters long, the length of a UUID string, is replaced: the note
        // is deleted before its cid changes, then stored again under a new random UUID, so later
        // runs skip this branch; a relation id alone only clears the field and saves the note.
        if (!TextUtils.isEmpty(note.getRelationId()) || noteCid.length() != 36) {
            note.setRelationId("");
            if (noteCid.length() != 36) {
                // cid不是36位时，在提交服务器之前更换为uuid
                noteDao.deleteNote(note);
                note.setCid(UUID.randomUUID().toString());
            }
            noteDao.upsertNote(note);
        }

        boolean uploadImageSuccess = false;
        noteCid = note.getCid();
        // Only notes with a nonzero UnreadCounter entry are pushed; a value of 0 ends the push
        // here.
        int currentStatus = UnreadCounter.getInstance().getUnreadCount(noteCid);
        NoteImageLogger.writeNoteImageLog("---NoteSyncLoader----currentStatus=====" + currentStatus);
        if (currentStatus == 0) {
            return;
        }

        NoteImageLogger.writeNoteImageLog("---NoteSyncLoader----noteCid=====" + noteCid +
                "---------note.getEditStatus()===" + note.getEditStatus());
        // The entry is set to 0 and announced before any upload, and every later exit replaces it:
        // 2 on failure, 3 while attachments upload, or cleared after success.
        UnreadCounter.getInstance().setUnreadCount(noteCid, 0);
        EventBus.getDefault().post(new NoteStatusEvent(noteCid, 0));

        // Notes with edit status 4 keep their editor content unconverted; otherwise the HTML is
        // converted in place, and an empty conversion result sets status 2 and returns without
        // lowering syncSuccess.
        if (note.getEditorData() != null && note.getEditStatus() != 4) {
            if (!TextUtils.isEmpty(note.getEditorData().getContent())) {
                String serverText = CommonHtmlEditorManager.getInstance(context)
                        .convertToServerDataNew(note.getEditorData().getContent());
                if (TextUtils.isEmpty(serverText)) {
                    NoteImageLogger.writeNoteImageLog("---NoteSyncLoader----note=====null");
                    UnreadCounter.getInstance().setUnreadCount(noteCid, 2);
                    UnreadCounter.getInstance().setCurrentChatId("");
                    EventBus.getDefault().
                            post(new NoteStatusEvent(noteCid, 2));
                    return;
                }
                note.getEditorData().setContent(serverText);
            }
        }

        boolean hasVoiceUpdate = false;
        List<Attachment> attachments = note.getAttachment();
        if (attachments != null && !attachments.isEmpty()) {
            for (Attachment attachment : attachments) {
                // For type 26, a voice with no objectId2 but a local path is queued for upload;
                // any other voice with a non-2 status has its local path cleared, and the note is
                // still pushed.
                if (attachment.getAttachmentType() == 26) {
                    // Status 2 means the attachment is already done. A type 26 attachment with no
                    // voice object is skipped as well.
                    if (attachment.getAtt_voice() == null || attachment.getAtt_voice().getStatus() == 2) {
                        continue;
                    }
                    if (TextUtils.isEmpty(attachment.getAtt_voice().getObjectId2())
                            && !TextUtils.isEmpty(attachment.getAtt_voice().getLocal_Path())) {
                        final UploadAttachment uploadAttachment = new UploadAttachment();
                        uploadAttachment.setAttachment(attachment);
                        uploadAttachment.setIsUploaded(0);
                        uploadAttachment.setId(note.getCid());
                        uploadAttachment.setFrom(Codes.FROM_NOTE);
                        uploadAttachment.setAttachmentType(26);

                        // Posted to mainHandler, so the enqueue runs on the Handler's thread
                        // rather than on the sync thread.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                VoiceUploadManager.getInstance(context).enqueueUpload(uploadAttachment);
                            }
                        });
                        hasVoiceUpdate = true;
                    } else {
                        attachment.getAtt_voice().setLocal_Path(null);
                    }
                }
                // Type 29 follows the same rules for video, using the file path instead of the
                // local path.
                if (attachment.getAttachmentType() == 29) {
                    if (attachment.getAtt_video() == null || attachment.getAtt_video().getStatus() == 2) {
                        continue;
                    }
                    if (TextUtils.isEmpty(attachment.getAtt_video().getObjectId2())
                            && !TextUtils.isEmpty(attachment.getAtt_video().getFile_path())) {
                        final UploadAttachment uploadAttachment = new UploadAttachment();
                        uploadAttachment.setAttachment(attachment);
                        uploadAttachment.setIsUploaded(0);
                        uploadAttachment.setId(note.getCid());
                        uploadAttachment.setFrom(Codes.FROM_NOTE);
                        uploadAttachment.setAttachmentType(29);

                        mainHandler.post(new Runnable() {
                            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                            @Override
                            public void run() {
                                VideoUploader.getInstance(context).enqueueVideo(uploadAttachment);
                            }
                        });

                        hasVoiceUpdate = true;
                    } else {
                        attachment.getAtt_video().setFile_path(null);
                    }
                }
            }
        }

        // The status is set to 3 and syncSuccess is lowered, so the timestamp is not saved and the
        // note is pushed again on a later sync.
        if (hasVoiceUpdate) {
            // 有附件需要上传时，标记为待上传附件状态，本次不同步该笔记
            UnreadCounter.getInstance().setUnreadCount(noteCid,
                    3);
            UnreadCounter.getInstance().setCurrentChatId("");
            syncSuccess = false;
            return;
        }

        // 上传图片
        if (note.getEditorData() != null) {
            note.setPicture_uploaded(1);
        } else {
            uploadImageSuccess = uploadNoteImages(note);
            NoteImageLogger.writeNoteImageLog("---NoteSyncLoader----uploadImageSuccess=====" + uploadImageSuccess);
            note.setPicture_uploaded(uploadImageSuccess ? 1 : 0);
        }

        String uid = AccountManager.getInstance().getAccount().getPuid();
        String notebookCid = note.getNotebookCid();
        String title = note.getTitle();
        String content = note.getContent();
        // The content is parsed for images again here; entries still lacking a URL are left out of
        // files_url below.
        ContentItems contentItems = new ContentItems(context);
        contentItems.setContentText(note.getContent());
        List<NoteImage> noteImages = contentItems.getNoteImages();
        String urlUploadNote = ApiUrls2.uploadNoteUrl(noteCid);
        Map<String, String> params = new HashMap<>();

        // 数据库中的笔记编辑状态为4时，沿用其笔记本、置顶和排序
        Note dbnote = NoteStore.getInstance(context).getNote(note.getCid());
        if (dbnote != null && dbnote.getEditStatus() == 4) {
            note.setNotebookCid(dbnote.getNotebookCid());
            notebookCid = note.getNotebookCid();
            note.setTop(dbnote.getTop());
            note.setSort(dbnote.getSort());
        }

        // Empty fields are sent as "" (or "0" for the notebook) rather than left out of the form.
        if (!StringUtils2.isEmpty(uid)) {
            params.put("puid", uid);
        }
        params.put("version", note.getVersion() + "");
        if (!StringUtils2.isEmpty(notebookCid)) {
            params.put("notebookCid", notebookCid);
        } else {
            params.put("notebookCid", "0");
        }
        if (!StringUtils2.isEmpty(title)) {
            params.put("title", title);
        } else {
            params.put("title", "");
        }
        if (!StringUtils2.isEmpty(content)) {
            params.put("content", content);
        } else {
            params.put("content", "");
        }

        EditorData editorData = note.getEditorData();
        if (editorData != null) {
            if (!TextUtils.isEmpty(editorData.getDescribe())) {
                params.put("describes", editorData.getDescribe());
            } else {
                params.put("describes", "");
            }
            if (!TextUtils.isEmpty(editorData.getContent())) {
                NoteImageLogger.writeNoteImageLog("---NoteSyncLoader----editorData.getContent()=====" +
                        editorData.getContent());
                params.put("rtf_content", editorData.getContent());
            } else {
                params.put("rtf_content", "");
            }
        }

        if (note.getAttachments() != null) {
            params.put("attachment", note.getAttachments());
        } else {
            params.put("attachment", "");
        }
        params.put("top", note.getTop() + "");
        params.put("category", note.getCategory() + "");
        params.put("sort", note.getSort() + "");
        params.put("isRtf", note.getIsRtf() + "");
        // Edit status 4 always sends action 2, whatever the note's own action is.
        if (note.getEditStatus() == 4) {
            params.put("action", "2");
        } else {
            params.put("action", note.getAction() + "");
        }
        params.put("resourcesType", note.getResourcesType() + "");
        params.put("resourcesId", note.getResourcesId());
        params.put("extension", note.getExtension());
        if (!StringUtils2.isEmpty(note.getTag())) {
            params.put("tag", note.getTag());
        } else {
            params.put("tag", "");
        }
        // Only edit status 2 sends delete=1.
        params.put("delete", note.getEditStatus() == 2 ? "1" : "0");
        //上传笔记的结果
        int uploadResult = 2;
        boolean success = false;
        try {
            /* 校验图片是否都已上传到服务器 */
            List<TopicImage> waitUploadImages = new ArrayList<>();
            if (noteImages != null && noteImages.size() > 0) {
                JSONObject imagesUrl = new JSONObject();
                for (NoteImage image : noteImages) {
                    if (TextUtils.isEmpty(image.getImgUrl())) {
                        waitUploadImages.add(image);
                        continue;
                    }
                    imagesUrl.put(image.getCode(), image.getImgUrl()); // 部分图片上传失败则将已上传成功的图片URL发送到服务器，本地不上传
                }
                params.put("files_url", imagesUrl.toString());
            } else {
                params.put("files_url", "");
            }

            String serverResponse = HttpHelper.postForm(urlUploadNote, params);
            NoteImageLogger.writeNoteImageLog("---NoteSyncLoader----serverResponse=====" + serverResponse);
            // An empty response marks the note as failed with status 2 and returns before the
            // common status update at the end.
            if (TextUtils.isEmpty(serverResponse)) {
                syncSuccess = false;
                UnreadCounter.getInstance().setUnreadCount(noteCid, 2);
                UnreadCounter.getInstance().setCurrentChatId("");
                EventBus.getDefault().
                        post(new NoteStatusEvent(note.getCid(), 2));
                return;
            }

            JSONObject response = new JSONObject(serverResponse);
            int result = response.optInt("result", 0);
            // Only result 1 counts as success; any other value leaves uploadResult at 2.
            if (result == 1) {
                success = true;
                uploadResult = 1;
                JSONObject data = response.optJSONObject("data");
                String action = data.optString("action");
                // With no action, the note keeps its local content, takes the server's version and
                // updateTime, clears action and isNormalSave, records cache paths for the returned
                // imgs, and is saved.
                if (TextUtils.isEmpty(action)) {
                    int version = data.optInt("version");
                    long updateTime = data.optLong("updateTime");
                    note.setVersion(version);
                    note.setUpdateTime(updateTime);
                    note.setAction(0);
                    note.setIsNormalSave(0);

                    saveImageArray(data.optJSONArray("imgs"));
                    noteDao.saveNoteDirect(note); // 保存已上传到服务器的笔记
                } else if ("update".equals(action)) {
                    String noteData = data.optString("note");
                    Note newNote = GsonHelper.getGson().fromJson(noteData, Note.class);
                    if (newNote != null && !TextUtils.isEmpty(newNote.getCid())) {
                        newNote.setPicture_uploaded(note.getPicture_uploaded());
                        saveNoteLocally(newNote);
                    }
                } else if ("delete".equals(action)) {
                    noteDao.deleteNote(note);
                } else if ("check".equals(action)) {
                    String noteBookCid = note.getNotebookCid();
                    if (!noteBookDao.exist(noteBookCid)) {
                        noteDao.deleteNote(note);
                    }
                }

                // Posted sticky for every result-1 response, whatever the action was.
                NoteSyncedEvent event = new NoteSyncedEvent();
                event.setNoteCid(note.getCid());
                EventBus.getDefault().postSticky(event);
            } else {
                success = false;
            }
        } catch (Exception e) {
            success = false;
            uploadResult = 2;
            e.printStackTrace();
        }

        // uploadResult is 1 only when result is 1 and the steps after it did not throw.
        if (uploadResult == 1) {
            // 上传成功，清除该笔记的同步状态
            UnreadCounter.getInstance().clearUnreadCount(note.getCid());
        } else {
            UnreadCounter.getInstance().setUnreadCount(noteCid, 2);
            UnreadCounter.getInstance().setCurrentChatId("");
        }
        // The status event is posted on every path that reaches here, with 1 or 2.
        EventBus.getDefault().post(new NoteStatusEvent(note.getCid(), uploadResult));

        // 同步失败时标记本次同步失败
        if (!success) {
            syncSuccess = false;
        }
    }

    // 笔记图片下载
    public void cacheNoteImages(Note note) {
        // Each image of the note goes through cacheImage, and the returned values are ignored
        // here.
        if (null == note) {
            return;
        }
        List<NoteImage> imageList = note.getImgs();
        if (null != imageList) {
            for (NoteImage image : imageList) {
                cacheImage(image);
            }
        }
    }

    /**
     * Returns the image only when it still needs downloading: a stored record whose file exists
     * returns null; otherwise a cache path derived from the URL is assigned, saved, and returned
     * if no file is there yet. A null image or an empty code returns null.
     */
    private NoteImage cacheImage(NoteImage image) {
        if (image != null && !TextUtils.isEmpty(image.getCode())) {
            NoteImage temp = imageStore.findById(image.getCode());
            if (temp != null) {
                // When the URL has changed, the new record keeps the old local path; when it is
                // the same, the stored record is used as is.
                if (!TextUtils.equals(image.getImgUrl(), temp.getImgUrl())) {
                    image.setLocalPath(temp.getLocalPath());
                    imageStore.save(image);
                } else {
                    image = temp;
                }

                // The stored record's path decides whether the file is already on disk, even if
                // the URL has changed.
                String tempPath = temp.getLocalPath();
                if (!TextUtils.isEmpty(tempPath) && new File(tempPath).isFile()) {
                    return null;
                }
            }

            String path = PathUtils.getCachePath(image.getImgUrl());
            image.setLocalPath(path);
            File imageFile = new File(path);
            imageStore.save(image);
            if (!imageFile.isFile()) {
                return image;
            }
        }

        return null;
    }

    private void saveImageArray(JSONArray array) {
        if (array == null || array.length() == 0) {
            return;
        }

        List<NoteImage> noteImageList = new ArrayList<>();
        // Each element is parsed into a NoteImage and passed through cacheImage, which saves its
        // local cache path in the image store.
        for (int i = 0; i < array.length(); i++) {
            JSONObject images = array.optJSONObject(i);
            NoteImage image = JsonParser.getInstance().fromJson(images.toString(), NoteImage.class);
            NoteImage cacheImage = cacheImage(image);
            if (cacheImage != null) {
                noteImageList.add(cacheImage);
            }
        }
    }

    // 保存笔记以及相关图片至本地
    private void saveNoteLocally(Note remoteNote) {
        if (remoteNote == null) {
            return;
        }

        // The note is saved first, then its images get cache paths recorded by cacheNoteImages.
        noteDao.saveNoteDirect(remoteNote);
        cacheNoteImages(remoteNote);
    }

    /**
     * Returns true only if every image that was attempted uploaded; images that already have a
     * URL, or that have no local path, are skipped without failing, while a missing file counts as
     * a failure.
     */
    private boolean uploadNoteImages(Note note) {
        ContentItems contentItems = new ContentItems(context);
        contentItems.setContentText(note.getContent());
        List<NoteImage> imageList = contentItems.getNoteImages();
        if (imageList.isEmpty()) {
            return true;
        }

        // 获取待上传图片列表
        List<NoteImage> uploadList = new ArrayList<>();
        if (imageList != null && imageList.size() > 0) {
            for (NoteImage image : imageList) {
                if (TextUtils.isEmpty(image.getImgUrl())) {
                    uploadList.add(image); // 添加尚未上传的图片
                }
            }
        }
        if (uploadList.isEmpty()) {
            return true;
        }

        boolean uploadSuccess = true;
        // Each image is taken from the front and removed before any continue, so every image is
        // handled once and the loop always ends.
        while (uploadList.size() > 0) {
            NoteImage image = uploadList.get(0);
            uploadList.remove(0);
            if (TextUtils.isEmpty(image.getLocalPath())) {
                continue;
            }

            NoteImageLogger.writeNoteImageLog("---NoteSyncLoader----uploadNoteImage---------uploadNoteImage=====" +
                    image.getLocalPath());
            try {
                boolean uploadSuccessfully = false;
                File imageFile = new File(image.getLocalPath());
                if (imageFile.exists()) {
                    // 非原图且较大的图片先压缩
                    if (!image.isUploadOriginal() && imageFile.length() > 200 * 1024) {
                        String path = ImageUtils.compressToJpgFile(image.getLocalPath());
                        if (TextUtils.isEmpty(path)) {
                            uploadSuccess = false;
                            continue;
                        }

                        File newFile = new File(path);
                        if (!newFile.exists()) {
                            NoteImageLogger.writeNoteImageLog("---NoteSyncLoader----uploadNoteImage---------!file.exists()=====");
                            uploadSuccess = false;
                            continue;
                        }
                        image.setLocalPath(path);
                    }
                    // 上传图片到服务器
                    uploadSuccessfully = !TextUtils.isEmpty(BitmapUploader.uploadEditorImage(context, image, null));
                }

                if (!uploadSuccessfully) {
                    uploadSuccess = false;
                }
            } catch (Exception e) {
                uploadSuccess = false;
                e.printStackTrace();
            }
        }
        return uploadSuccess;
    }

    /**
     * Two decodes: the first reads only the bounds, the second decodes with a sample size taken
     * from the shorter side. For 8000x6000, 6000 / 1920 = 3 in integer division, and BitmapFactory
     * rounds that down to a power of two, so it decodes at 4000x3000. An unreadable file gives
     * bounds of -1, keeps the scale at 1, and the second decode returns null.
     */
    public Bitmap decodeSampledBitmap(String localPath) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(localPath, options);
        int maxDecodeSize = MAX_DECODE_SIZE;
        int width = options.outWidth;
        int height = options.outHeight;
        int scale;
        if (height < width) {
            scale = height > maxDecodeSize ? height / maxDecodeSize : 1;
        } else {
            scale = width > maxDecodeSize ? width / maxDecodeSize : 1;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return BitmapFactory.decodeFile(localPath, options);
    }

    /**
     * Maps the EXIF orientation to clockwise degrees 90, 180 or 270; the flip orientations, a
     * missing tag, a missing file or an IOException all give 0.
     */
    public static int readImageRotation(String path) {
        int degree = 0;
        try {
            File f = new File(path);
            if (!f.isFile() || !f.exists()) {
                return degree;
            }
            ExifInterface exifInterface = new ExifInterface(path);
            int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Builds a minimal ParameterizedType with a null owner, enough for the JSON parsers to read
     * generic wrappers such as TListData<Note> and TNoteListData<NoteVersion>.
     */
    public static ParameterizedType makeParameterizedType(final Class rawType, final
    Type... typeArguments) {
        return new ParameterizedType() {

            @Override
            public Type[] getActualTypeArguments() {
                return typeArguments;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }

            @Override
            public Type getRawType() {
                return rawType;
            }
        };
    }
}
