/*
 * Adapts the shared attachment reply editor to replies on a note. readArguments takes the note id
 * and title, caps attachments, and derives the draft key. getUploadUrl chooses between the
 * edit-reply and new-reply endpoints and passes a parent reference when there is one. openLive
 * runs a real-name check before resuming or opening the live page. After a reply is posted,
 * bindRedPacket sends a request that ties a red packet to that reply.
 */
package com.elnoren.mobile.note.ui;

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
import app.live.player.ClientToolUtil;
import app.group.dynamic.request.NoteGroupRequests;
import app.note.detail2.AttachReplyActivity;
import app.user.profile.RealNameHelper;
import json.JsonHelper;
import app.net.http2.StringUtils3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteReplyEditorActivity extends AttachReplyActivity {

    public String noteCid;
    public String noteTitle;

    /**
     * The live flow goes on only after RealNameHelper reports the account as verified.
     */
    private void showFileSourcePopup() {
        RealNameHelper.checkRealNameVerified(this, new RealNameHelper.RealNameCallback() {
            @Override
            public void onVerified() {
                registerGroupCallback();
            }
        });
    }


    private void registerGroupCallback() {
        // A live session that is already running is resumed; otherwise the live page opens in the
        // web viewer for a result.
        if (ClientToolUtil.isLiveRunning()) {
            ClientToolUtil.resumeLive(NoteReplyEditorActivity.this);
        } else {
            WebViewerParams wvp = new WebViewerParams();
            wvp.setUrl(ApiUrls2.noteLiveUrl(NoteReplyEditorActivity.this, 2));
            wvp.setUseClientTool(1);
            Intent intent = new Intent(NoteReplyEditorActivity.this, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", wvp);
            startActivityForResult(intent, 65512);
        }
    }

    @Override
    public void onAttachmentsSent(List<Attachment> attachments) {

    }

    @Override
    public String getUploadUrl() {
        List<Attachment> attList = new ArrayList<>();
        // The UUID is created once and then reused, so later calls send the same id with a new
        // reply.
        if (submitUuid == null) {
            submitUuid = UUID.randomUUID();
        }

        String url;
        // An edit is keyed by the edited reply's uuid and the parent's id, while a new reply is
        // keyed by noteCid and the parent's uuid; with no parent, both pass an empty string.
        if (editReply != null) {
            if (parentReply != null) {
                url = ApiUrls2.getEditNoteReplyUrl(AccountManager.getInstance().getAccount().getPuid(),
                        String.valueOf(editReply.getUuid()),
                        String.valueOf(parentReply.getId()),
                        resultImageWidth);
            } else {
                url = ApiUrls2.getEditNoteReplyUrl(AccountManager.getInstance().getAccount().getPuid(),
                        String.valueOf(editReply.getUuid()),
                        "",
                        resultImageWidth);
            }
        } else {
            if (parentReply != null) {
                url = ApiUrls2.getNoteReplyUrl(AccountManager.getInstance().getAccount().getPuid(),
                        noteCid,
                        String.valueOf(parentReply.getUuid()),
                        resultImageWidth,
                        submitUuid.toString()
                );
            } else {
                url = ApiUrls2.getNoteReplyUrl(AccountManager.getInstance().getAccount().getPuid(),
                        noteCid,
                        "",
                        resultImageWidth,
                        submitUuid.toString()
                );
            }
        }
        return url;
    }

    @Override
    public boolean readArguments(Bundle bundle) {
        super.readArguments(bundle);
        noteCid = bundle.getString("noteCid");
        noteTitle = bundle.getString("noteTitle");
        // Overrides any limit set by the base class with the reply attachment maximum.
        maxImageCount = Codes.MAX_REPLY_ATTACHMENTS;
        // A blank noteCid makes the arguments invalid and leaves draftKey unset; otherwise noteCid
        // "42" gives the draft key "note_42".
        if (StringUtils3.isBlank(noteCid)) return false;
        draftKey = "note_" + noteCid;
        return true;
    }

    @Override
    public void openLive() {
        showFileSourcePopup();
    }

    @Override
    public void bindRedPacket(AttRedPacket redPacket, ReplyResult result) {
        // Describes the new reply in terms of its note: the note id and title, plus the reply id
        // and text from the result.
        TorviLinParam param = new TorviLinParam();
        param.setSid(noteCid);
        param.setName(noteTitle);
        param.setStype("7");
        param.setSid3("" + result.getReplyId());
        param.setName3(result.getUpdateText());

        try {
            JSONArray array = new JSONArray();
            JSONObject redPackItem = new JSONObject();
            redPackItem.put("id", redPacket.getId());
            // The parameter object is sent as a JSON string nested inside the item, not as a JSON
            // object.
            redPackItem.put("attachs", JsonHelper.getInstance().toJson(param));
            array.put(redPackItem);
            if (array.length() > 0) {
                String url = ApiUrls2.getBindRedPacketUrl();
                HashMap<String, String> params = new HashMap<>();
                params.put("redpacketAttach", array.toString());
                // Passes null as the last argument, so this activity does nothing with the
                // response.
                NoteGroupRequests.queryNoteWithParams(this, url, params, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
