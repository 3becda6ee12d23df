/*
 * Reply editor for a group topic, built on ReplyEditor. Arguments supply the group, topic and
 * optional course class item; setupFragmentArgs then prepares the editor either to edit an
 * existing reply or to write a new one, restoring a saved draft in the second case. getSubmitUrl
 * builds the add or update request, and handleNewReply turns the server result into a local
 * TopicReply handed back through the callback. Drafts for new replies are kept per topic id in
 * TopicReplyCacheDao, written by saveDraft and removed after a successful submit. Further methods
 * open web pages for exams, sign-in and live notes, and the red packet sender.
 */
package topic.body;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.ReplyResult;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.TopicReplyCache;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.TopicReplyItem;
import com.elnoren.mobile.torvilin.TorviLinParam;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.to.TData;

import app.misavio.ServerUrls;
import app.api.ApiUrls2;
import app.lifecycle.FragmentLauncher;
import app.user.profile.RealNameHelper;
import app.group.classid.ClassIdHelper;
import contact.repository.CacheManager;
import app.base2.Codes;
import app.chat.adapter.SendRedPacketFragment;
import app.live.player.ClientToolUtil;
import app.net.http2.StringUtils3;
import e.g.u.v0.groupdb.TopicReplyCacheDao;
import app.torvilin.RedPacketSender;
import json.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.message.BasicNameValuePair;

public class TopicReplyFragment extends ReplyEditor {

    /**
     * Distinct request codes that tell apart the results of the pages this fragment starts.
     */
    public static final int REQUEST_REPLY_EDIT = 0xff23;
    public static final int REQUEST_WEB_VIEWER = 0xffe8;
    public static final int REQUEST_RED_PAPER = 0xffe9;
    public static final int REQUEST_COMMON_WEB = 0xffA2;
    public static final String COURSE_GROUP_CLASS_INFO_KEY = "courseGroupClassInfo";
    public boolean isReplyBody;
    public Group group;
    public Topic topic;
    public CourseGroupClassItem courseGroupClassItem;
    public TopicReplyCacheDao replyCache;

    /**
     * Created once on the first getSubmitUrl call and reused afterwards, so every submit from this
     * fragment instance carries the same uuid.
     */
    public UUID uuid;

    public static TopicReplyFragment newInstance(Bundle args) {
        TopicReplyFragment fragment = new TopicReplyFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * The live page opens only after the real-name check reports the user verified.
     */
    private void registerLoginCallback() {
        RealNameHelper.checkRealNameVerified(hostContext, new RealNameHelper.RealNameCallback() {
            @Override
            public void onVerified() {
                openTopicPage();
            }
        });
    }

    /**
     * When the client tool is unavailable only a tip is shown; otherwise the live note page opens
     * in the web viewer with the client tool turned on.
     */
    private void openTopicPage() {
        if (ClientToolUtil.isUnavailable()) {
            ClientToolUtil.showUnavailableTip(hostContext);
        } else {
            WebViewerParams wvp = new WebViewerParams();
            wvp.setUrl(ApiUrls2.noteLiveUrl(hostContext, 1));
            wvp.setUseClientTool(1);
            Intent intent = new Intent(hostContext, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", wvp);
            startActivityForResult(intent, REQUEST_WEB_VIEWER);
        }
    }

    private Object getCourseGroupTag() {
        return ClassIdHelper.buildKey(courseGroupClassItem, 0);
    }

    /**
     * A group counts as a course group when its dept id equals 10000; setupFragmentArgs uses this
     * to choose which extra flags the editor gets.
     */
    private boolean isCourseGroup(Group group) {
        return group.getDeptId() == 10000;
    }

    /**
     * Opens the exam page only for a group with a bbsid, passing the user's puid and the group id
     * in the URL and the shared post fields.
     */
    @Override
    public void openExamination() {
        if (group != null && !TextUtils.isEmpty(group.getBbsid())) {
            WebViewerParams wvp = new WebViewerParams();
            wvp.setUrl(String.format(ServerUrls.MOBILE_LEARN_URL + "testPaper/preAddQuestion?uid=%s&appType=6&notFromGroupCreateActive=false&groupId=%s", AccountManager.getInstance().getAccount().getPuid(), group.getId()));
            wvp.setUseClientTool(1);
            wvp.setPostFields(buildPostFields());
            Intent intent = new Intent(hostContext, WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", wvp);
            startActivityForResult(intent, REQUEST_COMMON_WEB);
        }
    }

    /**
     * Opens the red packet sender with the group's member count; its result returns under
     * REQUEST_RED_PAPER.
     */
    @Override
    public void openRedPacket() {
        Bundle args = new Bundle();
        TorviLinParam param = new TorviLinParam();
        param.setStype("3");
        args.putParcelable("attachs", param);
        args.putInt("memberCount", group.getMem_count());
        args.putInt(Codes.EXTRA_FROM, Codes.FROM_TOPIC_REPLY);
        FragmentLauncher.startFragmentForResult(this, SendRedPacketFragment.class, args, REQUEST_RED_PAPER);
    }

    /**
     * When the group is null or has no bbsid the viewer is still started, with an empty URL.
     */
    @Override
    public void openSignIn() {
        WebViewerParams wvp = new WebViewerParams();
        wvp.setUrl(group != null && !StringUtils3.isEmpty(group.getBbsid()) ? ApiUrls2.addMessage(hostContext, 6, group.getBbsid(), group.getId()) : "");
        wvp.setUseClientTool(1);
        wvp.setPostFields(buildPostFields());
        Intent intent = new Intent(hostContext, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", wvp);
        startActivityForResult(intent, REQUEST_WEB_VIEWER);
    }

    /**
     * Editing adds rid and topicId and uses the update URL; a new reply sends topicUUID to the add
     * URL. replyId is added only when answering another reply, and tag only for a course class
     * item.
     */
    @Override
    public String getSubmitUrl() {
        List<BasicNameValuePair> params = new ArrayList<>();
        if (uuid == null) {
            uuid = UUID.randomUUID();
        }
        params.add(new BasicNameValuePair("puid", AccountManager.getInstance().getAccount().getPuid()));
        params.add(new BasicNameValuePair("uuid", uuid + ""));
        if (hasEditReply()) {
            params.add(new BasicNameValuePair("rid", editReply.getId() + ""));
        }
        if (parentReply != null) {
            params.add(new BasicNameValuePair("replyId", parentReply.getId() + ""));
        }
        if (courseGroupClassItem != null) {
            params.add(new BasicNameValuePair("tag", getCourseGroupTag() + ""));
        }
        params.add(new BasicNameValuePair("maxW", resultImageWidth + ""));//图片宽
        if (hasEditReply()) {
            params.add(new BasicNameValuePair("topicId", topic.getId() + ""));
            return ApiUrls2.updateReplyUrl(params);
        } else {
            params.add(new BasicNameValuePair("topicUUID", topic.getUuid()));
            return ApiUrls2.addReplyUrl(params);
        }
    }

    /**
     * Editing fills the editor with the reply's text, attachments and server images; a new reply
     * gets its saved draft. group is dereferenced near the end, so readArguments must have found a
     * group.
     */
    @Override
    public void setupFragmentArgs() {
        Bundle args = new Bundle();
        args.putInt("inputType", inputType);
        args.putInt("maxImageCount", maxImageCount);
        args.putString("from", "from_group");
        if (hasEditReply()) {
            args.putString("hintText", String.format(getString(R.string.topic_reply_note_edit), editReply.getCreater_name()));
            args.putString("historyText", editReply.getContent());
            if (null != editReply && editReply.getAttachment() != null) {
                args.putParcelableArrayList("attachments", (ArrayList<? extends Parcelable>) editReply.getAttachment());
            }
            // The group and the isFromMain flag go only to replies on the topic itself, not to
            // answers to another reply.
            if (parentReply == null) {
                args.putBoolean("isFromMain", true);
                args.putParcelable("group", group);
            }
            List<TopicImage> images = editReply.getImg_data();
            if (images != null && !images.isEmpty()) {
                ArrayList<AlbumItem> cachedImages = new ArrayList<>();
                // Server images are wrapped as picture AlbumItems marked as coming from the
                // server, so the editor shows them next to newly picked images.
                for (TopicImage img : images) {
                    AlbumItem albumItem = new AlbumItem();
                    albumItem.setFromServer(true);
                    albumItem.setMediaUrl(img.getImgUrl());
                    albumItem.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
                    cachedImages.add(albumItem);
                }
                args.putParcelableArrayList("historyImages", cachedImages);
            }
        } else {
            putDraftIntoBundle(args);
            if (parentReply == null) {
                args.putString("hintText", getString(R.string.something_xuexitong_reply));
                args.putBoolean("isFromMain", true);
                args.putParcelable("group", group);
            } else {
                args.putString("hintText", getString(R.string.topiclist_code_Reply) + parentReply.getCreater_name());
            }
        }
        args.putInt("canChooseOriginalImg", canChooseOriginalImg);
        // Non-course groups show the exam entry and manager flag only when the group auth's addMem
        // is 1; course groups get just the isCourseGroup flag.
        if (!isCourseGroup(group)) {
            GroupAuth auth = group.getGroupAuth();
            if (auth != null && auth.getAddMem() == 1) {
                args.putBoolean("showExam", true);
                args.putBoolean("isManager", true);
            }
        } else {
            args.putBoolean("isCourseGroup", isCourseGroup(group));
        }
        showFragment(args);
    }

    /**
     * Returns false when the group or topic is missing; the draft store is created before that
     * check, so it exists either way.
     */
    @Override
    public boolean readArguments(Bundle arguments) {
        super.readArguments(arguments);
        isReplyBody = arguments.getBoolean("replyBody");
        group = arguments.getParcelable("group");
        topic = arguments.getParcelable("topic");
        courseGroupClassItem = arguments.getParcelable(COURSE_GROUP_CLASS_INFO_KEY);
        replyCache = new TopicReplyCacheDao(hostContext);
        if (group == null || topic == null) {
            return false;
        }
        return true;
    }

    /**
     * Drafts are looked up by topic id and skipped for a group with no id or id "0".
     */
    @Override
    public void putDraftIntoBundle(Bundle args) {
        if (group == null || group.getId() == null || group.getId().equals("0")) {
            return;
        }
        TopicReplyCache cache = replyCache.findByTopicId(String.valueOf(topic.getId()));
        if (null == cache) {
            return;
        }
        // A draft written as an answer to another reply brings back that parent reply, but only
        // when no parent is set, this is not a reply to the topic body, the topic ids match and
        // the stored parent id is above 0.
        if (parentReply == null && !isReplyBody && cache.getTopicId() == topic.getId() && cache.getParentId() > 0) {//对评论回复
            parentReply = new TopicReply();
            parentReply.setId(cache.getParentId());
            parentReply.setCreater_name(cache.getParentName());
        }
        args.putString("historyText", cache.getContent());
        // The list is copied into an ArrayList because putParcelableArrayList needs that type.
        List<AlbumItem> cachedImages = parseAlbumItems(cache.getImages());
        if (!cachedImages.isEmpty()) {
            ArrayList<AlbumItem> imagesForEdit = new ArrayList<>();
            imagesForEdit.addAll(cachedImages);
            args.putParcelableArrayList("historyImages", imagesForEdit);
        }
    }

    @Override
    public void openLive() {
        registerLoginCallback();
    }

    /**
     * Only a new reply clears the topic's draft; editing an existing reply leaves any draft in
     * place.
     */
    @Override
    public void onSubmitFinished(String s) {
        super.onSubmitFinished(s);
        if (!hasEditReply()) {
            if (topic  != null) {
                replyCache.deleteByTopicId(String.valueOf(topic.getId()));
            }
        }
    }

    @Override
    public void onRedPacketSubmitted(AttRedPacket attRedPacket, ReplyResult replyResult, List<Attachment> attachments) {
        RedPacketSender.sendRedPacket(group, topic, editReply, attachments);
    }

    /**
     * Clears the cache manager, then builds the local reply from server data (id, images, floor,
     * at-list) and the current account (uid, puid, name). Integer.parseInt throws
     * NumberFormatException if the account uid or puid is not numeric.
     */
    @Override
    public void handleNewReply(TData<ReplyResult> replyResultTData, String content, List<AtToInfo> atToInfos, List<Attachment> attachments) {
        CacheManager.getInstance().clearAll();
        ReplyResult replyResult = replyResultTData.getData();
        TopicReply reply = new TopicReply();
        reply.setId(replyResult.getReplyId());
        reply.setContent(content);
        reply.setCreate_time(System.currentTimeMillis());
        reply.setCreater_id(Integer.parseInt(AccountManager.getInstance().getAccount().getUid()));
        reply.setCreaterPuid(Integer.parseInt(AccountManager.getInstance().getAccount().getPuid()));
        reply.setCreater_name(AccountManager.getInstance().getAccount().getName());
        reply.setImg_data(replyResult.getImg_data());
        reply.setAttachment(attachments);
        reply.setContentTag(replyResult.getContent());
        TopicReplyItem replyItem = replyResult.getReply();
        if (replyItem != null) {
            reply.setScore(replyItem.getScore());
            reply.setUuid(replyItem.getUuid() + "");
        }
        // Photo, floor and school are set only for replies to the topic itself; the at-list is set
        // in both cases.
        if (parentReply == null) {
            reply.setPhoto(AccountManager.getInstance().getAccount().getPic());//pic
            reply.setFloor(replyResult.getFloor());
            reply.setCreaterFacility(AccountManager.getInstance().getAccount().getSchoolname());
            reply.setAtTo(replyResult.getAtTo());
        } else {
            reply.setAtTo(replyResult.getAtTo());
        }
        // The red packet is sent only when the first attachment has type 19 and carries red packet
        // data.
        if (attachments != null && !attachments.isEmpty()) {
            Attachment att = attachments.get(0);
            if (att != null && att.getAttachmentType() == 19 && att.getAtt_red_packet() != null) {
                RedPacketSender.sendRedPacket(group, topic, reply, attachments);
            }
        }
        onReplyPosted();
        // The callback receives status 1, the raw response JSON and the built reply; nothing is
        // sent when no callback is set.
        Bundle result = new Bundle();
        result.putInt("resultStatus", 1);
        result.putString("resultJson", replyResultTData.getJson());
        result.putParcelable("reply", reply);
        if (callback != null) {
            callback.onReplyResult(result);
        }
    }

    /**
     * Drafts are kept only for new replies, and only when the group has an id other than "0" and a
     * topic is set. images is dereferenced, so it must not be null.
     */
    @Override
    public void saveDraft(String content, String atTo, List<AlbumItem> images) {
        if (!hasEditReply()) {
            if (group == null || group.getId() == null || group.getId().equals("0") || topic == null) {
                return;
            }
            // Empty text with no images removes the stored draft instead of saving an empty one.
            if (StringUtils3.isEmpty(content) && images.isEmpty()) {
                replyCache.deleteByTopicId(String.valueOf(topic.getId()));
                return;
            }

            TopicReplyCache cache = replyCache.findByTopicId(String.valueOf(topic.getId()));
            boolean needSave = true;
            if (cache != null) {
                // The write is skipped when the trimmed text equals the stored text and the image
                // lists match.
                if (StringUtils3.equals(content.trim(), cache.getContent()) && isSameAlbums(images, parseAlbumItems(cache.getImages()))) {
                    needSave = false;
                }
            }
            if (!needSave) {
                return;
            }
            String json = "";
            if (images != null && !images.isEmpty()) {
                // If serializing the images fails, the draft is still saved, with an empty images
                // string.
                try {
                    json = JsonParser.getInstance().toJson(images);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            cache = new TopicReplyCache();
            cache.setUid(AccountManager.getInstance().getAccount().getUid());
            cache.setGroupId(group.getId());
            if (parentReply != null) {
                cache.setParentId(parentReply.getId());
                cache.setParentName(parentReply.getCreater_name());
            }
            cache.setTopicId(topic.getId());
            cache.setContent(content);
            cache.setAtTo(atTo);
            cache.setImages(json);
            replyCache.save(cache);
        }
    }

    private void unusedHook() {

    }

    @Override
    public void onAttachmentsSubmitted(List<Attachment> attachments) {

    }
}
