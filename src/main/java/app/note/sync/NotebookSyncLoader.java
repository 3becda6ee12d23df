/*
 * Runs a two-way notebook sync. It pulls notebooks changed on the server since the stored time,
 * merges them into the local store and pushes locally edited notebooks. It saves the new sync time
 * only when every step succeeded. startSync runs fetchRemoteNotebooks and then syncNotebooks on a
 * background executor, guarded by a static running flag. The instance fields success,
 * lastUpdateTime and retryCount carry state between those steps within one run. Both steps check
 * the login before each page or notebook, and a logged-out account fails the run.
 */
package app.note.sync;

import android.content.Context;
import android.text.TextUtils;

import app.api.ApiUrls2;
import app.util2.SharedPrefs;
import app.net.util.HttpHelper;
import app.note.store.NoteBookDao;
import com.elnoren.mobile.note.NoteBook;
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

public class NotebookSyncLoader {

    private Context context;

    private NoteBookDao notebookDb;
    /**
     * Set false by any failed step; it is reset to true at the start of each run, so a failed run
     * only keeps that run from saving the sync time.
     */
    private boolean success = true;
    /**
     * Static; set when a sync is submitted and cleared when it finishes.
     */
    private static boolean running = false;

    /**
     * Loaded from preferences at the start of a fetch and replaced by the server's value after the
     * last page; syncNotebooks saves it only when the run succeeded.
     */
    private long lastUpdateTime;
    /**
     * Limits the refetch-from-scratch retries in fetchRemoteNotebooks to three per run; it is
     * reset when a run starts and when it ends.
     */
    private int retryCount = 0;

    public static final String NOTEBOOK_LAST_UPDATE_TIME_KEY = "notebook_last_update_time";

    private static NotebookSyncLoader instance;

    private NotebookSyncLoader(Context context) {
        this.context = context;
        notebookDb = NoteBookDao.getInstance(context);
    }

    public static synchronized NotebookSyncLoader getInstance(Context context) {
        if (instance == null) {
            instance = new NotebookSyncLoader(context.getApplicationContext());
        }
        return instance;
    }

    public void startSync(final TaskCallback callback) {
        // A call that arrives while a run is active returns at once, and its callback is never
        // invoked.
        if (running) {
            return;
        }
        running = true;
        TaskExecutor.getExecutor().submit(new BackgroundTask<String>() {
            @Override
            public String doInBackground() {
                success = true;
                retryCount = 0;
                List<NoteBook> notebooks = new ArrayList<>();
                if (!fetchRemoteNotebooks(notebooks)) {
                    success = false;
                }
                syncNotebooks(notebooks);
                // Always reports "true". A failed step only stops the sync time from being saved;
                // it does not reach the callback as an error.
                return "true";
            }
        }).addCallback(new TaskCallback<String>() {
            @Override
            public void onComplete(String result) {
                retryCount = 0;
                running = false;
                if(callback!=null){
                    callback.onComplete(result);
                }
            }

            @Override
            public void onError(Throwable e) {
                retryCount = 0;
                running = false;
                if(callback!=null){
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Treats an empty account uid or the literal "guest" as logged out.
     */
    private boolean isLoggedIn(){
        String puid = AccountManager.getInstance().getAccount().getUid();
        return !TextUtils.isEmpty(puid) && !"guest".equals(puid);
    }

    private boolean fetchRemoteNotebooks(List<NoteBook> notebooks) {
        notebooks.clear();
        // This local flag is returned; the caller marks the run failed when it is false, which
        // blocks saving the sync time.
        boolean success = true;

        // 获取远程笔记本同步起始时间
        this.lastUpdateTime = (Long) SharedPrefs.get(context, NOTEBOOK_LAST_UPDATE_TIME_KEY + AccountManager.getInstance().getAccount().getPuid(), 0L);

        // Same paging pattern as the note version fetch, with 20 notebooks per page. A failed page
        // marks the result false and moves on, keeping the previous page count.
        for (int page = 0, pageCount = 1; page < pageCount; ) {

            if(!isLoggedIn()){
                // Marks the whole run as failed directly, as well as returning false.
                this.success = false;
                return false;
            }

            String url = ApiUrls2.getNotebookListUrl(context, this.lastUpdateTime + "", ++page + "", "20");
            try {
                String json = HttpHelper.fetchString(url);
                if (TextUtils.isEmpty(json)) {
                    success = false;
                    continue;
                }
                JSONObject jsonObject = new JSONObject(json);
                int result = jsonObject.optInt("result", 0);
                if (result == 0) {//数据请求失败
                    success = false;
                    continue;
                }

                Type type = parameterizedType(TNoteListData.class, NoteBook.class);
                TNoteListData<NoteBook> data = JsonParser.getInstance().fromJson(jsonObject.optString("data"), type);
                if (data == null) {
                    success = false;
                    continue;
                }
                List<NoteBook> notes = data.getList();
                // 第一页为空而服务端数量多于本地时，最多重试3次
                if ((data.getList() == null || data.getList().isEmpty())
                        && page == 1
                        && retryCount < 3){
                    // Example: the server reports 5 notebooks, 2 exist locally and the first page
                    // is empty. retryCount becomes 1, the stored time is removed, and the
                    // recursive call reloads the default 0 and fetches everything. The recursive
                    // result replaces this call's result.
                    if (data.getRealCount() - notebookDb.countByUser()>0){
                        retryCount++;
                        // 清除时间，重新拉取
                        SharedPrefs.remove(context, NOTEBOOK_LAST_UPDATE_TIME_KEY + AccountManager.getInstance().getAccount().getPuid());
                        return fetchRemoteNotebooks(notebooks);
                    }
                }
                if (notes != null) {
                    notebooks.addAll(notes);
                }
                pageCount = data.getPageCount();
                // The server's lastUpdateTime is taken only from the last page, after every page
                // has been requested with the old value.
                if (page == pageCount) { // last
                    this.lastUpdateTime = data.getLastUpdateTime();
                }
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
        }

        return success;
    }

    /**
     * Pairs each remote notebook with the local one that has the same cid. Each matched local
     * notebook is removed from the list, so what remains afterwards holds the notebooks that exist
     * only locally.
     */
    private void syncNotebooks(List<NoteBook> remoteNotebooks) {
        List<NoteBook> notebooks = notebookDb.listByUser();

        if (remoteNotebooks != null) {
            for (NoteBook remoteNotebook : remoteNotebooks) {
                if(!isLoggedIn()){
                    success = false;
                    break;
                }
                boolean merged = false;
                if (notebooks != null) {
                    for (NoteBook notebook : notebooks) {
                        if (TextUtils.equals(notebook.getCid(), remoteNotebook.getCid())) {
                            mergeNotebook(remoteNotebook, notebook);
                            merged = true;
                            // Removing inside the for-each is followed at once by break, so the
                            // iterator is not used again after the list changes.
                            notebooks.remove(notebook);
                            break;
                        }
                    }
                }

                if (merged) continue;

                // merge into local
                mergeNotebook(remoteNotebook, null);
            }
        }

        // sync local notebooks
        for (NoteBook notebook : notebooks) {
            if(!isLoggedIn()){
                success = false;
                break;
            }
            // Status 0 is skipped, the same test mergeNotebook uses to choose between overwriting
            // from the server and pushing.
            if (notebook.getEditStatus() == 0) continue;

            // push notebook
            pushNotebook(notebook);
        }

        // The sync time is written only when no step failed. Otherwise the next run starts again
        // from the old time.
        if(success){
            SharedPrefs.put(context, NOTEBOOK_LAST_UPDATE_TIME_KEY + AccountManager.getInstance().getAccount().getPuid(), lastUpdateTime);
        }
    }

    private void pushNotebook(NoteBook notebook) {
        String pcid = notebook.getPcid();
        // An empty parent id is sent as "0".
        pcid = TextUtils.isEmpty(pcid) ? "0" : pcid;
        // This combination is never uploaded and fails the run, so the sync time stays unchanged.
        if (notebook.getEditStatus() == 2 && notebook.getCanSync() == 1) {
            // 此状态下不推送到服务器
            success = false;
            return;
        }

        String url = ApiUrls2.uploadNotebook(context, notebook.getCid(), notebook.getName(), pcid,
                notebook.getOpenedState(), notebook.getTop(),
                notebook.getSort(), notebook.getEditStatus() == 2,
                notebook.getFriendsGroupIds(), notebook.getCircleGroupIds(),
                notebook.getVersion(), notebook.getIntroduce(),
                notebook.getUsersGroupId(), notebook.getDeptIds(),
                null);

        // The local result uses the reverse convention: 0 means pushed and handled, 1 means
        // failed. A server result of 1 maps to 0, and any other value maps to 1.
        int result = 1; // fail
        try {
            String json = HttpHelper.fetchString(url);
            if (TextUtils.isEmpty(json)) {
                success = false;
                return;
            }

            JSONObject jsonObject = new JSONObject(json);
            result = jsonObject.optInt("result", 0);
            if (result == 1) {
                // A missing data or notebook object makes the next call throw a
                // NullPointerException, which the catch turns into a failure.
                jsonObject = jsonObject.optJSONObject("data");
                String action = jsonObject.optString("action");
                // With no action, the upload was accepted: the local notebook takes the server's
                // version and update time. With "update", the server's copy is stored if it has a
                // cid. With "delete", the local notebook is removed.
                if (TextUtils.isEmpty(action)) {
                    jsonObject = jsonObject.optJSONObject("notebook");
                    int version = jsonObject.optInt("version");
                    long updateTime = jsonObject.optLong("updateTime");
                    notebook.setVersion(version);
                    notebook.setUpdateTime(updateTime);
                    notebookDb.upsertLocalBook(notebook);
                } else {
                    if ("update".equals(action)) {
                        String text = jsonObject.optString("notebook");
                        NoteBook notebook1 = JsonParser.getInstance().fromJson(text, NoteBook.class);
                        if (notebook1 != null && !TextUtils.isEmpty(notebook1.getCid())) {
                            notebookDb.upsertLocalBook(notebook1);
                        }
                    } else if ("delete".equals(action)) {
                        notebookDb.deleteById(notebook);
                    }
                }
                result = 0;
            } else {
                result = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = 1;
        }
        // One failed push fails the whole run, but the loop still pushes the remaining notebooks.
        success = success && result == 0;
    }


    /**
     * Decides per notebook. A remote deletion removes the local copy, a notebook missing locally
     * is inserted, and an unmodified local notebook is overwritten only by a higher remote
     * version. A modified local notebook is pushed, and the remote copy is ignored.
     */
    private void mergeNotebook(NoteBook remoteNotebook, NoteBook notebook) {
        if (remoteNotebook == null) return;

        // deleted
        if (remoteNotebook.getDeleted() == 1) {
            if (notebook != null) {
                // 服务端已删除的笔记本，删除本地
                notebookDb.deleteById(notebook);
            }
            return;
        }

        // add
        if (notebook == null) {
            // 服务器新增的笔记本，本地不存在，直接添加到本地
            boolean success = notebookDb.upsertLocalBook(remoteNotebook);
            this.success = this.success && success;
            return;
        }

        // merge
        if (notebook.getEditStatus() == 0) {
            // Example: local version 4 with status 0 and remote version 5 is overwritten, keeping
            // the local cid; remote version 4 leaves it untouched.
            if (remoteNotebook.getVersion() > notebook.getVersion()) {
                // 远程笔记本版本有修改，本地笔记本未修改，使用远程笔记本覆盖本地笔记本，主要CID使用本地的
                remoteNotebook.setCid(notebook.getCid());
                boolean success = notebookDb.upsertLocalBook(remoteNotebook);
                this.success = this.success && success;
            }
        }
        // 本地笔记本有修改，推送到服务端
        else {
            pushNotebook(notebook);
        }
    }


    /**
     * Same reflective generic-type helper as in the note version loader, used here for
     * TNoteListData of NoteBook.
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
