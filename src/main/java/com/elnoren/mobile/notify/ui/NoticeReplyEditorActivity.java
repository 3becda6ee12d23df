/*
 * Hosts the reply editor for a notice: it can post a new reply, reply to another reply or edit an
 * existing reply. readArguments loads the notice from ResourceManager and derives the draft key,
 * and onCreate then builds the editor's extras, either prefilled from the reply being edited or
 * restored from the saved draft. getUploadUrl picks the edit or new-reply endpoint from the same
 * state, and bindRedPacket later links a red-packet attachment to the posted reply. openLive
 * passes a real-name check before opening the live page.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.elnoren.mobile.group.ReplyResult;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.torvilin.TorviLinParam;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.AlbumItem;

import json.JsonParser;
import app.net.http2.StringUtils3;
import app.api.ApiUrls2;
import app.course.list.ResourceManager;
import app.base2.Codes;
import e.g.u.v0.groupdb.GroupTopicReplyDao;
import app.live.player.ClientToolUtil;
import app.note.detail2.AttachReplyActivity;
import app.group.dynamic.request.NoteGroupRequests;
import app.user.profile.RealNameHelper;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeReplyEditorActivity extends AttachReplyActivity {
    public LoaderManager loaderManager2;
    /**
     * Stores drafts for the current account's uid; set in onCreate before openChatGroups, which
     * reads it through restoreDraft.
     */
    public GroupTopicReplyDao draftManager;
    public View containerView2;
    public String typeText;

    /**
     * Null until readArguments finds it; getUploadUrl, bindRedPacket and the draft key all
     * dereference it.
     */
    public NoticeInfo noticeInfo;


    public int inputType2;

    public int chooseOriginalFlag;

    /**
     * Copies a saved draft into the editor extras: the text goes under historyText, and each
     * non-empty image entry becomes an AlbumItem. URL entries are marked as from the server, and
     * other entries are local paths. If the image JSON fails to parse, the error is printed and
     * the restored text is kept.
     */
    private void restoreDraft(Bundle holder) {
        if (StringUtils3.isBlank(draftKey)) return;
        Map<String, String> map = draftManager.getReply(draftKey);
        if (map == null) return;
        holder.putString("historyText", map.get("replyContent"));
        String images = map.get("images");
        if (!StringUtils3.isEmpty(images)) {
            try {
                ArrayList<AlbumItem> albumItems = new ArrayList<>();
                List<String> imageList = JsonParser.get().fromJson(images, new TypeToken<List<String>>() {
                }.getType());
                // The text is already in the bundle here, so an empty image list still restores
                // the text.
                if (imageList == null || imageList.isEmpty()) return;
                for (String imgSource : imageList) {
                    if (StringUtils3.isEmpty(imgSource)) continue;
                    AlbumItem item = new AlbumItem();
                    if (StringUtils3.isUrl(imgSource)) {
                        item.setFromServer(true);
                        item.setMediaUrl(imgSource);
                    } else {
                        item.setMediaPath(imgSource);
                    }
                    albumItems.add(item);
                }
                if (!albumItems.isEmpty()) holder.putParcelableArrayList("historyImages", albumItems);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getUploadUrl() {
        List<NameValuePair> params = new ArrayList();
        // The uuid is created once and reused on later calls, so every upload URL from this
        // activity instance carries the same uuid.
        if (this.submitUuid == null) {
            this.submitUuid = UUID.randomUUID();
        }
        String url;
        if (isEditReply()) {
            // In edit mode replyId is the edited reply; in the new-reply branch it is the parent
            // reply, and it is sent only when replying to a reply.
            params.add(new BasicNameValuePair("replyId", editReply.getId() + ""));
            params.add(new BasicNameValuePair("uid", String.valueOf(AccountManager.getInstance().getCurrentAccount().getUid())));
            // Here maxW is sent even when it is 0, while the new-reply branch below adds it only
            // when it is positive.
            params.add(new BasicNameValuePair("maxW", resultImageWidth + ""));
            params.add(new BasicNameValuePair("puid", AccountManager.getInstance().getCurrentAccount().getPuid()));
            url = ApiUrls2.editReplyUrl(params);
        } else {
            params.add(new BasicNameValuePair("noticeId", String.valueOf(noticeInfo.getId())));
            params.add(new BasicNameValuePair("sid", noticeInfo.getIdCode()));
            params.add(new BasicNameValuePair("uid", String.valueOf(AccountManager.getInstance().getCurrentAccount().getUid())));
            params.add(new BasicNameValuePair("puid", AccountManager.getInstance().getCurrentAccount().getPuid()));
            if (resultImageWidth > 0) {
                params.add(new BasicNameValuePair("maxW", resultImageWidth + ""));
            }
            if (!StringUtils3.isEmpty(flagInfo)) {
                params.add(new BasicNameValuePair("flagInfo", flagInfo));
            }
            if (parentReply != null) {
                params.add(new BasicNameValuePair("replyId", String.valueOf(parentReply.getId())));
            }
            params.add(new BasicNameValuePair("uuid", submitUuid.toString()));
            url = ApiUrls2.noticeReplyUrl(params);
        }
        return url;
    }

    @Override
    public void bindRedPacket(AttRedPacket attPacket, ReplyResult replyResult) {
        TorviLinParam torviLinParam = new TorviLinParam();
        torviLinParam.setSid(noticeInfo.getId() + "");
        torviLinParam.setName(buildSummary(noticeInfo));
        torviLinParam.setStype("8");
        torviLinParam.setSid3(replyResult.getReplyId() + "");
        torviLinParam.setName3(replyResult.getUpdateText());

        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", attPacket.getId());
            // attachs holds the param as a JSON string nested inside the object, not as a nested
            // object.
            jsonObject.put("attachs", JsonParser.get().toJson(torviLinParam));
            jsonArray.put(jsonObject);

            String url = ApiUrls2.updateAttachs();
            HashMap<String, String> params = new HashMap<>();
            params.put("redpacketAttach", jsonArray.toString());
            NoteGroupRequests.queryNoteWithParams(this, url, params, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls through in a fixed order: title, then content, then images, then attachments, then a
     * string resource.
     */
    private String buildSummary(NoticeInfo info) {
        String title = info.getTitle();
        if (!TextUtils.isEmpty(title)) {
            return title;
        }
        if (!TextUtils.isEmpty(info.getContent())) {
            // Content longer than 30 characters is cut to 28 plus "...". For example, 40
            // characters become 31, while exactly 30 characters are returned whole.
            if (info.getContent().length() > 30) {
                return info.getContent().substring(0, 28) + "...";
            } else {
                return info.getContent();
            }
        }
        if (info.getImgs() != null && info.getImgs().size() > 0) {
            return "[图片]";
        }
        if (info.getList_attachment() != null && !info.getList_attachment().isEmpty()) {
            // The first attachment that is not a red packet returns the attachment label; the
            // red-packet label is used only when every attachment is a red packet.
            for (Attachment att : info.getList_attachment()) {
                if (att.getAtt_red_packet() != null) {
                    continue;
                }
                return "[附件]";
            }
            return "[红包]";
        }
        return getString(R.string.something_xuexitong_notices);
    }

    @Override
    public String getReplyNoteHint() {
        return getString(R.string.topic_review);
    }

    @Override
    public String getNoticeText() {
        return "";
    }

    @Override
    public boolean readArguments(Bundle savedInstanceState) {
        super.readArguments(savedInstanceState);
        inputType2 = savedInstanceState.getInt("inputType");
        Object objectTopicInfo = ResourceManager.getInstance().get("noticeInfo");
        // Removing the shared entry right after reading it means the notice is consumed once and
        // not seen by a later editor.
        ResourceManager.getInstance().remove("noticeInfo");
        if (objectTopicInfo != null) {
            noticeInfo = (NoticeInfo) objectTopicInfo;
        }
        typeText = savedInstanceState.getString("typeStr", "评论");
        chooseOriginalFlag = savedInstanceState.getInt("canChooseOriginalImg");  // 设置原图发送
        sourceType = Codes.FROM_NOTICE;
        if (noticeInfo != null) {
            // For notice id 42 the key is "notice_42", which restoreDraft later looks up.
            draftKey = "notice_" + noticeInfo.getId();
            return true;
        }

        return false;
    }

    @Override
    public void onAttachmentsSent(List<Attachment> attachments) {
    }

    @Override
    public void openLive() {
        showFileSourcePopup();
    }

    /**
     * openReplyPage runs only from onVerified, so the live page opens only after the real-name
     * check succeeds.
     */
    private void showFileSourcePopup() {
        RealNameHelper.checkRealNameVerified(
                this,
                new RealNameHelper.RealNameCallback() {
                    @Override
                    public void onVerified() {
                        openReplyPage(NoticeReplyEditorActivity.this);
                    }
                }
        );
    }

    public static void openReplyPage(NoticeReplyEditorActivity activity) {
        activity.registerGroupCallback();
    }

    // Opens the live page, either through the client tool or in the web viewer
    private void registerGroupCallback() {
        if (ClientToolUtil.isClientToolReady()) {
            ClientToolUtil.openClientTool(NoticeReplyEditorActivity.this);
        } else {
            WebViewerParams params = new WebViewerParams();
            // This fallback is taken when the client tool is not ready; the web viewer starts with
            // request code 65512 for its result.
            params.setUrl(ApiUrls2.noteLiveUrl(this, 3));
            params.setUseClientTool(1);
            Intent intent = new Intent(this, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            startActivityForResult(intent, 65512);
        }
    }

    /**
     * Passed to the editor as imageMaxCount, so a maintainer can change the image limit here.
     */
    public int imageMaxCount = 9;

        /**
         * Builds the editor fragment's extras. Editing prefills the hint, text and server images
         * from editReply, while a new reply gets a hint and any saved draft. isFromMain is set
         * only when there is no parent reply.
         */
        private void openChatGroups() {
            Bundle extras = new Bundle();
            extras.putInt("inputType", inputType2);
            extras.putInt(Codes.EXTRA_FROM, sourceType);
            extras.putInt("imageMaxCount", imageMaxCount);
        if (isEditReply()) {
                // The edit hint formats the reply author's name into a string resource.
                extras.putString("hintText", String.format(getString(R.string.topic_reply_note_edit), editReply.getCreater_name()));
                extras.putString("historyText", editReply.getContent());
                if (parentReply == null) extras.putBoolean("isFromMain", true);
                List<TopicImage> it = editReply.getImg_data();
                if (it != null && !it.isEmpty()) {
                    ArrayList<AlbumItem> images = new ArrayList<>();
                    for (TopicImage e : it) {
                        AlbumItem item = new AlbumItem();
                        item.setFromServer(true);
                        item.setMediaUrl(e.getImgUrl());
                        images.add(item);
                    }
                    extras.putParcelableArrayList("historyImages", images);
                }
        } else {
            if (parentReply == null) {
                extras.putString("hintText", getReplyNoteHint());
                extras.putBoolean("isFromMain", true);
            } else {
                // When replying to a reply, the parent author's name is appended to the
                // topic_review string.
                extras.putString("hintText", getString(R.string.topic_review) + parentReply.getCreater_name());
            }
            // Drafts are restored only for new replies; edit mode uses the reply's own content.
            restoreDraft(extras);
        }
            extras.putInt("canChooseOriginalImg", chooseOriginalFlag);  // 设置原图发送
            initEditorFragment(extras);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loaderManager2 = getSupportLoaderManager();
        containerView2 = findViewById(R.id.container);
        // The DAO must exist before openChatGroups, because restoreDraft reads from it.
        draftManager = GroupTopicReplyDao.getInstance(this, AccountManager.getInstance().getCurrentAccount().getUid());
        openChatGroups();
    }
}
