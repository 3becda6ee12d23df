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

/**
 * Reply editor for a note, which also links a sent red packet to its reply.
 */
public class NoteTorviLinFragment extends ReplyEditor {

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
        RealNameHelper.checkRealNameVerified(activity, new RealNameHelper.RealNameCallback() {
            @Override
            public void onVerified() {
                openWebViewer();
            }
        });
    }

    private void openWebViewer() {
        if (ClientToolUtil.isRestricted()) {
            ClientToolUtil.showRestrictedTip(activity);
        } else {
            WebViewerParams params = new WebViewerParams();
            params.setUrl(ApiUrls2.noteLiveUrl(activity, 2));
            params.setUseClientTool(1);
            Intent intent = new Intent(activity, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            startActivityForResult(intent, 0xFFE8);
        }
    }

    @Override
    public String getReplyUrl() {

        // The UUID is created once per editor, so repeated calls to build the add URL reuse the
        // same id.
        if (uuid == null) {
            uuid = UUID.randomUUID();
        }
        // Edit mode targets the existing reply by targetItem's uuid. Add mode posts against
        // noteCid. An absent group becomes an empty group argument.
        if (isEditMode()) {// 修改
            if (targetGroup != null)
                return ApiUrls2.updateCommonReplyUrl(AccountManager.F().g().getPuid(), targetItem.getUuid() + "",
                        targetGroup.getId() + "", type);
            else
                return ApiUrls2.updateCommonReplyUrl(AccountManager.F().g().getPuid(), targetItem.getUuid() + "", "",
                        type);
        } else {
            if (targetGroup != null)
                return ApiUrls2.addCommonReply(AccountManager.F().g().getPuid(), noteCid, targetGroup.getUuid() + "",
                        type, uuid.toString());
            else
                return ApiUrls2.addCommonReply(AccountManager.F().g().getPuid(), noteCid, "", type, uuid.toString());
        }
    }

    /**
     * Returns false when no noteCid is given. The tag "note_<cid>" keys this editor to the note.
     */
    @Override
    public boolean parseArguments(Bundle args) {
        super.parseArguments(args);
        noteCid = args.getString("noteCid");
        noteTitle = args.getString("noteTitle");
        requestCode = Codes.NOTE_REPLY;
        if (!StringUtils3.isEmpty(noteCid)) {
            tag = "note_" + noteCid;
            return true;
        }
        return false;
    }

    @Override
    public void onRedPacketClick() {
        registerRefresh();
    }

    @Override
    public void onAttachmentsChanged(List<Attachment> list) {
    }

    /**
     * After the reply is posted, the red packet attachment is tied to the note (sid, stype "7")
     * and to the reply (sid3, name3). It is sent as a one-element JSON array under
     * "redpacketAttach", with no result observer.
     */
    @Override
    public void onRedPacketSent(AttRedPacket att, ReplyResult replyResult, List<Attachment> attachments) {
        TorviLinParam param = new TorviLinParam();
        param.setSid(noteCid);
        param.setName(noteTitle);
        param.setStype("7");
        param.setSid3(replyResult.getReplyId() + "");
        param.setName3(replyResult.getUpdateText());

        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject obj = new JSONObject();
            obj.put("id", att.getId());
            obj.put("attachs", JsonParser.getInstance().toJson(param));
            jsonArray.put(obj);
            if (jsonArray.length() > 0) {
                String url = ApiUrls2.updateAttachs();
                HashMap<String, String> params = new HashMap<>();
                params.put("redpacketAttach", jsonArray.toString());
                NoteGroupRequests.queryNoteWithParams((LifecycleOwner) context, url, params, (Observer) null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
