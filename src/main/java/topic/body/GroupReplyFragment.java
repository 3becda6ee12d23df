/*
 * Configures and backs the reply editor for a group topic. readArguments must run first: it loads
 * the group, the ids and the draft DAO that every other method reads. setupFragmentArgs then
 * builds the editor's bundle, either from an existing reply being edited or from a saved draft.
 * Drafts are keyed by the group id: saveDraft writes them only when text or images change,
 * putDraftIntoBundle restores them, and a successful submit deletes them. getSubmitUrl picks the
 * update or add endpoint, and handleNewReply hands the server's reply data back to the calling
 * activity and finishes it.
 */
package topic.body;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.ReplyResult;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.TopicReplyCache;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.torvilin.TorviLinParam;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.to.TData;

import app.api.ApiUrls2;
import app.base2.Codes;
import app.chat.adapter.SendRedPacketFragment;
import app.misavio.ServerUrls;
import app.group.classid.ClassIdHelper;
import e.g.u.v0.groupdb.TopicReplyCacheDao;
import app.lifecycle.FragmentLauncher;
import app.live.player.ClientToolUtil;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.user.profile.RealNameHelper;
import json.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupReplyFragment extends ReplyEditor {

    public static final String COURSE_GROUP_CLASS_INFO_KEY = "courseGroupClassInfo";

    public TopicReplyCacheDao replyCache;
    public String hintText;
    /**
     * Non-empty when answering another reply; it makes isFromMain false in the editor bundle and
     * is sent as replyUuid on add.
     */
    public String replyUuid;
    public String dataUuid;
    public Group group;
    public boolean isFromMain;
    /**
     * Generated on the first getSubmitUrl call and then reused, so later submits from this
     * fragment send the same uuid.
     */
    public UUID uuid;
    /**
     * Sent as the uuid instead of the generated one when an existing reply is being edited.
     */
    public String updateUuid;
    public CourseGroupClassItem courseGroupClass;

    /**
     * REQUEST_WEB_VIEWER is shared by the live viewer and the sign-in viewer, so both results
     * arrive under the same code.
     */
    public static final int REQUEST_CODE_PICK = 65315;
    public static final int REQUEST_WEB_VIEWER = 65512;
    public static final int REQUEST_RED_PAPER = 65513;

    /**
     * With a null bundle the fragment gets no arguments at all.
     */
    public static GroupReplyFragment newInstance(Bundle data) {
        GroupReplyFragment fragment = new GroupReplyFragment();
        if (data != null) {
            fragment.setArguments(data);
        }
        return fragment;
    }

    @Override
    public void setupFragmentArgs() {
        Bundle data = new Bundle();
        data.putInt("inputType", inputType);
        data.putInt("maxImageCount", maxImageCount);
        data.putString("from", "from_group");
        if (hasEditReply()) {
            data.putString("hintText", String.format(getString(R.string.topic_reply_note_edit), editReply.getCreater_name()));
            data.putString("historyText", editReply.getContent());
            if (editReply != null && editReply.getAttachment() != null) {
                data.putParcelableArrayList("attachments", (ArrayList<Attachment>) editReply.getAttachment());
            }
            if (parentReply == null) {
                data.putBoolean("isFromMain", true);
                data.putParcelable("group", group);
            }
            // Each server image becomes an AlbumItem that carries only its URL, is flagged
            // fromServer and is typed as a picture.
            List<TopicImage> images = editReply.getImg_data();
            if (images != null && !images.isEmpty()) {
                List<AlbumItem> albumItems = new ArrayList<>();
                for (TopicImage item : images) {
                    AlbumItem albumItem = new AlbumItem();
                    albumItem.setFromServer(true);
                    albumItem.setMediaUrl(item.getImgUrl());
                    albumItem.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
                    albumItems.add(albumItem);
                }
                // The cast holds because albumItems was created as an ArrayList.
                data.putParcelableArrayList("historyImages", (ArrayList<AlbumItem>) albumItems);
            }
        } else {
            putDraftIntoBundle(data);

            if (!TextUtils.isEmpty(hintText)) {
                data.putString("hintText", hintText);
            } else {
                data.putString("hintText", getString(R.string.something_xuexitong_reply));
            }
            if (!TextUtils.isEmpty(replyUuid)) {
                data.putBoolean("isFromMain", false);
            } else {
                data.putBoolean("isFromMain", true);
            }
            data.putParcelable("group", group);
        }
        data.putInt("canChooseOriginalImg", canChooseOriginalImg);
        // A non-course group gets the exam and manager flags only when its auth's addMem is 1. A
        // course group gets isCourseGroup instead and never these flags.
        if (!isCourseGroup(group)) {
            GroupAuth auth = group.getGroupAuth();
            if (auth != null && auth.getAddMem() == 1) {
                data.putBoolean("showExam", true);
                data.putBoolean("isManager", true);
            }
        } else {
            data.putBoolean("isCourseGroup", isCourseGroup(group));
        }
        showFragment(data);
    }

    @Override
    public boolean readArguments(Bundle data) {
        super.readArguments(data);
        group = data.getParcelable("group");
        dataUuid = data.getString("dataUuid", "");
        updateUuid = data.getString("updateUUID", "");
        replyCache = new TopicReplyCacheDao(hostContext);
        hintText = data.getString("hintText", "");
        replyUuid = data.getString("replyUuid", "");
        return group != null;
    }

    @Override
    public void putDraftIntoBundle(Bundle data) {
        // A null group id or an id of "0" has no draft slot, so the bundle is left untouched.
        if (group == null || group.getId() == null || group.getId().equals("0")) {
            return;
        }
        TopicReplyCache replyCache = this.replyCache.findByTopicId(String.valueOf(group.getId()));
        if (replyCache == null) {
            return;
        }

        // The cached parent is restored only when all four conditions hold: no parent is set yet,
        // isFromMain is false, the cache's topic id matches the group id as text, and the parent
        // id is positive. For example, topic id 42 becomes "42" and matches a group id of "42".
        if (parentReply == null && !isFromMain
                && ("" + replyCache.getTopicId()).equals(group.getId()) && replyCache.getParentId() > 0) {
            parentReply = new TopicReply();
            parentReply.setId(replyCache.getParentId());
            parentReply.setCreater_name(replyCache.getParentName());
        }
        data.putString("historyText", replyCache.getContent());
        // When the parsed list is empty, no historyImages key is added.
        List<AlbumItem> albumItems = parseAlbumItems(replyCache.getImages());
        if (!albumItems.isEmpty()) {
            ArrayList<AlbumItem> albums = new ArrayList<>();
            albums.addAll(albumItems);
            data.putParcelableArrayList("historyImages", albums);
        }
    }

    private Object buildClassInfo() {
        return ClassIdHelper.buildKey(courseGroupClass, 0);
    }

    private boolean isCourseGroup(Group group) {
        // A course group is recognised only by a department id of 10000.
        return group.getDeptId() == 10000;
    }

    @Override
    public void openLive() {
        checkVerification();
    }

    private void checkVerification() {
        RealNameHelper.checkRealNameVerified(hostContext, new RealNameHelper.RealNameCallback() {
            @Override
            public void onVerified() {
                openViewer();
            }
        });
    }

    private void openViewer() {
        // When the client tool is blocked, the helper handles it and no viewer is started.
        if (ClientToolUtil.shouldBlock()) {
            ClientToolUtil.handleBlocked(hostContext);
        } else {
            WebViewerParams params = new WebViewerParams();
            params.setUrl(ApiUrls2.noteLiveUrl(hostContext, 1));
            params.setUseClientTool(1);
            Intent intent = new Intent(hostContext, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            startActivityForResult(intent, REQUEST_WEB_VIEWER);
        }
    }

    @Override
    public String getSubmitUrl() {
        List<NameValuePair> nvps = new ArrayList<>();
        if (uuid == null) {
            uuid = UUID.randomUUID();
        }
        nvps.add(new BasicNameValuePair("puid", AccountManager.getInstance().getCurrentAccount().getPuid()));
        nvps.add(new BasicNameValuePair("bbsid", group.getBbsid()));
        nvps.add(new BasicNameValuePair("dataUuid", "" + dataUuid));
        if (resultImageWidth > 0) {
            nvps.add(new BasicNameValuePair("maxW", "" + resultImageWidth));
        }

        if (hasEditReply()) {
            nvps.add(new BasicNameValuePair("uuid", "" + updateUuid));
            return ApiUrls2.updateCommentUrl(nvps);
        } else {
            nvps.add(new BasicNameValuePair("uuid", "" + uuid));
            if (!TextUtils.isEmpty(replyUuid)) {
                nvps.add(new BasicNameValuePair("replyUuid", "" + replyUuid));
            }
            return ApiUrls2.addCommentUrl(nvps);
        }
    }

    @Override
    public void openSignIn() {
        WebViewerParams params = new WebViewerParams();
        // When the group or its bbsid is missing, the URL is empty, but the viewer still opens.
        String url = (group == null || StringUtils3.isEmpty(group.getBbsid())) ? "" : ApiUrls2.getSignView(hostContext, 6, group.getBbsid(), group.getId());
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setPostFields(buildPostFields());
        Intent intent = new Intent(hostContext, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_VIEWER);
    }

    public static final int REQUEST_ADD_QUESTION = 65442;

    @Override
    public void openExamination() {
        // Unlike openSignIn, nothing opens here without a bbsid. The URL carries the current puid
        // and the group id, and the result returns under REQUEST_ADD_QUESTION.
        if (group != null && !TextUtils.isEmpty(group.getBbsid())) {
            WebViewerParams params = new WebViewerParams();
            String url = String.format(ServerUrls.MOBILE_LEARN_URL + "testPaper/preAddQuestion?uid=%s&appType=6&notFromGroupCreateActive=false&groupId=%s", AccountManager.getInstance().getCurrentAccount().getPuid(), group.getId());
            params.setUrl(url);
            params.setUseClientTool(1);
            params.setPostFields(buildPostFields());
            Intent intent = new Intent(hostContext, WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            startActivityForResult(intent, REQUEST_ADD_QUESTION);
        }
    }

    @Override
    public void openRedPacket() {
        Bundle data = new Bundle();
        TorviLinParam attr = new TorviLinParam();
        attr.setStype("3");
        data.putParcelable("attachs", attr);
        data.putInt("memberCount", group.getMem_count());
        data.putInt(Codes.EXTRA_FROM, Codes.FROM_GROUP_REPLY);
        FragmentLauncher.startFragmentForResult(this, SendRedPacketFragment.class, data, REQUEST_RED_PAPER);
    }

    @Override
    public void onSubmitFinished(String message) {
        super.onSubmitFinished(message);
        if (!hasEditReply()) {
            replyCache.deleteByTopicId(String.valueOf(group.getId()));
        }
    }

    @Override
    public void handleNewReply(TData<ReplyResult> rs, String content, List<AtToInfo> atToUsers, List<Attachment> attachments) {
        if (rs != null) {
            if (rs.getResult() == 1) {
                if (replyCache != null && group != null) {
                    replyCache.deleteByTopicId(String.valueOf(group.getId()));
                }
                ToastUtils2.show(hostContext, rs.getMsg());
                String replyResult = rs.getJson();
                if (!TextUtils.isEmpty(replyResult)) {
                    try {

                        JSONObject jsonObject = new JSONObject(replyResult);
                        String reply = jsonObject.optString("data");

                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("reply", reply);
                        intent.putExtra("args", bundle);

                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                String errorMsg = "评论失败";
                if (!TextUtils.isEmpty(rs.getMsg())) {
                    errorMsg = rs.getMsg();
                }
                ToastUtils2.show(hostContext, errorMsg);
            }
        }
    }


    @Override
    public void onRedPacketSubmitted(AttRedPacket attRedPacket, ReplyResult replyResult, List<Attachment> attachments) {

    }


    private void clearPendingState() {
    }

    @Override
    public void setCallback(ReplyEditor.ReplyCallback replyCallback) {
        super.setCallback(replyCallback);
    }

    @Override
    public void saveDraft(String textInput, String atNamesJson, List<AlbumItem> images) {
        if (hasEditReply()) {
            return;
        }
        if (group == null || group.getId() == null || group.getId().equals("0")) {
            return;
        }
        if (StringUtils3.isEmpty(textInput) && images.isEmpty()) {
            replyCache.deleteByTopicId(String.valueOf(group.getId()));
            return;
        }

        TopicReplyCache oldCache = replyCache.findByTopicId(String.valueOf(group.getId()));
        boolean changed = oldCache == null;
        if (!changed) {
            // Text is compared as typed, so whitespace-only edits also rewrite the cache.
            // The stored content itself is kept untrimmed.
            changed = !(StringUtils3.isEqual(textInput, oldCache.getContent())
                    && isSameAlbums(images, parseAlbumItems(oldCache.getImages())));
        }

        if (!changed) {
            return;
        }

        // When there are no images or serialization fails, the stored image list is the empty
        // string.
        String imageList = "";
        if (images != null && !images.isEmpty()) {
            try {
                imageList = JsonParser.getInstance().toJson(images);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        TopicReplyCache replyCache = new TopicReplyCache();

        replyCache.setUid(AccountManager.getInstance().getCurrentAccount().getUid());
        replyCache.setGroupId(group.getId());

        // The parent id and name are stored only when answering a reply, which lets
        // putDraftIntoBundle rebuild parentReply later.
        if (parentReply != null) {
            replyCache.setParentId(parentReply.getId());
            replyCache.setParentName(parentReply.getCreater_name());
        }
        // Long.parseLong needs a numeric group id; a non-numeric id throws NumberFormatException
        // here, before anything is saved.
        replyCache.setTopicId(Long.parseLong(group.getId()));
        replyCache.setContent(textInput);
        replyCache.setAtTo(atNamesJson);
        replyCache.setImages(imageList);

        this.replyCache.save(replyCache);
    }

    @Override
    public void onAttachmentsSubmitted(List<Attachment> attachments) {
    }
}
