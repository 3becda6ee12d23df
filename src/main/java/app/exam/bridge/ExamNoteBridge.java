/*
 * Tracks which kind of page the web view is on and, on back press, offers to save or discard a
 * pending note draft before the activity closes. execute parses the page's JSON into urlType and
 * relateId, and onBackPressed reads those fields later, so the page must report before the user
 * presses back. When urlType is 3 and a draft with status 5 exists for relateId, a bottom menu
 * appears instead of the default back handling. Both menu actions clear the stored state and
 * finish the activity.
 */
package app.exam.bridge;

import android.app.Activity;
import android.view.Gravity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.net.http2.StringUtils3;
import app.core.task.TaskCallback;
import app.note.detail2.CreateNoteMenu;
import app.note.store.NoteDraftDao;
import app.note.store.NoteStore;
import app.note.sync.NoteManager;
import app.chat.mediapick.BaseProtocol;

import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 笔记 JS 拦截桥接.
 */
@Protocol(name = "CLIENT_CHECK_URL_TYPE")
public class ExamNoteBridge extends BaseProtocol {
    public static final String EXAM_WEBVIEW_ID = "id_exam_webview";

    /**
     * Page type from the last execute call; only 3 enables the save prompt.
     */
    private int urlType;
    private NoteDraftDao noteManager;
    private NoteStore noteStore;

    /** 弹框 */
    private CreateNoteMenu noteDialog;

    /** 笔记id */
    private String relateId = "";

    /**
     * Draft DAO and note store are shared instances obtained from the activity.
     */
    public ExamNoteBridge(Activity activity, WebClient webClient) {
        super(activity, webClient);
        noteManager = NoteDraftDao.getInstance(activity);
        noteStore = NoteStore.getInstance(this.activity);
    }

    @Override
    public void execute(final String json) {
        // Empty JSON is ignored, so the previous urlType and relateId stay in effect.
        if (StringUtils3.isEmpty(json)) {
            return;
        }
        if (client != null) {
            // The raw JSON reaches the client before parsing, so the client still sees input that
            // fails to parse.
            client.checkUrlType(json);
        }
        try {
            JSONObject object = new JSONObject(json);
            // Missing keys give 0 and "", which turns the prompt off; a parse failure keeps the
            // old values.
            urlType = object.optInt("urlType");
            relateId = object.optString("relateId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onBackPressed() {
        if (urlType == 3) {//笔记模块
            if (!StringUtils3.isBlank(relateId)) {
                // Only the first draft with status 5 tied to this relation is offered for saving.
                List<Note> list = noteManager.listByStatusAndRelation(5, relateId);
                if (list != null && !list.isEmpty()) {
                    Note note = list.get(0);
                    showSaveDialog(note);
                    // Returning false here skips super.onBackPressed while the menu is showing.
                    return false;
                }
            }
        }
        return super.onBackPressed();
    }

    private void showSaveDialog(final Note note) {
        // The menu is built once, but the listener is replaced on every call so it acts on the
        // note found this time.
        if (noteDialog == null) {
            noteDialog = new CreateNoteMenu(activity);
            noteDialog.setTip("是否保存读书笔记？");
            noteDialog.setTextTwo(activity.getString(R.string.note_Save));
        }
        noteDialog.setListener(new CreateNoteMenu.CreateNoteMenuListener() {

            @Override
            public void onTip() {

            }

            @Override
            public void onTextTwo() {
                saveNote(note);
                // Resetting the state stops a later back press from prompting again for the same
                // note.
                urlType = 0;
                relateId = "";
                activity.finish();
            }

            @Override
            public void onTextOne() {
                //清除草稿
                noteManager.deleteDraft(note);
                urlType = 0;
                relateId = "";
                activity.finish();
            }

            @Override
            public void onCancel() {

            }
        });
        // The menu is shown anchored to the bottom of contentView.
        noteDialog.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }


    private void saveNote(Note note) {
        note.getEditorData();
        //清除草稿
        noteManager.deleteDraft(note);
        // One new UUID serves as editor data id, editor id and cid, so the upload below finds the
        // note by the same cid it was saved under.
        String uuid = UUID.randomUUID().toString();
        if (note.getEditorData() != null) {
            note.getEditorData().setId(uuid);
            note.setEditorId(uuid);
        }
        note.setCid(uuid);
        // Edit status moves from the draft status 5 used in the lookup to 3 before the note is
        // stored.
        note.setEditStatus(3);
        noteStore.upsertNote(note);
        // No callback is passed, so the upload outcome does not reach this bridge.
        NoteManager.getInstance(activity).uploadNotes(note.getCid(), (TaskCallback) null);
    }

    @Override
    public void destory() {
        super.destory();
    }
}
