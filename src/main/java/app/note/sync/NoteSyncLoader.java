/*
 * Estimates how many notes differ between this device and the server, so callers can decide
 * whether a sync is needed. checkNoteSync queues callbacks under the instance monitor and starts a
 * background fetch only when none is running. When the fetch finishes, every queued callback
 * receives the count or the error, and then the queue is cleared. The count starts with the
 * locally pending notes, then adds, page by page, the server versions that countNewVersions finds
 * newer than the local copy. If the first page's total differs from the local note count by more
 * than 99, the method returns 100 at once.
 */
package app.note.sync;

import android.content.Context;
import android.text.TextUtils;

import app.api.ApiUrls2;
import app.editor.html.NoteImageLogger;
import app.util2.SharedPrefs;
import app.net.util.HttpHelper;
import app.note.store.NoteStore;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteVersion;
import com.elnoren.mobile.note.TNoteListData;
import com.elnoren.study.account.AccountManager;

import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;

import json.JsonParser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NoteSyncLoader {

    private Context context;
    private NoteStore noteDb;

    /**
     * Guarded by the instance monitor; set by checkNoteSync and cleared in the task's completion
     * or error handler.
     */
    private boolean loading = false;
    private List<TaskCallback<Integer>> callbacks = new ArrayList<>();

    private static NoteSyncLoader instance;

    /**
     * The current account's puid is appended to this key, so each account keeps its own start
     * time.
     */
    public static final String NOTE_LAST_UPDATE_TIME_KEY = "note_last_update_time";

    private NoteSyncLoader(Context context) {
        this.context = context;
        this.noteDb = NoteStore.getInstance(context);
    }

    public static synchronized NoteSyncLoader getInstance(Context context) {
        if (instance == null) {
            instance = new NoteSyncLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * A callback already in the list, checked with contains, is not added again, so it is notified
     * only once per run. A null callback can be queued but is skipped during delivery.
     */
    public synchronized void checkNoteSync(TaskCallback<Integer> callback) {
        NoteImageLogger.writeNoteImageLog("---HasNoteSyncLoader----check---");
        if (!callbacks.contains(callback)){
            callbacks.add(callback);
        }
        if (loading){
            NoteImageLogger.writeNoteImageLog("---HasNoteSyncLoader----check---isLoading===="+loading);
            return;
        }

        // The flag is set before the task is submitted, so calls made before the task starts
        // only queue.
        loading = true;
        TaskExecutor.getExecutor().submit(new BackgroundTask<Integer>() {
            @Override
            public Integer doInBackground() {
                return fetchNoteVersionCount();
            }
        }).addCallback(new TaskCallback<Integer>() {
            @Override
            public void onComplete(Integer noteVersionCount) {
                NoteImageLogger.writeNoteImageLog("---HasNoteSyncLoader----check---onComplete====");
                // Callbacks run while this monitor is held; the list is cleared and loading reset
                // only after all of them return.
                synchronized (NoteSyncLoader.this) {
                    if (!callbacks.isEmpty()){
                        for (TaskCallback<Integer> callback: callbacks){
                            if (callback!=null){
                                callback.onComplete( noteVersionCount);
                            }
                        }
                    }
                    callbacks.clear();
                    loading = false;
                }
            }

            @Override
            public void onError(Throwable e) {
                NoteImageLogger.writeNoteImageLog("---HasNoteSyncLoader----check---onError===="+e.getMessage());
                synchronized (NoteSyncLoader.this) {
                    if (!callbacks.isEmpty()){
                        for (TaskCallback<Integer> callback: callbacks){
                            if (callback!=null){
                                callback.onError(e);
                            }
                        }
                    }
                    callbacks.clear();
                    loading = false;
                }
            }
        });

    }

    /**
     * Starts from the size of the pending-upload list, because those notes need syncing whatever
     * the server reports.
     */
    private int fetchNoteVersionCount() {
        List<Note> list = noteDb.listPendingUpload();
        int allCountLocal = noteDb.countNotes();
        int count = list.size();
        NoteImageLogger.writeNoteImageLog("---HasNoteSyncLoader----getNoteVersionList====count===="+count
        +"----allCountLocal=="+allCountLocal);
        // 获取版本列表
        long lastUpdateTime = (Long) SharedPrefs.get(context, NOTE_LAST_UPDATE_TIME_KEY + AccountManager.getInstance().getAccount().getPuid(), 0L);
        // The page number is incremented inside the URL argument, so the first request asks for
        // page 1, with 500 items per page. pageCount starts at 1 and is replaced only by a parsed
        // response. An empty body, a result of 0, null data or an exception moves on without
        // touching it, so a failed first page ends the loop.
        for (int page = 0, pageCount = 1; page < pageCount; ) {
            String url = ApiUrls2.notesVersionUrl(context, lastUpdateTime + "", ++page + "", 500 + "");
            NoteImageLogger.writeNoteImageLog("---HasNoteSyncLoader----getNoteVersionList====url===="+url);
            try {
                String json = HttpHelper.fetchString(url);
                NoteImageLogger.writeNoteImageLog("---HasNoteSyncLoader----getNoteVersionList====response===="+json);
                if (TextUtils.isEmpty(json)) continue;
                JSONObject jsonObject = new JSONObject(json);
                int result = jsonObject.optInt("result", 0);
                if (result == 0) {//数据请求失败
                    continue;
                }
                Type type = parameterizedType(TNoteListData.class, NoteVersion.class);
                TNoteListData<NoteVersion> data = JsonParser.getInstance().fromJson(jsonObject.optString("data"), type);
                if (data == null) continue;
                List<NoteVersion> versions = data.getList();
                if (versions != null) {
                    if (page == 1) { // first
                        // check note count
                        int realCount = data.getRealCount();
                        // Pending notes are already part of the local total.
                        int size = allCountLocal;
                        NoteImageLogger.writeNoteImageLog("---HasNoteSyncLoader----getNoteVersionList====realCount===="+realCount
                                +"---size==="+size+"---allCountLocal==="+allCountLocal);
                        // Example: realCount 250 and 120 local notes differ by 130, so 100 is
                        // returned and the pending count is dropped. A difference of exactly 99
                        // carries on.
                        if (realCount - size > 99 || size - realCount > 99) {
                            return 100;
                        }
                    }
                    //本地与服务器对比后真正需要更新的版本数
                    int countNotes = countNewVersions(versions, list);
                    count = count + countNotes;
                    NoteImageLogger.writeNoteImageLog("---HasNoteSyncLoader----getNoteVersionList====count===="+count);
                }
                pageCount = data.getPageCount();
                NoteImageLogger.writeNoteImageLog("---HasNoteSyncLoader----getNoteVersionList====allPageCount===="+pageCount);
                // Only this local copy changes, and only on the last page, so every page is
                // requested with the same start time.
                if (page == pageCount) { // last
                    lastUpdateTime = data.getLastUpdateTime();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Changes the versions list in place. The first pass drops versions whose cid matches a
     * pending note, since those are already counted. It also drops deleted versions with no local
     * note, and collects every other cid. The second pass loads the local notes for those cids and
     * drops any whose server version is not greater than the local one.
     */
    private int countNewVersions(List<NoteVersion> versions, List<Note> unsyncedNotes) {
        List<String> newVersionNoteIds = new ArrayList<>();
        for (int i = 0; i < versions.size(); ++i) {
            NoteVersion version = versions.get(i);
            boolean found = false;
            for (Note note : unsyncedNotes) {
                if (TextUtils.equals(version.getNoteCid(), note.getCid())) {
                    versions.remove(version);
                    // Stepping back keeps the index on the element that moved into the removed
                    // slot, so it is not skipped.
                    --i;
                    found = true;
                    break;
                }
            }

            if (found) continue;

            // A server-side deletion counts only when a local copy exists to be removed.
            if (version.getDeleted() == 1) {
                Note note = noteDb.getNote(version.getNoteCid());
                if (note == null) {
                    versions.remove(version);
                    --i;
                } else {
                    newVersionNoteIds.add(version.getNoteCid());
                }
            } else {
                newVersionNoteIds.add(version.getNoteCid());
            }
        }

        List<Note> localNotes = noteDb.listByIds(newVersionNoteIds);
        // With no local matches, every collected cid counts. Notes that exist only on the server
        // have no local row and always stay counted.
        if (!localNotes.isEmpty()) {
            for (int i = 0; i < versions.size(); ++i) {
                NoteVersion version = versions.get(i);
                for (Note note : localNotes) {
                    if (!TextUtils.equals(version.getNoteCid(), note.getCid())) continue;
                    // Example: server version 3 against local version 3 is dropped; server version
                    // 4 against local 3 stays counted.
                    if (version.getVersion() <= note.getVersion()) {
                        versions.remove(version);
                        newVersionNoteIds.remove(version.getNoteCid());
                        --i;
                    }

                    break;
                }
            }
        }
        // 远程有新版本的笔记列表
        return newVersionNoteIds.size();
    }


    /**
     * Describes rawType with the given type arguments, for example TNoteListData of NoteVersion,
     * for the JSON parser. The owner type is null and the argument array is returned as given.
     */
    public static ParameterizedType parameterizedType(final Class<?> rawType, final Type... typeArguments) {
        return new ParameterizedType() {

            @Override
            public Type[] getActualTypeArguments() {
                return typeArguments;
            }
            @Override
            public Type getRawType() {
                return rawType;
            }
            @Override
            public Type getOwnerType() {
                return null;
            }
        };
    }


}
