/*
 * Tells the web page whether local note drafts exist for a category. The JSON params give the
 * category id, the draft store is queried, and a one-field JSON reply goes back through
 * sendResult.
 */
package app.note.protocol;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.net.http2.StringUtils3;
import app.note.store.NoteDraftDao;
import app.chat.mediapick.BaseProtocol;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查草稿
 */
@Protocol(name = "CLIENT_NOTE_CHECK_DRAFT")
public class NoteCheckDraftProtocol extends BaseProtocol {

    public NoteDraftDao draftManager;

    public NoteCheckDraftProtocol(Activity activity, WebClient jsBridge) {
        super(activity, jsBridge);
        draftManager = NoteDraftDao.getInstance(activity);
    }

    @Override
    public void execute(String params) {
        if (StringUtils3.isEmpty(params)) return;
        try {
            JSONObject object = new JSONObject(params);
            String cateId = object.optString("cateID");
            String chapterId = object.optString("chapterID");
            // optString gives an empty string for a missing cateID, so such a call ends here and
            // the page gets no reply at all.
            if (StringUtils3.isBlank(cateId)) return;
            // Queries drafts with status 5 that are tied to cateId; a null result and an empty
            // list both count as no draft.
            List noteDrafts = draftManager.listByStatusAndRelation(5, cateId);
            // The reply is {"has_draft":1} when at least one draft matches and {"has_draft":0}
            // otherwise.
            sendResult("{\"has_draft\":" + ((noteDrafts == null || noteDrafts.isEmpty()) ? 0 : 1) + "}");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
