/*
 * Uploads a single notebook by cid and reports the outcome as a TData. pushNotebooks runs
 * syncNotebookById on a background executor and passes its return value straight to the caller's
 * callback, so the callback can receive null. syncNotebookById sends the stored notebook to the
 * server and applies the server's reply to the local store.
 */
package app.note.sync;

import android.content.Context;
import android.text.TextUtils;

import app.api.ApiUrls2;
import app.net.util.HttpHelper;
import app.note.store.NoteBookDao;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;

import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;

import json.JsonParser;

import org.json.JSONObject;

public class NotebookSyncer {

    private Context context;

    private NoteBookDao notebookDb;

    public NotebookSyncer(Context context) {
        this.context = context;
        this.notebookDb = NoteBookDao.getInstance(context);
    }

    private boolean isLoggedIn(){
        String puid = AccountManager.getInstance().getAccount().getUid();
        return !TextUtils.isEmpty(puid) && !"guest".equals(puid);
    }

    /**
     * 同步的笔记本id列表
     */
    public void pushNotebooks(TaskCallback<TData<String>> callback, String ... cid){
        TaskExecutor.getExecutor().submit(new BackgroundTask<TData<String>>() {
            @Override
            public TData<String> doInBackground() {
                return syncNotebookById(cid);
            }
        }).addCallback(callback);

    }

    /**
     * Only the first id is used, so at least one must be passed. It returns null when the user is
     * signed out, the notebook is not stored, edit status is 2 with canSync 1, or the response is
     * empty. Otherwise the TData carries result 1 for success, or 0 with the server's errorMsg,
     * which stays null when an exception ended the request.
     */
    public TData<String> syncNotebookById(String ... id){
        if(!isLoggedIn()){
            return null;
        }
        NoteBook notebook = notebookDb.getByCid(id[0]);
        if(notebook == null){
            //本地不存在
            return null;
        }

        String pcid = notebook.getPcid();
        pcid = TextUtils.isEmpty(pcid) ? "0" : pcid;
        if (notebook.getEditStatus() == 2 && notebook.getCanSync() == 1) {
            // 此状态下不推送到服务器
            return null;
        }

        String url = ApiUrls2.uploadNotebook(context, notebook.getCid(), notebook.getName(), pcid,
                notebook.getOpenedState(), notebook.getTop(),
                notebook.getSort(), notebook.getEditStatus() == 2,
                notebook.getFriendsGroupIds(), notebook.getCircleGroupIds(),
                notebook.getVersion(), notebook.getIntroduce(),
                notebook.getUsersGroupId(), notebook.getDeptIds(),
                null);

        // result becomes 0 on success and 1 on failure, and is then mapped back to the TData
        // convention of 1 and 0.
        int result = 1; // fail
        String errorMsg = null;
        try {
            String json = HttpHelper.fetchString(url);
            if (TextUtils.isEmpty(json)) {
                return null;
            }

            JSONObject jsonObject = new JSONObject(json);
            result = jsonObject.optInt("result", 0);
            if (result == 1) {
                jsonObject = jsonObject.optJSONObject("data");
                String action = jsonObject.optString("action");
                // An empty action means the server accepted the upload, so only its version and
                // update time are copied into the local row. "update" stores the server's own
                // copy, and "delete" removes the local notebook.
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
                errorMsg = jsonObject.optString("errorMsg");
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = 1;
        }
        TData<String> data = new TData<>();
        if(result == 0){
            data.setResult(1);
        }else{
            data.setResult(0);
            data.setErrorMsg(errorMsg);
        }
        return data;

    }

}
