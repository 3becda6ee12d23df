/*
 * Opens a note folder chosen by a numeric type. execute reads the type from the JSON params,
 * loadFolder fetches that folder's details from the server and caches the returned NoteBook
 * locally, and openShareList then shows it in the shared note list screen. For types 3 and 4 the
 * folder's cid is also saved to shared preferences before the screen opens. Empty params, type 0
 * and failed requests produce no reply and open no screen.
 */
package app.note.protocol;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.to.TData;
import com.fanzhou.ui.WebClient;

import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.network.Resource2;
import app.base2.Codes;
import app.group.dynamic.request.NoteBookRequests;
import app.note.store.NoteBookDao;
import app.util2.SharedPrefs;
import app.chat.mediapick.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开笔记列表
 */
@Protocol(name = "CLIENT_OPEN_NOTE_FOLDER_BYTYPE")
public class NoteFolderByTypeProtocol extends BaseProtocol {

    /**
     * Local notebook store, obtained once per protocol instance; loadFolder writes each fetched
     * folder into it.
     */
    public NoteBookDao folderManager;

    public NoteFolderByTypeProtocol(Activity activity, WebClient jsBridge) {
        super(activity, jsBridge);
        folderManager = NoteBookDao.getInstance(activity);
    }

    @Override
    public void execute(String params) {
        if (StringUtils3.isEmpty(params)) return;
        try {
            JSONObject object = new JSONObject(params);
            int type = object.optInt("type");
            // optInt returns 0 for a missing or non-numeric type, so that input also stops here.
            if (type == 0) return;
            loadFolder(type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadFolder(final int type) {
        // The host activity is cast to LifecycleOwner so the observer is bound to its lifecycle,
        // which means it must implement that interface or the cast throws.
        NoteBookRequests.fetchNoteBookDetail((LifecycleOwner) activity, type, "", new Observer<Resource2<TData<NoteBook>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<NoteBook>> resource) {
                if (resource.isSuccess()) {
                    // The response can arrive after the page is gone; a destroyed activity stops
                    // the flow before any local write, preference save or launch.
                    if (ImageLoader2.isActivityDestroyed(activity)) return;
                    TData<NoteBook> response = resource.data;
                    if (response == null) return;
                    // Only a result code of 1 counts as success; responses with other codes are
                    // dropped without any notice.
                    if (response.getResult() == 1) {
                        NoteBook noteBook = response.getData();
                        if (noteBook == null) return;
                        folderManager.upsertLocalBook(noteBook);
                        if (type == 3) {//简历笔记
                            SharedPrefs.putString(activity, "MY_RESUME_CID", noteBook.getCid());
                        } else if (type == 4) {//作品笔记
                            SharedPrefs.putString(activity, "MY_WORKS_CID", noteBook.getCid());
                        }
                        openShareList(noteBook);
                    }
                } else if (resource.isError()) {
                    // 失败时不做提示
                }
            }
        });
    }

    private void openShareList(NoteBook noteBook) {
        Intent intent = new Intent(activity, ShareNoteListActivity.class);
        intent.putExtra("noteBook", noteBook);
        intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_32);
        activity.startActivity(intent);
    }

}
