/*
 * Edits replies under a note: reads the note's cid and title from arguments and builds add or
 * update reply URLs for the current account. After a red-packet attachment is submitted, it posts
 * a JSON payload linking that attachment to the note and the reply. Opening live runs a real-name
 * verification first and then opens a web viewer, unless the client tool is restricted.
 */
package app.note.detail2;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.elnoren.mobile.group.ReplyResult;
import com.elnoren.mobile.torvilin.TorviLinParam;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;

import app.api.ApiUrls2;
import app.base2.Codes;
import app.group.dynamic.request.NoteGroupRequests;
import app.live.player.ClientToolUtil;
import app.net.http2.StringUtils3;
import app.user.profile.RealNameHelper;
import topic.body.ReplyEditor;
import json.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteTorviLinFragment extends ReplyEditor {

    /**
     * Set by readArguments; used as the draft key suffix, the add-reply target and the red-packet
     * sid.
     */
    private String noteCid;
    private String noteTitle;

    public static NoteTorviLinFragment newInstance(Bundle args) {
        NoteTorviLinFragment fragment = new NoteTorviLinFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    private void registerRefresh() {
        // The web viewer opens only from the onVerified callback.
        RealNameHelper.checkRealNameVerified(getActivity(), new RealNameHelper.RealNameCallback() {
            @Override
            public void onVerified() {
                openWebViewer();
            }
        });
    }

    private void openWebViewer() {
        if (ClientToolUtil.isRestricted()) {
            ClientToolUtil.showRestrictedTip(getActivity());
        } else {
            WebViewerParams params = new WebViewerParams();
            params.setUrl(ApiUrls2.noteLiveUrl(getActivity(), 2));
            params.setUseClientTool(1);
            Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            startActivityForResult(intent, 0xFFE8);
        }
    }

    @Override
    public String getSubmitUrl() {

        // Created lazily once and then reused while it is non-null, so repeated add submissions
        // keep the same reply uuid.
        if (replyUuid == null) {
            replyUuid = UUID.randomUUID();
        }
        // Edit mode targets the existing reply by editReply's uuid. Add mode posts against
        // noteCid. An absent group becomes an empty group argument.
        if (hasEditReply()) {// 修改
            // Edit mode passes the parent reply's numeric id, while add mode passes its uuid.
            if (parentReply != null)
                return ApiUrls2.updateCommonReplyUrl(AccountManager.getInstance().getCurrentAccount().getPuid(), editReply.getUuid() + "",
                        parentReply.getId() + "", commentType);
            else
                return ApiUrls2.updateCommonReplyUrl(AccountManager.getInstance().getCurrentAccount().getPuid(), editReply.getUuid() + "", "",
                        commentType);
        } else {
            if (parentReply != null)
                return ApiUrls2.addCommonReply(AccountManager.getInstance().getCurrentAccount().getPuid(), noteCid, parentReply.getUuid() + "",
                        commentType, replyUuid.toString());
            else
                return ApiUrls2.addCommonReply(AccountManager.getInstance().getCurrentAccount().getPuid(), noteCid, "", commentType, replyUuid.toString());
        }
    }

    @Override
    public boolean readArguments(Bundle args) {
        super.readArguments(args);
        // Returns true only when noteCid is non-empty; draftKey is then "note_" + cid, so cid
        // "abc" gives "note_abc".
        noteCid = args.getString("noteCid");
        noteTitle = args.getString("noteTitle");
        fromSource = Codes.FROM_NOTE_REPLY;
        if (!StringUtils3.isEmpty(noteCid)) {
            draftKey = "note_" + noteCid;
            return true;
        }
        return false;
    }

    @Override
    public void openLive() {
        registerRefresh();
    }

    @Override
    public void onAttachmentsSubmitted(List<Attachment> list) {
    }

    @Override
    public void onRedPacketSubmitted(AttRedPacket att, ReplyResult replyResult, List<Attachment> attachments) {
        // Links the note (sid/name) and the new reply's id and updated text (sid3/name3) with
        // stype "7".
        TorviLinParam param = new TorviLinParam();
        param.setSid(noteCid);
        param.setName(noteTitle);
        param.setStype("7");
        param.setSid3(replyResult.getReplyId() + "");
        param.setName3(replyResult.getUpdateText());

        try {
            // Sends one object holding the attachment id and the serialized parameters as the
            // "redpacketAttach" form field.
            JSONArray jsonArray = new JSONArray();
            JSONObject attachJson = new JSONObject();
            attachJson.put("id", att.getId());
            attachJson.put("attachs", JsonParser.getInstance().toJson(param));
            jsonArray.put(attachJson);
            if (jsonArray.length() > 0) {
                String url = ApiUrls2.updateAttachs();
                HashMap<String, String> params = new HashMap<>();
                params.put("redpacketAttach", jsonArray.toString());
                NoteGroupRequests.queryNoteWithParams(this, url, params, null);
            }
        } catch (JSONException e) {
            // On a JSON error the stack trace is printed and no request is sent.
            e.printStackTrace();
        }

    }
}
