/*
 * Opens the shared note list for one notebook named in the JSON params. execute checks the input,
 * and openNoteFolder builds and starts the intent.
 */
package app.note.protocol;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.net.http2.StringUtils3;
import app.chat.mediapick.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开笔记列表
 */
@Protocol(name = "CLIENT_OPEN_NOTE_FOLDER")
public class OpenNoteFolderProtocol extends BaseProtocol {

    public OpenNoteFolderProtocol(Activity activity, WebClient jsBridge) {
        super(activity, jsBridge);
    }

    private void openNoteFolder(String noteBookCid, String noteBookName) {
        // The list screen gets the cid and display name as plain string extras, while the
        // type-based folder call passes a whole NoteBook instead.
        Intent intent = new Intent(activity, ShareNoteListActivity.class);
        intent.putExtra("noteBookCid", noteBookCid);
        intent.putExtra("noteBookName", noteBookName);
        activity.startActivity(intent);
    }

    @Override
    public void execute(String params) {
        if (StringUtils3.isEmpty(params)) return;
        try {
            JSONObject object = new JSONObject(params);
            String noteBookCid = object.optString("noteBookCid");
            String noteBookName = object.optString("noteBookName");
            // A blank notebook cid ends the call. A missing name is allowed and is passed on as an
            // empty string.
            if (StringUtils3.isBlank(noteBookCid)) return;
            openNoteFolder(noteBookCid, noteBookName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
