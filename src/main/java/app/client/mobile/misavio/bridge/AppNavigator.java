package app.client.mobile.misavio.bridge;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.elnoren.misavio.aphone.ui.chapter.detail.bean.Course2;
import com.elnoren.misavio.aphone.ui.chapter.detail.bean.Knowledge2;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.Knowledge;
import com.elnoren.misavio.flower.ViewMoocPetal;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.CourseList;
import com.elnoren.mobile.attachment.bean.ForwardCourse;
import com.elnoren.mobile.attachment.bean.ForwardSetting;
import com.elnoren.mobile.attachment.model.AttCourse;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.chat.ui.LargeCourseMessageActivity;
import com.elnoren.mobile.misavio.ui.MisaVioLessonWebActivity;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.GroupMemberActivity;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.group.ui.TopicSubListFragment;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import app.course.data.CourseNavigator;
import app.attachment.select.ResultCallback2;
import app.misavio.ServerUrls;
import app.misavio.settings.LessonLoader;
import app.lifecycle.FragmentLauncher;
import app.main.course.data.attachment.select.AttachmentSelectCallback;
import app.video.upload.ConversationManager;
import app.valsazo.ui.LiveLauncher;
import app.base2.Codes;
import notice.folder.edit.NoticeListFragment;
import app.capture.task.ChatUtil;
import app.capture.task.BookUtils;
import app.editor.HtmlEditorFragment;
import app.forward.AttachmentFactory;
import topic.body.GroupChatFragment;
import app.group.select.GroupNavigator;
import app.group.select.TopicManager;
import app.course.list.ResourceManager;
import app.clazz.manage.CourseListFragment;
import app.attachment.AttachmentOpener;
import app.net.http2.StringUtils3;
import json.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CourseNavigator by turning course-module requests into intents, fragments, chat
 * lookups and live launches. Apart from the guards each method shows, inputs are used as given.
 */
public class AppNavigator implements CourseNavigator {
    @Override
    public void init(Context context) {

    }

    @Override
    public void openCourse(Context context, Course course, int rule, String chatFolderId, String chatId) {
        if (course != null) {
            // Both branches build the same intent, so the class count does not change the result.
            // chatFolderId and chatId are not used. A null course opens nothing.
            if (course.clazzList.size() > 1) {
                context.startActivity(GroupNavigator.createCourseTopicListIntentNoDiscuss(context, null,
                        course.bbsid, null, course, rule, 0, course.clazzList));
            } else {
                context.startActivity(GroupNavigator.createCourseTopicListIntentNoDiscuss(context, null,
                        course.bbsid, null, course, rule, 0, course.clazzList));
            }
        }
    }

    @Override
    public boolean checkUnitConfig(Context context) {
        return AccountManager.getInstance().checkUnitConfig(AccountManager.getInstance().getAccount().getUnitConfigInfo());
    }

    @Override
    public void openGroupMembers(Context context, String bbsid) {
        Intent intent = new Intent(context, GroupMemberActivity.class);
        Bundle bundle = new Bundle();
        Group groupInfo = new Group();
        groupInfo.setBbsid(bbsid);
        bundle.putParcelable("groupInfo", groupInfo);
        bundle.putInt("intent_from", 44027);
        intent.putExtra("args", bundle);
        context.startActivity(intent);
    }

    @Override
    public void bindPetal(ViewMoocPetal mooc1CloudCenter, String resourceFolderId, String cataId, Activity c) {
    }

    @Override
    public int getUnreadCount(Context context, String conversationId) {
        if (StringUtils3.isEmpty(conversationId)) {
            return 0;
        }
        // Without a chat manager, this reports 0 unread instead of failing. markConversationRead
        // below has the same guard.
        if (EMClient.getInstance().chatManager() == null) {
            return 0;
        }
        EMConversation em = EMClient.getInstance().chatManager().getConversation(conversationId);
        // A conversation that does not exist counts as 0 unread.
        return em != null ? em.getUnreadMsgCount() : 0;
    }

    @Override
    public Fragment createGroupFragment(String bbsid) {
        Fragment fragment = new GroupChatFragment();
        Bundle bundle = new Bundle();
        Group groupInfo = new Group();
        groupInfo.setBbsid(bbsid);
        bundle.putParcelable("groupInfo", groupInfo);
        bundle.putInt("intent_from", 44027);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void openUriInBrowser(Activity activity, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // Any url is handed to ACTION_VIEW. If no app can handle the uri, nothing opens.
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out);
    }

    @Override
    public Fragment createTopicListFragment(String bbsid) {
        Bundle args = new Bundle();
        Group groupInfo = new Group();
        groupInfo.setBbsid(bbsid);
        args.putParcelable("groupInfo", groupInfo);
        args.putInt("from", 2);
        TopicSubListFragment fragment = new TopicSubListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void openLive(Activity activity, String jsonBody) {
        try {
            JSONObject object = new JSONObject(jsonBody);
            // "description" may hold a JSON string or a nested object. optString returns "" when
            // the key is absent; if the key holds an object, the object is serialized into JSON
            // text again here.
            String liveParams = object.optString("description");
            if (StringUtils3.isEmpty(liveParams)) {
                JSONObject descJson = object.optJSONObject("description");
                if (descJson != null) {
                    liveParams = descJson.toString();
                }
            }
            if (!StringUtils3.isEmpty(liveParams)) {
                LiveParams params = JsonParser.getInstance()
                        .fromJson(liveParams, LiveParams.class);
                if (params == null) {
                    return;
                }
                // Yunshi streams with live state 2 are watched and all other states are started.
                // Other streams use the raw description JSON, and the title falls back to the
                // viewer name.
                if (params.getIsYunShi() == 1) {
                    if(params.getLiveState() == 2){
                        LiveLauncher.openLiveReplay(activity, params, params.getLiveTitle());
                    }else {
                        LiveLauncher.openLivePlayer(activity, params, params.getLiveTitle());
                    }
                } else {
                    app.live.player.LiveLauncher.launchLive(activity, liveParams,
                            TextUtils.isEmpty(params.getLiveTitle())
                                    ? params.getViewerName()
                                    : params.getLiveTitle());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getCurrentUid(Context context) {
        return AccountManager.getInstance().getAccount().getUid();
    }

    @Override
    public void showImageViewer(Activity context, String args) {
        if (StringUtils3.isBlank(args)) {
            return;
        }
        ArrayList<String> urls = new ArrayList<>();
        int index = 0;
        try {
            JSONObject json = new JSONObject(args);
            // showIndex defaults to 0 when absent. It is passed through without checking it
            // against the list size.
            index = json.optInt("showIndex");
            JSONArray array = json.optJSONArray("imageUrls");
            // The pattern matches a path segment of two digit runs joined by "_", e.g.
            // "/800_600/". For a url like ".../star3/800_600/x.jpg" this gives
            // ".../star3/origin/x.jpg". Every matching segment is replaced.
            Pattern pattern = Pattern.compile("/[0-9]*[0-9]_[0-9]*[0-9]/");
            // If "imageUrls" is missing, array is null and the loop throws. The catch below
            // absorbs it and no viewer opens. A non-object entry fails the same way.
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                String url = object.optString("imageUrl");
                // swap the size segment of star3 image urls for the original image
                if (url.contains("star3")) {
                    if (!url.contains("/origin/")) {
                        url = pattern.matcher(url).replaceAll("/origin/");
                    }
                }
                urls.add(url);
            }
            if (!urls.isEmpty()) {
                TopicImageViewerActivity.launchWithUrlsEdit(context, urls, index, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openNoticeEditor(Context context, String courseId, String courseName, int isMirror, ArrayList<Clazz> clazzList) {
        Intent intent = new Intent(context, CreateNoticeEditorActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("courseid", courseId);
        bundle.putString("courseName", courseName);
        bundle.putInt("mFrom", 1);
        bundle.putInt("isMirror", isMirror);
        bundle.putParcelableArrayList("clazzList", clazzList);
        intent.putExtra("args", bundle);
        context.startActivity(intent);
    }

    @Override
    public void openWebPage(Context context, String web_root_url, int id, String chatid) {
        openWebViewer(context, web_root_url, id, chatid, 1);
    }

    @Override
    public void openWebViewer(Context context, String web_root_url, int id, String chatid, int isShowCloseBtnOnForwardPage) {
        WebViewerParams params = buildWebParams(web_root_url, id, chatid, isShowCloseBtnOnForwardPage);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        context.startActivity(intent);
    }

    @Override
    public void selectResources(Context context, ResultCallback2 resultCallback2) {
        List<String> userChannelIDArr = new ArrayList<>();
        userChannelIDArr.add("100000001");
        userChannelIDArr.add("100000017");
        Intent intent = ResourceSelectorFragment.createIntentWithLists(context,
                ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT.ordinal(),
                false, userChannelIDArr, null, 1, false);
        context.startActivity(intent);
        // The callback is registered after startActivity, on a single shared ResourceManager slot,
        // so a later selection request replaces it. It clears itself on first delivery so it fires
        // only once.
        ResourceManager.getInstance().setCallback(new ResourceManager.ResourceCallback() {
            @Override
            public void onResourcesSelected(List<Resource> resources) {
                ResourceManager.getInstance().setCallback((ResourceManager.ResourceCallback) null);
                // On an empty selection, resultCallback2 is never called.
                if (!resources.isEmpty()) {
                    try {
                        JSONArray array = new JSONArray();
                        for (Resource res : resources) {
                            JSONObject entry = new JSONObject();
                            String id = res.getKey();
                            // Resources with an empty key are skipped. If every key is empty, the
                            // callback still receives "[]".
                            if (StringUtils3.isEmpty(id)) {
                                continue;
                            }
                            // A "mooc_" prefix is stripped to get the bare id, e.g. "mooc_123"
                            // gives "123". substring(5) is the prefix length.
                            if (id.startsWith("mooc_")) {
                                id = id.substring(5);
                            }
                            entry.put("id", id);
                            array.put(entry);
                        }
                        resultCallback2.onResult(array.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    @Override
    public Fragment createCourseFragment() {
        return new NoticeListFragment();
    }

    /**
     * Only url is used here. web_root_url, webapp_cpi and course are ignored.
     */
    @Override
    public void openCommonWeb(Context context, String web_root_url, int webapp_cpi, String url, Course course) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(1);
        Intent intent = new Intent(context, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        context.startActivity(intent);
    }

    @Override
    public void markConversationRead(Context context, String conversationId) {
        if (StringUtils3.isEmpty(conversationId)) {
            return;
        }
        if (EMClient.getInstance().chatManager() == null) {
            return;
        }
        EMConversation em = EMClient.getInstance().chatManager().getConversation(conversationId);
        if (em != null) {
            em.markAllMessagesAsRead();
        }
    }

    @Override
    public void openClassChat(Context context, Clazz clazz, boolean openMission) {
        Intent intent = null;
        // Classes without a chatid open the large-course message screen with a plain
        // startActivity. Those with a chatid go through CourseChatActivity's own launcher with the
        // same extras.
        if (StringUtils3.isEmpty(clazz.chatid)) {
            intent = new Intent(context, LargeCourseMessageActivity.class);
        } else {
            intent = new Intent(context, CourseChatActivity.class);
        }
        ChatCourseInfo courseInfo = ConversationManager.getInstance(context).toCourseInfo(clazz, true);
        intent.putExtra("chatCourseInfo", courseInfo);
        intent.putExtra("imGroupName", courseInfo.getChatid());
        intent.putExtra("openMission", openMission);
        intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_12);
        if (StringUtils3.isEmpty(clazz.chatid)) {
            context.startActivity(intent);
        } else {
            CourseChatActivity.startFromIntent(context, intent);
        }
    }

    /**
     * The arguments are placed by position, not by name: web_root_url becomes the title and chatid
     * becomes the url. The id argument is never read.
     */
    public WebViewerParams buildWebParams(String web_root_url, int id, String chatid, int isShowCloseBtnOnForwardPage) {
        WebViewerParams params = new WebViewerParams();
        params.setTitle(web_root_url);
        params.setUseClientTool(1);
        params.setUrl(chatid);
        params.setShowCloseBtnOnForwardPage(isShowCloseBtnOnForwardPage);
        return params;
    }

    @Override
    public void openMisavioLesson(Context context, String title, String url, String extras) {
        // The title and url take the title and url slots of buildWebParams. The 2 fills the unused
        // id slot.
        WebViewerParams params = buildWebParams(title, 2, url, 1);
        params.setExtras(extras);
        Intent intent = new Intent(context, MisaVioLessonWebActivity.class);
        intent.putExtra("webViewerParams", params);
        context.startActivity(intent);
    }

    @Override
    public void openTopic(Context context, String mConfigformid, String resourceFolderId, long cataId) {
        Topic topic = new Topic();
        topic.setId(cataId);
        Group group = new Group();
        group.setId(resourceFolderId);
        group.setBbsid(mConfigformid);
        TopicArgsBean args = new TopicArgsBean(group, topic, 2);
        // The intent this returns is discarded. The screen opened is the one built below from the
        // same group and topic values.
        TopicManager.getInstance().createTopicIntent(context, args);
        Intent intent = new Intent(context, TopicBodyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("from", 2);
        bundle.putString("groupId", resourceFolderId);
        bundle.putString("groupBBSId", mConfigformid);
        bundle.putLong("topicId", cataId);
        intent.putExtra("args", bundle);
        context.startActivity(intent);
    }

    @Override
    public void openLink(Activity activity, String body) {
        WebViewerParams webViewer = BookUtils.parseWebViewerParams(body);
        // Nothing opens when the body does not parse or has a blank url. Load type 1 opens in-app,
        // load type 2 opens the system browser, and any other type is ignored.
        if (webViewer != null && !StringUtils3.isBlank(webViewer.getUrl())) {
            if (webViewer.getLoadType() == 1) {
                openWebParams(activity, webViewer);
            } else if (webViewer.getLoadType() == 2) {
                openUriInBrowser(activity, webViewer.getUrl());
            }
        }

    }

    @Override
    public void openLiveWithType(Activity activity, String liveInfo, int type, String liveTitle) {
        try {
            JSONObject object = new JSONObject(liveInfo);
            // The object is parsed and then serialized only so that malformed liveInfo throws
            // before LiveParams is built.
            LiveParams params = JsonParser.getInstance()
                    .fromJson(object.toString(), LiveParams.class);
            if (params == null) {
                return;
            }
            if (params.getIsYunShi() == 1) {
                // For Yunshi streams, type 4 means view and type 0 does nothing. Any other type
                // starts the stream. Non-Yunshi streams treat every type other than 4 as start.
                if (type == 4) {
                    LiveLauncher.openLiveReplay(activity, params, liveTitle);
                } else if (type != 0) {
                    LiveLauncher.openLivePlayer(activity, params, liveTitle);
                }
            } else {
                if (type == 4) {
                    app.live.player.LiveLauncher.launchReplay(activity, liveInfo, liveTitle);
                } else {
                    app.live.player.LiveLauncher.launchLive(activity, liveInfo, liveTitle);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openWebAppWithConfig(Activity c, String url, String title, int requestHtmlRespose, String webConfig, String params) {
        WebViewerParams webParams = new WebViewerParams();
        webParams.setUrl(url);
        webParams.setTitle(title);
        webParams.setUseClientTool(1);
        Bundle extra = new Bundle();
        extra.putParcelable("webViewerParams", webParams);
        extra.putString("params", webConfig);
        extra.putString("conf", params);
        FragmentLauncher.startFragmentForResult(c, HtmlEditorFragment.class, extra, requestHtmlRespose, false);
    }

    @Override
    public void selectSpecialChapterResources(Context context, ResultCallback2 resultCallback2) {
        List<String> userChannelIDArr = new ArrayList<>();
        userChannelIDArr.add("100000001");
        userChannelIDArr.add("100000017");
        Intent intent = ResourceSelectorFragment.createIntentWithLists(context,
                ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(),
                false, userChannelIDArr, null, 0, false);
        context.startActivity(intent);
        // This registers a callback that ignores the selection and is never cleared. It also
        // replaces any callback that selectResources left pending.
        ResourceManager.getInstance().setCallback(new ResourceManager.ResourceCallback() {
            @Override
            public void onResourcesSelected(List<Resource> resources) {
            }
        });
    }

    @Override
    public void importResourceLib(Activity context, int requestImportResource) {
        String title = context.getString(R.string.import_course_resource_lib);
        String url = LessonLoader.getUrl(0);
        ChatUtil.openWebAppForResult(context, title, url, requestImportResource);
    }

    @Override
    public void showImages(Context context, List<String> urls, int index) {
        TopicImageViewerActivity.launchWithUrls(context, urls, index);
    }

    @Override
    public void pickAlbumImages(Activity c, int maxSize, int requestAlbum) {
        ArrayList<String> listImg = new ArrayList<>();
        Intent intent = new Intent();
        intent.setClass(c, AlbumActivity.class);
        //一次性发布到选择图片最大张数
        intent.putExtra("selectedBmp", listImg);
        intent.putExtra("imgMaxSize", maxSize);
        c.startActivityForResult(intent, requestAlbum);
    }

    @Override
    public void openNotice(Context contexnt, String json) {
        try {
            JSONObject object = new JSONObject(json);
            // If parsing yields null, info.getId() throws NullPointerException. Only JSONException
            // is caught.
            NoticeInfo info = JsonParser.getInstance().fromJson(object.toString(), NoticeInfo.class);
            Intent intent = new Intent(contexnt, NoticeBodyActivity.class);

            Bundle bundle = new Bundle();
            bundle.putInt("noticeId", info.getId());
            intent.putExtras(bundle);
            contexnt.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void shareKnowledge(Context context, Course course, Knowledge knowledge) {
        Attachment att = new Attachment();
        att.setAttachmentType(17);


        ForwardCourse forwardCourse = new ForwardCourse();
        forwardCourse.setId(course.id);
        forwardCourse.setName(course.name);
        forwardCourse.setImageurl(course.imageurl);
        forwardCourse.setTeacherfactor(course.teacherfactor);

        List<ForwardCourse> forwardCourses = new ArrayList<>();
        forwardCourses.add(forwardCourse);

        CourseList courseList = new CourseList();
        courseList.setData(forwardCourses);

        ForwardSetting forwardSetting = new ForwardSetting();
        forwardSetting.setCourse(courseList);
        forwardSetting.setChapterid(knowledge.id);

        AttCourse atc = new AttCourse();
        atc.setforwardCourse(forwardSetting);
        atc.setKnowledgeId(knowledge.id);
        atc.setKnowledgeLogo(course.imageurl);
        atc.setKnowledgeLabel(knowledge.name);
        // The card id is set only when a first card exists. Otherwise it is left unset.
        if (knowledge.cardList != null && !knowledge.cardList.isEmpty()) {
            atc.setCardId(knowledge.cardList.get(0).id);
        }
        // The URL is built with String.format. A '%' inside MOOC1_API_URL would be read as a
        // format specifier.
        String url = String.format(ServerUrls.MOOC1_API_URL + "phone/nodedetailcontroller/visitnodedetail?courseId=%s&knowledgeId=%s", course.id, knowledge.id);
        atc.setKnowledgeUrl(url);
        atc.setCourseName(course.name);

        att.setAtt_course(atc);

        SourceData data = new SourceData();
        data.setSourceType(9);
        data.setChatAttachment(att);
        AttachmentFactory.forward(context, data);
    }

    @Override
    public void shareKnowledgeV2(Context context, Course2 course, Knowledge2 knowledge) {
        Attachment att = new Attachment();
        att.setAttachmentType(17);

        ForwardCourse forwardCourse = new ForwardCourse();
        forwardCourse.setId(course.getCourseId());
        forwardCourse.setName(course.name);
        forwardCourse.setImageurl(course.imageurl);
        forwardCourse.setTeacherfactor(course.teacherfactor);

        List<ForwardCourse> forwardCourses = new ArrayList<>();
        forwardCourses.add(forwardCourse);

        CourseList courseList = new CourseList();
        courseList.setData(forwardCourses);

        ForwardSetting forwardSetting = new ForwardSetting();
        forwardSetting.setCourse(courseList);
        forwardSetting.setChapterid(knowledge.id);

        AttCourse atc = new AttCourse();
        atc.setforwardCourse(forwardSetting);
        atc.setKnowledgeId(knowledge.id);
        atc.setKnowledgeLogo(course.imageurl);
        // Unlike shareKnowledge, the label here joins the knowledge label and name with no
        // separator.
        atc.setKnowledgeLabel(knowledge.label + knowledge.name);
        if (knowledge.cardList != null && !knowledge.cardList.isEmpty()) {
            atc.setCardId(knowledge.cardList.get(0).id);
        }
        String url = String.format(ServerUrls.MOOC1_API_URL + "phone/nodedetailcontroller/visitnodedetail?courseId=%s&knowledgeId=%s", course.getCourseId(), knowledge.id);
        atc.setKnowledgeUrl(url);
        atc.setCourseName(course.name);

        att.setAtt_course(atc);

        SourceData data = new SourceData();
        data.setSourceType(9);
        data.setChatAttachment(att);
        AttachmentFactory.forward(context, data);
    }

    @Override
    public void openAttachment(Context context, String attachment, int type) {
        Attachment att = JsonParser.getInstance().fromJson(attachment, Attachment.class);
        if (att != null) {
            AttachmentOpener.openAttachment(context, att);
        }
    }

    @Override
    public void openCourseSelector(Activity context) {
        Intent intent = new Intent(context, CourseListFragment.class);
        Bundle bundle = new Bundle();
        bundle.putInt("toolBar", 1);
        bundle.putInt("mode", 26929);
        bundle.putBoolean("filterCourse", true);
        intent.putExtras(bundle);
        // The intent is built but not used. Only the bundle reaches FragmentLauncher.
        FragmentLauncher.startFragment(context, CourseListFragment.class, bundle);
    }

    @Override
    public void openNote(Activity context, String creatorId, String noteId, boolean edit) {
        Intent intent = new Intent(context, ShowNoteActivity.class);
        intent.putExtra("uId", creatorId);
        intent.putExtra("noteId", noteId);
        intent.putExtra("edit", edit);
        context.startActivity(intent);
    }

    @Override
    public void openWebViewerForResult(Activity activity, String web_root_url, int id, String chatid, int requestCode) {
        WebViewerParams params = buildWebParams(web_root_url, id, chatid, 1);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        activity.startActivityForResult(intent, requestCode);
    }

    private Clazz toClazz(ForwardSetting fs) {
        Clazz clazz = new Clazz();
        Course c = new Course();
        // Takes only the first forwarded course. An empty data list throws. The class fields come
        // straight from the forward setting.
        ForwardCourse ccc = fs.getCourse()
                .getData().get(0);
        c.id = ccc.getId();
        c.imageurl = ccc.getImageurl();
        c.name = ccc.getName();
        c.teacherfactor = ccc.getTeacherfactor();
        clazz.course = c;
        clazz.id = fs.getId();
        clazz.bbsid = fs.getBbsid();
        clazz.chatid = fs.getChatid();
        clazz.isretire = fs.getIsretire();
        clazz.isstart = fs.isstart();
        clazz.isthirdaq = fs.getIsthirdaq();
        clazz.state = fs.getState();
        return clazz;
    }

    public void openWebParams(Activity context, WebViewerParams params) {
        Intent intent;
        // The null check on params only picks this branch. The getToolbarType call below and the
        // later putExtra and setLoadType all dereference params.
        if (params == null || params.getAction() == null
                || params.getAction().trim().length() <= 0) {
            // With no action, the toolbar type defaults to 2 and a negative value keeps that
            // default. Only type 2 goes to WebAppCommonViewer; any other non-negative value goes
            // to WebAppViewerActivity.
            int toolbarType = 2;
            if (params.getToolbarType() >= 0) {
                toolbarType = params.getToolbarType();
            }
            if (toolbarType == 2) {
                intent = new Intent(context, WebAppCommonViewer.class);
            } else {
                intent = new Intent(context, WebAppViewerActivity.class);
            }
        } else {
            // With an action, the target is resolved by intent action and gets a narrowed copy of
            // the params. A negative toolbar type becomes 2.
            intent = new Intent(params.getAction());
            WebViewerParams tempParams = new WebViewerParams();
            tempParams.setUrl(params.getUrl());
            tempParams.setTitle(params.getTitle());
            tempParams.setFavoritesType(params.getFavoritesType());
            tempParams.setHomeAction(params.getHomeAction());
            tempParams.setHomeBroadcastAction(params.getHomeBroadcastAction());
            tempParams.setExtras(params.getExtras());
            if (params.getToolbarType() >= 0) {
                tempParams.setUseClientTool(params.getToolbarType());
            } else {
                tempParams.setUseClientTool(2);
            }
            intent.putExtra("webViewerParams", tempParams);
        }
        intent.putExtra("isNewWebPage", true);
        // The caller's params object is placed only when the action branch did not already place
        // tempParams under the same "webViewerParams" key.
        if (!intent.hasExtra("webViewerParams")) {
            intent.putExtra("webViewerParams", params);
        }
        // The load type is reset to 0 after the params object is placed in the intent. A params
        // object reused by the caller therefore no longer carries loadType 1 or 2 when openLink
        // checks it.
        params.setLoadType(0);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out);
    }


    @Override
    public void openImagePreview(Context context, List<String> imgUrl, int index) {
        com.elnoren.mobile.group.ui.TopicImageViewerActivity.launchWithUrls(context, imgUrl, index);
    }

    // ---- course entry points (CourseNavigator) ----

    /** Opens a web page in the app's web viewer. */
    private void openWeb(Context context, String url, String title) {
        if (StringUtils3.isEmpty(url)) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setTitle(title);
        params.setUseClientTool(1);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void playPetal(ViewMoocPetal viewMoocPetal, String clazzId, String courseId, Activity activity) {
        bindPetal(viewMoocPetal, clazzId, courseId, activity);
    }

    @Override
    public boolean isCourseEnabled(Context context) {
        return !AccountManager.getInstance().isGuest();
    }

    /** A teacher opens the course's management screen, a student the course itself. */
    @Override
    public void openClazz(Context context, Clazz clazz, boolean isTeacher) {
        if (clazz == null) {
            return;
        }
        Intent intent = new Intent(context, isTeacher
                ? com.elnoren.mobile.misavio.ui.TeacherCourseMangeActivity.class
                : com.elnoren.misavio.aphone.ui.course.StudentCourseActivity.class);
        intent.putExtra("clazz", (android.os.Parcelable) clazz);
        if (clazz.course != null) {
            intent.putExtra("course", (android.os.Parcelable) clazz.course);
        }
        intent.putExtra("knowledgeId", clazz.knowledgeId);
        context.startActivity(intent);
    }

    @Override
    public void openWebPage(Activity activity, String url) {
        openWeb(activity, url, "");
    }

    @Override
    public void openCourseSearch(Context context, String keyword) {
        Intent intent = new Intent(context, com.elnoren.misavio.aphone.ui.course.ClazzSearchActivity.class);
        intent.putExtra("keyword", keyword);
        context.startActivity(intent);
    }

    @Override
    public void openCourseSearch(Activity activity, String keyword) {
        openCourseSearch((Context) activity, keyword);
    }

    @Override
    public void openCourseList(Context context) {
        app.course.list.CourseLauncher.openCourse(context, app.course.list.CourseLauncher.FROM_MY_COURSE);
    }

    @Override
    public void openCourseDetail(Activity activity, String courseId, String imageurl, boolean isTeacher) {
        Clazz clazz = new Clazz();
        Course course = new Course();
        course.id = courseId;
        course.imageurl = imageurl;
        clazz.course = course;
        openClazz(activity, clazz, isTeacher);
    }

    @Override
    public void openCoursePicker(Context context, AttachmentSelectCallback listener) {
        openCourseList(context);
    }

    @Override
    public void openAttachmentSelect(Context context, AttachmentSelectCallback listener) {
        openCourseList(context);
    }

    @Override
    public void openCourseHome(Activity activity) {
        openCourseHome(activity, 0);
    }

    @Override
    public void openCourseHome(Activity activity, int select) {
        Intent intent = new Intent(activity, com.elnoren.mobile.course.ui.MyCourseActivity.class);
        intent.putExtra("toolBar", 1);
        intent.putExtra("select", select);
        activity.startActivity(intent);
    }

    @Override
    public void openCourseHome(Activity activity, int requestCode, int select) {
        Intent intent = new Intent(activity, com.elnoren.mobile.course.ui.MyCourseActivity.class);
        intent.putExtra("toolBar", 1);
        intent.putExtra("select", select);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void openExternalPage(Activity activity, String url) {
        openUriInBrowser(activity, url);
    }

    @Override
    public void openCourseLink(Context context, String url) {
        openWeb(context, url, "");
    }

    @Override
    public String getCourseTitle(Context context) {
        return "课程";
    }

    @Override
    public Fragment createFragment(String channel) {
        return new CourseListFragment();
    }

    @Override
    public void openCourseWeb(Context context, String url) {
        openWeb(context, url, getCourseTitle(context));
    }

    @Override
    public void openCourseById(Context context, String courseId, int isMirror) {
        openCourseById(context, courseId, isMirror, null, 0);
    }

    @Override
    public void openCourseById(Context context, String courseId, int isMirror, String teacherFactor, int select) {
        Course course = new Course();
        course.id = courseId;
        course.isMirror = isMirror;
        course.teacherfactor = teacherFactor;
        openCourseWithInfo(context, courseId, isMirror, null, course);
    }

    @Override
    public void openCourseById(Context context, String courseId, int isMirror, String imgUrl) {
        Course course = new Course();
        course.id = courseId;
        course.isMirror = isMirror;
        course.imageurl = imgUrl;
        openCourseWithInfo(context, courseId, isMirror, imgUrl, course);
    }

    @Override
    public void openCourseWithInfo(Context context, String courseId, int isMirror, String imgUrl, Course course) {
        Clazz clazz = new Clazz();
        clazz.course = course;
        openClazz(context, clazz, false);
    }

    /** Roles 1 to 3 are teachers. */
    @Override
    public void openCourseInfo(Context context, Course course, int role, String puid, String courseId) {
        Clazz clazz = new Clazz();
        clazz.course = course;
        openClazz(context, clazz, role >= 1 && role <= 3);
    }

    @Override
    public void openClazzList(Context context, String clazzId, String bbsId, int isThirdAq, ArrayList<Clazz> clazzList) {
        Clazz clazz = null;
        if (clazzList != null) {
            for (Clazz c : clazzList) {
                if (c != null && StringUtils3.isEqual(c.id, clazzId)) {
                    clazz = c;
                }
            }
        }
        if (clazz != null) {
            openClassChat(context, clazz, false);
        }
    }

    @Override
    public void openGroup(Context context, String courseId, String bbsId, long cpi) {
        openGroupMembers(context, bbsId);
    }

    @Override
    public void openFolder(Context context, String cpi, String cataId, String courseId) {
        Intent intent = new Intent(context, com.elnoren.misavio.aphone.ui.course.TeacherDataFolderActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("rootId", cataId);
        intent.putExtra("dataId", cataId);
        context.startActivity(intent);
    }

    @Override
    public void openKnowledge(Context context, Course course, Knowledge knowledge) {
        if (course == null || knowledge == null) {
            return;
        }
        Intent intent = new Intent(context, com.elnoren.misavio.aphone.ui.chapter.detail.ui.ChapterDetailActivity.class);
        intent.putExtra("knowledgeId", knowledge.id);
        intent.putExtra("courseId", course.id);
        intent.putExtra("isMirror", course.isMirror);
        context.startActivity(intent);
    }

    @Override
    public void openChapterList(Activity activity, String courseId, int isMirror, String courseName) {
        openCourseById(activity, courseId, isMirror);
    }

    @Override
    public void openChapterList(Activity activity, String courseId, int isMirror, String courseName, int requestCode) {
        openCourseById(activity, courseId, isMirror);
    }

    @Override
    public void openChapterDetail(Context context, Course2 course, Knowledge2 knowledge) {
        if (course == null || knowledge == null) {
            return;
        }
        Intent intent = new Intent(context, com.elnoren.misavio.aphone.ui.chapter.detail.ui.ChapterDetailActivity.class);
        intent.putExtra("knowledgeId", knowledge.id);
        intent.putExtra("courseId", course.id);
        context.startActivity(intent);
    }

    @Override
    public Fragment createCourseFragment(String selectedId) {
        return createCourseFragment();
    }

    @Override
    public int getCourseStatus(Context applicationContext, String courseId) {
        return 0;
    }

    @Override
    public void openChapterDetail(Activity activity, String knowledgeId, String clazzId, int isMirror, String courseId,
                                  String courseName) {
        Intent intent = new Intent(activity, com.elnoren.misavio.aphone.ui.chapter.detail.ui.ChapterDetailActivity.class);
        intent.putExtra("knowledgeId", knowledgeId);
        intent.putExtra("courseId", courseId);
        intent.putExtra("clazzId", clazzId);
        intent.putExtra("isMirror", isMirror);
        activity.startActivity(intent);
    }
}
