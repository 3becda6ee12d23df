/*
 * Comment editor for a notice, built on ReplyEditor. It takes the notice from a shared temp cache
 * and fills the editor's arguments either for editing an existing reply or for writing a new one.
 * It then builds the submit URL that matches the case. The other hooks read the notice that
 * readArguments sets, and readArguments returns false when none was cached. After a red-packet
 * reply is submitted, it posts a second request that links the red packet to the notice and the
 * new reply, using a short title derived from the notice. Opening live content first passes a
 * real-name check, then launches either a client tool or a web viewer.
 */
package notice.folder.edit;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.elnoren.mobile.group.ReplyResult;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.torvilin.TorviLinParam;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.AlbumItem;

import app.api.ApiUrls2;
import app.base2.Codes;
import app.group.dynamic.request.NoteGroupRequests;
import app.iclass.sync.TempDataCache;
import app.live.player.ClientToolUtil;
import app.net.http2.StringUtils3;
import app.user.profile.RealNameHelper;
import json.JsonParser;
import topic.body.ReplyEditor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeCommentFragment extends ReplyEditor {
    /**
     * Set once by readArguments from the temp cache; it stays null if nothing was cached.
     */
    private NoticeInfo notice;

    /**
     * Arguments are attached only when non-null; the notice itself is read from the temp cache
     * under the key noticeInfo, not from these arguments.
     */
    public static NoticeCommentFragment newInstance(Bundle data) {
        NoticeCommentFragment fragment = new NoticeCommentFragment();
        if (data != null) {
            fragment.setArguments(data);
        }
        return fragment;
    }

    /**
     * Short label for the notice, used as the red-packet link name: the title if set, else the
     * content, else a placeholder for images, then one for attachments, then a string resource.
     */
    private String getNoticeTitle(NoticeInfo notice) {
        String title = notice.getTitle();
        if (!TextUtils.isEmpty(title)) {
            return title;
        }
        if (!TextUtils.isEmpty(notice.getContent())) {
            // Content longer than 30 characters is cut to its first 28 plus three dots, so 40
            // characters become a 31-character label; content of 30 or fewer characters is
            // returned whole.
            if (notice.getContent().length() > 30) {
                return notice.getContent().substring(0, 28) + "...";
            } else {
                return notice.getContent();
            }
        }
        if (notice.getImgs() != null && notice.getImgs().size() > 0) {
            return "[图片]";
        }
        if (notice.getList_attachment() != null && !notice.getList_attachment().isEmpty()) {
            boolean hasRedPacket = false;
            for (Attachment attachment : notice.getList_attachment()) {
                if (attachment.getAtt_red_packet() == null) {
                    hasRedPacket = true;
                    break;
                }
            }
            if (!hasRedPacket) {
                return "[红包]";
            }
            return "[附件]";
        }
        return getString(R.string.something_xuexitong_notices);
    }

    @Override
    public String getSubmitUrl() {
        List<BasicNameValuePair> params = new ArrayList<>();
        // The uuid is made only when none exists and is then kept, so building the URL again for
        // the same reply sends the same uuid.
        if (replyUuid == null) replyUuid = UUID.randomUUID();
        String encUrl;
        // Editing sends the reply id and always includes maxW; a new reply instead names the
        // notice by id and sid and adds maxW only when it is positive.
        if (hasEditReply()) {
            params.add(new BasicNameValuePair("replyId", editReply.getId() + ""));
            params.add(new BasicNameValuePair("uid", AccountManager.getInstance().getCurrentAccount().getUid() + ""));
            params.add(new BasicNameValuePair("maxW", resultImageWidth + ""));
            params.add(new BasicNameValuePair("puid", AccountManager.getInstance().getCurrentAccount().getPuid()));
            encUrl = ApiUrls2.replyUpdateUrl(params);
        } else {
            params.add(new BasicNameValuePair("noticeId", notice.getId() + ""));
            params.add(new BasicNameValuePair("sid", notice.getIdCode()));
            params.add(new BasicNameValuePair("uid", AccountManager.getInstance().getCurrentAccount().getUid() + ""));
            params.add(new BasicNameValuePair("puid", AccountManager.getInstance().getCurrentAccount().getPuid()));
            if (resultImageWidth > 0) {
                params.add(new BasicNameValuePair("maxW", resultImageWidth + ""));
            }
            // flagInfo is sent only when it is not blank.
            if (!StringUtils3.isBlank(flagInfo)) {
                params.add(new BasicNameValuePair("flagInfo", flagInfo));
            }
            // When answering another reply, that reply's id goes out as replyId; a top-level
            // comment leaves it out.
            if (parentReply != null) {
                params.add(new BasicNameValuePair("replyId", parentReply.getId() + ""));
            }
            params.add(new BasicNameValuePair("uuid", replyUuid.toString()));
            encUrl = ApiUrls2.replyAddUrl(params);
        }
        return encUrl;
    }

    @Override
    public String getNoticeText() {
        return "";
    }

    @Override
    public String getReplyNoteHint() {
        return getString(R.string.topic_review);
    }

    /**
     * Builds the bundle for the inner editor. Edit mode preloads the old content, attachments and
     * server images, while new mode sets a hint and restores any saved draft. Both modes then pass
     * the original-image option and show the editor.
     */
    @Override
    public void setupFragmentArgs() {
        Bundle editorArguments = new Bundle();
        editorArguments.putInt("inputType", inputType);
        editorArguments.putInt(Codes.EXTRA_FROM, fromSource);
        editorArguments.putInt("imageMaxCount", maxImageCount);
        if (hasEditReply()) {
            editorArguments.putString("hintText",
                    String.format(getString(R.string.topic_reply_note_edit), editReply.getCreater_name()));
            editorArguments.putString("historyText", editReply.getContent());
            if (editReply != null && editReply.getAttachment() != null) {
                editorArguments.putParcelableArrayList("attachments", (ArrayList) editReply.getAttachment());
            }
            // isFromMain marks a reply made directly on the notice rather than on another reply.
            if (parentReply == null) {
                editorArguments.putBoolean("isFromMain", true);
            }
            List<TopicImage> imgDataList = editReply.getImg_data();
            if (imgDataList != null && !imgDataList.isEmpty()) {
                ArrayList<AlbumItem> historyImages = new ArrayList<>();
                // Server images become AlbumItems flagged as coming from the server, carrying only
                // the image URL.
                for (TopicImage image : imgDataList) {
                    AlbumItem item = new AlbumItem();
                    item.setFromServer(true);
                    item.setMediaUrl(image.getImgUrl());
                    historyImages.add(item);
                }
                editorArguments.putParcelableArrayList("historyImages", historyImages);
            }
        } else {
            if (parentReply == null) {
                editorArguments.putString("hintText", getReplyNoteHint());
                editorArguments.putBoolean("isFromMain", true);
            } else {
                editorArguments.putString("hintText", getString(R.string.topic_review) + parentReply.getCreater_name());
            }
            // Drafts are restored only for new replies; the draft key comes from readArguments.
            putDraftIntoBundle(editorArguments);
        }
        editorArguments.putInt("canChooseOriginalImg", canChooseOriginalImg);
        showFragment(editorArguments);
    }

    @Override
    public boolean readArguments(Bundle args) {
        super.readArguments(args);
        inputType = args.getInt("inputType");
        // The notice is removed from the cache once taken, so a later read of the same key gets
        // null.
        notice = (NoticeInfo) TempDataCache.getInstance().get("noticeInfo");
        if (notice != null) {
            TempDataCache.getInstance().remove("noticeInfo");
        }
        canChooseOriginalImg = args.getInt("canChooseOriginalImg");
        // The source is fixed to Codes.CODE_28 whatever the arguments hold.
        fromSource = Codes.CODE_28;
        if (notice != null) {
            // Drafts are keyed per notice, so notice 42 saves under notice_42 and drafts of
            // different notices stay apart.
            draftKey = "notice_" + notice.getId();
            return true;
        }
        // False signals that no notice was available to comment on.
        return false;
    }

    @Override
    public void openLive() {
        registerCallback();
    }

    private void registerCallback() {
        // The viewer opens only from onVerified, so a user who fails the check never reaches it.
        RealNameHelper.checkRealNameVerified(hostContext, new RealNameHelper.RealNameCallback() {
            @Override
            public void onVerified() {
                openViewer();
            }
        });
    }

    private void openViewer() {
        // The client tool is used when supported; otherwise a web viewer loads the live URL with
        // the client-tool flag set, and its result comes back under request code 65512.
        if (ClientToolUtil.isSupported()) {
            ClientToolUtil.startClientTool(hostContext);
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls2.noteLiveUrl(hostContext, 3));
        params.setUseClientTool(1);
        Intent intent = new Intent(hostContext, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, 65512);
    }

    /**
     * Plain attachments need no follow-up request here.
     */
    @Override
    public void onAttachmentsSubmitted(List<Attachment> attachments) {
    }

    @Override
    public void onRedPacketSubmitted(AttRedPacket attRedPacket, ReplyResult result, List<Attachment> attachments) {
        // Links the red packet to its context: sid and name describe the notice, while sid3 and
        // name3 describe the reply in the submit result; stype is 8.
        TorviLinParam redparams = new TorviLinParam();
        redparams.setSid(notice.getId() + "");
        redparams.setName(getNoticeTitle(notice));
        redparams.setStype("8");
        redparams.setSid3(result.getReplyId() + "");
        redparams.setName3(result.getUpdateText());

        JSONArray torviLinArray = new JSONArray();
        try {
            JSONObject torviLin = new JSONObject();
            torviLin.put("id", attRedPacket.getId());
            // attachs holds the parameters serialized as a JSON string nested inside the object,
            // and the one-element array is sent as the redpacketAttach form field.
            torviLin.put("attachs", JsonParser.getInstance().toJson(redparams));
            torviLinArray.put(torviLin);
            String url = ApiUrls2.updateAttachs();
            HashMap<String, String> params = new HashMap<>();
            params.put("redpacketAttach", torviLinArray.toString());
            NoteGroupRequests.queryNoteWithParams(this, url, params, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
