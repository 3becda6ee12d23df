/*
 * Routes a tapped attachment from chat, notices or groups to the screen or service that displays
 * it. openAttachment switches on the attachment's numeric type and calls one static opener per
 * kind. Each opener reads its typed payload from the Attachment and usually returns without
 * feedback when that payload is absent. It then builds Intent extras, WebViewerParams or a
 * Resource and starts an activity or hands off to a launcher, router or EventBus. Several openers
 * first unwrap a MutableContextWrapper to its base context, so instanceof checks and activity
 * starts see the real host. The static voiceListener is the shared mutable state: setVoiceListener
 * writes it and playVoice reads it to build a voice playlist.
 */
package app.attachment;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.FragmentContainerActivity;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.VoiceHelper;
import com.elnoren.mobile.attachment.bean.AttCourseInfo;
import com.elnoren.mobile.attachment.bean.AttGroup;
import com.elnoren.mobile.attachment.bean.CourseCloneJson;
import com.elnoren.mobile.attachment.bean.ForwardCourse;
import com.elnoren.mobile.attachment.bean.ForwardSetting;
import com.elnoren.mobile.attachment.bean.GroupDiscussParm;
import com.elnoren.mobile.attachment.model.AppDownLoadObj;
import com.elnoren.mobile.attachment.model.AttBook;
import com.elnoren.mobile.attachment.model.AttBuildSubjectFolder;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.attachment.model.AttClassQRCodeInfo;
import com.elnoren.mobile.attachment.model.AttCourse;
import com.elnoren.mobile.attachment.model.AttCourseCeyan;
import com.elnoren.mobile.attachment.model.AttCourseCloneInfo;
import com.elnoren.mobile.attachment.model.AttDataFolder;
import com.elnoren.mobile.attachment.model.AttGroupInfo;
import com.elnoren.mobile.attachment.model.AttMeeting;
import com.elnoren.mobile.attachment.model.AttNote;
import com.elnoren.mobile.attachment.model.AttNoteBook;
import com.elnoren.mobile.attachment.model.AttNotice;
import com.elnoren.mobile.attachment.model.AttNoticeFolder;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.elnoren.mobile.attachment.model.AttRemind;
import com.elnoren.mobile.attachment.model.AttResource;
import com.elnoren.mobile.attachment.model.AttScheduleInfo;
import com.elnoren.mobile.attachment.model.AttStudyRoom;
import com.elnoren.mobile.attachment.model.AttSubject;
import com.elnoren.mobile.attachment.model.AttTopic;
import com.elnoren.mobile.attachment.model.AttTopicFolder;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.attachment.model.AttWifiCard;
import com.elnoren.mobile.attachment.model.MeetingNote;
import com.elnoren.mobile.attachment.model.MicroCourse;
import com.elnoren.mobile.attachment.model.UserForwordInfo;
import com.elnoren.mobile.attachment.view.ViewAttachmentNewVoice;
import com.elnoren.mobile.audioplayer.AudioPlayerFloatWindow;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.chat.ui.JoinChatMiddleActivity;
import com.elnoren.mobile.chat.ui.ShowLocationMapActivity;
import com.elnoren.mobile.dalnetia.CloudObject;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudParams;
import com.elnoren.mobile.misavio.ui.CourseCloneMiddleActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.group.ui.JoinGroupMiddleActivity;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.group.ui.TopicListInFolderActivity;
import com.elnoren.mobile.live.LiveException;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.player.attachment.AttachmentVideoActivity;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceActivity;
import com.elnoren.mobile.main.ui.FolderShelfParentActivity;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.controllerpanel.MediaData;
import com.elnoren.webkit.WebLink;
import com.fanzhou.common.ImageObject;
import com.fanzhou.common.PreviewConfig;

import app.voice.AudioRecordManager;
import app.lifecycle.AppManager;
import app.network.Resource2;
import app.base.common.json.JsonUtils;
import app.log.Logger;
import app.util2.CommonUtils2;
import app.util2.ImageUrls;
import app.speech.ScreenUtils;
import app.course.data.CourseRepository;
import app.api.ApiUrls2;
import app.api.TimingLogger;
import e.g.u.chat.model2.CourseHolder;
import e.g.u.chat.model2.CourseRequest;
import app.chat.message.RedPacketHelper;
import app.cloud.upload.DalneTiaUtils;
import app.dalnetia.request.DalneTiaRepository;
import app.base2.Codes;
import app.iclass.sync.CourseLauncher;
import app.iclass.sync.TaskRedCountStore;
import app.group.ExamEncLoader;
import app.group.ui.AttachmentRouter;
import app.group.select.GroupNavigator;
import topic.body.TopicBodyFragment;
import app.live.player.ClientToolUtil;
import app.live.player.LivePlayerManager;
import app.valsazo.ui.LiveLauncher;
import app.meeting.ui.MeetingUtils;
import app.course.list.ResourceLauncher;
import app.course.list.ToolbarUrlUtils;
import app.resource.list.ResourceContainerFragment;
import app.schedule2.ChatLauncher;
import app.screenshare.ShareScreenLauncher;
import app.user.detail.UserInfoLauncher;
import app.welvatix.BookFileUtils;
import app.welvatix.WelvaTixHelper;
import app.base.remind.ui.RemindLauncher;
import app.base.AppContext;
import screencast.control.ScreenCastPlayer;
import app.zendalin.hook.WebHookManager;
import app.router.ServiceRouter;
import json.JsonParser;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentOpener {
    public ResourceLauncher resourceOpener = new ResourceLauncher();

    /**
     * Static playlist provider registered through setVoiceListener. playVoice asks it for the list
     * of voice attachments around the tapped one so playback can continue through that list. Being
     * static, it holds whichever registration came last, and when it is null playVoice plays just
     * the tapped attachment.
     */
    public static ViewAttachmentNewVoice.PlaylistCallback voiceListener;


    /**
     * Opens the profile of the user carried in att_user. Both ids are handed to the launcher,
     * which needs at least one of them to be non-empty.
     */
    public static void openUser(Context context, Attachment attachment) {
        // Unwrapping gives UserInfoLauncher the underlying context, typically the hosting
        // Activity, rather than the wrapper around it.
        if (context instanceof MutableContextWrapper) {
            context = ((MutableContextWrapper) context).getBaseContext();
        }
        if (attachment.getAtt_user() == null) {
            return;
        }

        final UserForwordInfo user = attachment.getAtt_user();
        // The toast shows only when both uid and puid are empty. If either one is present, both
        // values are passed on and the launcher decides which one to use.
        if (StringUtils3.isEmpty(user.getUid()) && StringUtils3.isEmpty(user.getPuid())) {
            ToastUtils2.showToast(context, "用户ID不存在");
        } else {
            UserInfoLauncher.openUserInfoWithParent(context, user.getUid(), user.getPuid());
        }
    }

    /**
     * Opens the topic body screen for a forwarded topic, using the topic's own group as its group
     * argument. A missing topic does nothing and shows no message.
     */
    public static void openTopic(Context context, Attachment attachment) {
        if (context instanceof MutableContextWrapper) {
            context = ((MutableContextWrapper) context).getBaseContext();
        }

        final AttTopic topic = attachment.getAtt_topic();
        if (topic != null) {
            context.startActivity(TopicBodyFragment.createIntent(context, topic.getAtt_group(), topic, 2));
        }
    }

    /**
     * Opens a group's share or invite page in the web viewer with client tool mode 1. When the
     * group carries no share URL, the URL is built from its invite code instead.
     */
    public static void shareGroup(final Context context, final Attachment attachment) {
        AttGroupInfo group = attachment.getAtt_group();
        if (group == null) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);

        String url;
        if (!StringUtils3.isEmpty(group.getShareUrl())) {
            url = group.getShareUrl();
        } else {
            // The parameter is a literal brace-wrapped string around the id, with an unquoted key.
            // For groupId 123 it is {circleId:123}, and it is passed together with the invite code
            // to ApiUrls2.getUserUrl.
            String vPara = "{circleId:" + group.getGroupId() + "}";
            url = ApiUrls2.getUserUrl(group.getInviteCode(), vPara);
        }

        params.setUrl(url);

        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        context.startActivity(intent);
    }

    /**
     * Hands the whole AttGroupInfo to JoinGroupMiddleActivity as a Parcelable under the key
     * attGroupInfo. That activity decides what to show for joining or entering the group.
     */
    public static void openGroup(final Context context, final Attachment attachment) {

        final AttGroupInfo attGroupInfo = attachment.getAtt_group();
        if (attGroupInfo == null) {
            return;
        }
        Intent intent = new Intent(context, JoinGroupMiddleActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("attGroupInfo", attGroupInfo);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 检查是否是图片并预览，否则交给云盘服务处理
     */
    public static void openDalneTia(Context context, Attachment attachment) {
        // This is the entry point for type 18. The image-or-download decision lives entirely in
        // openDalneTiaFile.
        openDalneTiaFile(context, attachment);
    }

    /**
     * 打开分享的云盘文件夹
     */
    public static void openCloudFolder(Context context, Attachment attachment) {
        if (attachment.getAtt_cloudFolder() != null) {
            // The attached folder is round-tripped through JSON to convert it into a
            // DalneTiaFile1; it only opens when the converted file carries share info, otherwise
            // the tap does nothing.
            DalneTiaFile1 file1 = JsonUtils.fromJson(JsonParser.getInstance().toJson(attachment.getAtt_cloudFolder()), DalneTiaFile1.class);
            if (file1.getShareInfo() != null) {
                // The folder is opened through the IDalneTiaService implementation looked up from
                // ServiceRouter. The folder and title-click flags are set to 0, and a fixed source
                // code is passed with setFrom.
                CloudParams params = new CloudParams();
                params.setFolder(file1);
                params.setFolderEnable(0);
                params.setTitleClickAble(0);
                params.setFrom(20498);
                ServiceRouter.getInstance().getService(IDalneTiaService.class).openDalneTia(context, params);
            }
        }
    }

    /**
     * Opens a forwarded course in the student role after unwrapping the context. The class and
     * course ids come from the first course in the forward setting, and the knowledge id comes
     * from the attachment.
     */
    public static void openCourseImpl2(Context context, Attachment attachment) {
        if (context instanceof  MutableContextWrapper) {
            context = ((MutableContextWrapper) context).getBaseContext();
        }

        final AttCourse course = attachment.getAtt_course();
        if (course == null) {
            return;
        }
        // toClazz reads element 0 of the forward setting's course data, so the setting must
        // contain at least one course.
        Clazz clazz = toClazz(course.getforwardCourse());
        String knowledgeid =course.getKnowledgeId();
        Course courseData = clazz.course;
        // The role string is always student here, whatever the current user's role in that class
        // is.
        CourseRepository.toCourseParamsById(context, knowledgeid, courseData.id, courseData.isMirror, "student", clazz.id);
    }

    /**
     * Same lookup as openCourseImpl2 but without unwrapping the context. openAttachment uses this
     * one for type 17 after it has already unwrapped the context itself.
     */
    public static void openCourseDirect(Context context, Attachment attachment) {
        final AttCourse course = attachment.getAtt_course();
        if (course == null) {
            return;
        }
        Clazz clazz = toClazz(course.getforwardCourse());
        String knowledgeid = course.getKnowledgeId();
        Course courseData = clazz.course;
        CourseRepository.toCourseParamsById(context, knowledgeid, courseData.id, courseData.isMirror, "student", clazz.id);
    }

    /**
     * Builds a minimal Course with id, name, logo and teacher from the clone info and starts
     * CourseCloneMiddleActivity. The course and the clone JSON are passed as Parcelables under
     * course and cloneData.
     */
    public static void cloneCourse(Context context, Attachment attachment) {
        AttCourseCloneInfo cdata = attachment.getAttCourseCloneInfo();

        Course course = new Course();
        course.id = cdata.getCourseId();
        course.name = cdata.getCourseName();
        course.imageurl = cdata.getCourseLogo();
        course.teacherfactor = cdata.getCourseTeacher();

        CourseCloneJson cloneJson = cdata.getCloneJson();

        Intent intent = new Intent(context, CourseCloneMiddleActivity.class);
        Bundle bd = new Bundle();
        bd.putParcelable("course", course);
        bd.putParcelable("cloneData", cloneJson);
        intent.putExtras(bd);
        context.startActivity(intent);
    }

    /**
     * Opens the lesson's join URL in the web viewer with a fixed title. It returns without any
     * message when the lesson is missing or its surl is empty.
     */
    public static void joinCourse(Context context, Attachment attachment) {
        if (attachment.getAtt_lesson() == null) {
            return;
        }
        String surl = attachment.getAtt_lesson().getSurl();
        if (StringUtils3.isEmpty(surl)) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setTitle("加入课程");
        params.setUrl(surl);
        params.setUseClientTool(1);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        context.startActivity(intent);
    }

    /**
     * Opens a shared study room. The current account's own room and another user's room go to
     * different screens.
     */
    public static void openBookRoom(Context context, Attachment attachment) {
        final AttStudyRoom studyRoom = attachment.getAtt_bookroom();
        if (studyRoom == null) {
            return;
        }

        Account account = AccountManager.getInstance().getAccount();

        // A match on either uid or puid counts as the user's own room. For example, an account uid
        // u1 and a room uid u1 open ResourceActivity with a back button. Otherwise
        // ResourceContainerFragment is hosted with the owner's name, puid and uid.
        if (StringUtils3.isSame(account.getUid(), studyRoom.getUid()) || StringUtils3.isSame(account.getPuid(), studyRoom.getpUid())) {
            Intent intent = new Intent(context, ResourceActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isShowBackBtn", true);
            intent.putExtra("args", bundle);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, ContainerFragmentActivity.class);
            // ContainerFragmentActivity instantiates the fragment named by the class extra, and
            // the owner details travel in the data bundle.
            intent.putExtra("class", ResourceContainerFragment.class.getName());

            Bundle bundle = new Bundle();
            bundle.putString("name", studyRoom.getUserName());
            bundle.putString("puid", studyRoom.getpUid());
            bundle.putString("uid", studyRoom.getUid());

            intent.putExtra("data", bundle);
            context.startActivity(intent);
        }

    }

    /**
     * Opens a shared resource whose content string is JSON describing a folder.
     */
    public static void openResource(Context context, Attachment attachment) {
        if (context instanceof  MutableContextWrapper) {
            context = ((MutableContextWrapper) context).getBaseContext();
        }

        AttResource resource2 = attachment.getAtt_resource();

        String content = resource2.getContent();

        // If the content does not parse to a FolderInfo, the result is null and nothing is opened.
        FolderInfo folder = JsonParser.getInstance().fromJson(content, FolderInfo.class);
        if (folder != null) {
            // Folder type 1 is routed to the subject folder shelf, passing the creator and the raw
            // content unchanged. Every other folder type goes to the online preview. The preview
            // starts only when ResourceSelectorFragment returns a non-null intent.
            if (folder.getFolderType() == 1) {
                AttBuildSubjectFolder folder2 = new AttBuildSubjectFolder();
                folder2.setCreatorId(resource2.getCreatorId());
                folder2.setContent(resource2.getContent());
                openBuildSubjectFolder(context, folder2);
            } else {
                Intent intent = ResourceSelectorFragment.createOnlinePreviewIntent(context, resource2);
                if (intent != null)
                    context.startActivity(intent);
            }
        }
    }

    /**
     * Rebuilds a group data folder as a Resource plus a Group and opens the group's resource list.
     * A null attachment or a null data folder returns at once.
     */
    public static void openDataFolder(Context context, Attachment attachment) {
        if (attachment == null || attachment.getAtt_datafolder() == null) {
            return;
        }

        // The try covers the JSONObject puts, which can throw JSONException. When that happens the
        // stack trace is printed and no screen opens.
        try {
            AttDataFolder dataFolder = attachment.getAtt_datafolder();
            Resource resource = new Resource();
            // The same folder id fills cfid, key and id. For folderId 42, key and id both become
            // "42" and the content JSON starts with "cfid":42.
            resource.setCataid("100000017");
            resource.setCfid(dataFolder.getFolderId());
            resource.setKey(dataFolder.getFolderId() + "");

            resource.setId(dataFolder.getFolderId() + "");
            JSONObject object = new JSONObject();
            object.put("cfid", dataFolder.getFolderId());
            object.put("folderName", dataFolder.getFolderName());
            object.put("pid", dataFolder.getParentFid());
            object.put("shareType", dataFolder.getShareType());

            AttGroup groupInfo = dataFolder.getGroupInfo();

            resource.setContent(object.toString());

            FolderInfo folder = new FolderInfo();
            folder.setCfid(dataFolder.getFolderId());
            folder.setFolderName(dataFolder.getFolderName());
            folder.setFolderType(dataFolder.getFolderType());
            folder.setShareType(dataFolder.getShareType());
            folder.setPid(dataFolder.getParentFid());

            // The folder is carried twice: as a JSON string in content and as a parsed FolderInfo
            // in contents. The FolderInfo also includes the folder type, which the JSON string
            // does not.
            resource.setContents(folder);

            // The Group carries only id, bbsid and name from the folder's group info. The group
            // info must be present, because its fields are read without a null check.
            Group ug = new Group();
            ug.setId(groupInfo.getId());
            ug.setBbsid(groupInfo.getBbsId());
            ug.setName(groupInfo.getName());
            GroupNavigator.openResourceList(context, ug, resource, 1, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void openSchedule(Context context, Attachment attachment) {
        AttScheduleInfo info = attachment.getAtt_schedule();
        if (info != null) {
            ChatLauncher.openSchedule(context, info);
        }
    }

    /**
     * For type 42 the whole attachment goes to the ChatLauncher.openSchedule overload instead of
     * an extracted AttScheduleInfo.
     */
    public static void openLinkedItem(Context context, Attachment attachment) {
        ChatLauncher.openSchedule(context, attachment);
    }

    /**
     * 打开班级二维码链接
     */
    public static void openClassQRCode(final Context context, final Attachment attachment) {
        // The QR link opens in WebAppCommonViewer, not WebAppViewerActivity, titled with the
        // course name and showing a close button on forwarded pages.
        final AttClassQRCodeInfo qrInfo = attachment.getAtt_class_qrcode_info();
        if (qrInfo == null)
            return;
        WebViewerParams params = new WebViewerParams();
        params.setUrl(qrInfo.getUrl());
        params.setTitle(qrInfo.getCourseName());
        params.setShowCloseBtnOnForwardPage(1);

        Intent intent = new Intent(context, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        context.startActivity(intent);
    }


    /**
     * 打开WiFi打卡记录
     */
    public static void openClockIn(Context context, Attachment attachment) {
        // WelvaTixHelper opens the record page for the clock-in data. A missing payload is
        // ignored.
        AttWifiCard attWifiCard = attachment.getAtt_ClockIn();
        if (attWifiCard != null) {
            WelvaTixHelper.openRecordPage(context, attWifiCard);
        }
    }

    /**
     * Voice playback needs no Context argument, because playVoice takes the current activity from
     * AppManager. The floating player theme is fixed to SIMPLE here.
     */
    public static void openVoice(final Attachment attachment) {
        final AudioPlayerFloatWindow.Theme theme = AudioPlayerFloatWindow.Theme.SIMPLE;
        playVoice(attachment, theme);
    }

    /**
     * Converts the attachment to a cloud file and branches on whether it is an image. Images are
     * previewed after an asynchronous URL lookup. Other files go to the cloud service's download
     * flow, and only that branch uses params.
     */
    public static void openDalneTiaFile(Context context, Attachment attachment) {
        CloudParams params = new CloudParams();

        DalneTiaFile1 file = DalneTiaUtils.toDalneTiaFile(attachment);
        if (DalneTiaUtils.isImageFile(file)) {
            // 图片直接预览
            previewDalneTiaFile(context, file);
        } else {
            params.setDalneTiaFile(file);
            ServiceRouter.getInstance().getService(IDalneTiaService.class).startDownload(context, params);
        }
    }

    public static void openNoteBook(Context context, Attachment attachment) {
        if (context instanceof  MutableContextWrapper) {
            context = ((MutableContextWrapper) context).getBaseContext();
        }

        // The notebook's cid and name are the only extras, under noteBookCid and noteBookName.
        // ShareNoteListActivity lists the notes shared in it.
        final AttNoteBook noteBook = attachment.getAtt_notebook();
        if (noteBook != null) {
            Intent intent = new Intent(context, ShareNoteListActivity.class);
            intent.putExtra("noteBookCid", noteBook.getCid());
            intent.putExtra("noteBookName", noteBook.getName());
            context.startActivity(intent);
        }
    }

    public static void openNote(Context context, Attachment attachment) {
        final AttNote note = attachment.getAtt_note();
        if (note == null) {
            return;
        }

        // The timer named openNote starts before the intent is built, so the span it measures
        // includes launching ShowNoteActivity.
        TimingLogger.startTimer("openNote", "点击笔记，开始初始化页面");

        Intent intent = new Intent(context, ShowNoteActivity.class);
        // Codes.CODE_21 marks where the screen was opened from. The note is identified by its
        // notebook cid, notebook name and note cid.
        intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_21);
        intent.putExtra("notebookCid", note.getNoteBookCid());
        intent.putExtra("notebookName", note.getNoteBookName());
        intent.putExtra("noteId", note.getCid());
        context.startActivity(intent);
    }

    public static void openNoticeFolder(Context context, Attachment attachment) {
        if (attachment == null || attachment.getAtt_noticefile() == null) {
            return;
        }
        // The folder's file id goes both under folderId and under sendFolder. Codes.CODE_6 is the
        // from marker for this screen.
        AttNoticeFolder folderBean = attachment.getAtt_noticefile();
        Intent intent = new Intent(context, NoticeListActivity.class);
        Bundle bd = new Bundle();
        bd.putInt("folderId", folderBean.getFileId());
        bd.putString("folderName", folderBean.getName());
        bd.putString("folder_uuid", folderBean.getUuid());
        bd.putInt("sendFolder", folderBean.getFileId());
        bd.putInt(Codes.EXTRA_FROM, Codes.CODE_6);
        intent.putExtras(bd);
        context.startActivity(intent);
    }

    /**
     * Opens a notice body by id, idCode, source type and folder. The notice's tag picks the from
     * marker, and only the homework tag adds a class id.
     */
    public static void openNotice(Context context, Attachment attachment) {
        if (context instanceof  MutableContextWrapper) {
            context = ((MutableContextWrapper) context).getBaseContext();
        }
        final AttNotice notice = attachment.getAtt_notice();
        Intent intent = new Intent(context, NoticeBodyActivity.class);
        intent.putExtra("noticeId", notice.getId());
        intent.putExtra("idCode", notice.getIdCode());
        intent.putExtra("sourceType", notice.getSourceType());
        intent.putExtra("folderId", notice.getFolderId());

        // Tag topicDiscuss sets EXTRA_FROM to CODE_25 and tag homework sets CODE_24. Any other
        // tag, or a null tag, leaves EXTRA_FROM unset, while EXTRA_FROM2 is always CODE_21.
        if ("topicDiscuss".equals(notice.getTag())) {
            intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_25);
        } else if ("homework".equals(notice.getTag())) {
            // 课程的作业
            intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_24);
            // This instanceof check succeeds for a wrapped CourseChatActivity only because the
            // context was unwrapped at the top. The class id is read from that activity's
            // chatCourseInfo.
            if (context instanceof CourseChatActivity) {
                CourseChatActivity activity = (CourseChatActivity) context;
                intent.putExtra("clazzId", activity.chatCourseInfo.classid);
            }
        }
        intent.putExtra(Codes.EXTRA_FROM2, Codes.CODE_21);
        context.startActivity(intent);
    }

    public static void openRemind(final Context context2, Attachment attachment) {
        // The final parameter is copied into a local variable so the unwrapped context can be
        // reassigned.
        Context context = context2;
        if (context instanceof  MutableContextWrapper) {
            context = ((MutableContextWrapper) context).getBaseContext();
        }

        final AttRemind remind = attachment.getAtt_remind();
        // The creation and happen times are converted with Long.valueOf before they reach
        // RemindLauncher, together with the remind text.
        RemindLauncher.openRemind(context, Long.valueOf(remind.getCreatTime()), Long.valueOf(remind.getHappenTime()),
                remind.getRemindContent());
    }

    /**
     * Converts a forwarded topic folder into a TopicFolder and a Group and opens the topic list
     * for that folder. The from value is fixed at 10.
     */
    public static void openTopicFolder(Context context, Attachment attachment) {
        if (attachment == null || attachment.getAtt_topicfolder() == null) {
            return;
        }
        AttTopicFolder attTopicFolder = attachment.getAtt_topicfolder();
        TopicFolder topicFolder = new TopicFolder();
        topicFolder.setFolder_uuid(attTopicFolder.getFolder_uuid());
        topicFolder.setCircleId(attTopicFolder.getCircleId());
        topicFolder.setName(attTopicFolder.getName());

        Intent intent = new Intent(context, TopicListInFolderActivity.class);
        Bundle bundle = new Bundle();

        // Only id and bbsid are copied into the Group. The folder's group info must be present,
        // because it is read without a null check.
        Group group = new Group();
        AttGroup attGroup = attTopicFolder.getGroupInfo();
        group.setId(attGroup.getId());
        group.setBbsid(attGroup.getBbsId());
        bundle.putParcelable("group", group);
        bundle.putInt("from", 10);
        bundle.putParcelable("folder", topicFolder);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Builds the course-content URL with the class id and the current user's ids, then opens it
     * for a result. The context must be an Activity, because it is cast for startActivityForResult
     * with request code 65328.
     */
    public static void openChatCourse(final Context context, final AttChatCourse attChatCourse,
                                      final boolean isTeacher) {
        // Repeated taps within the fast-click window are dropped before any URL work is done.
        if (CommonUtils.isFastClick()) {
            return;
        }
        String url = attChatCourse.getUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }

        String uid = AccountManager.getInstance().getAccount().getUid();
        String puid = AccountManager.getInstance().getAccount().getPuid();

        // Ends the URL with ? or &, so every parameter added later can be appended directly.
        if (url.contains("?")) {
            url = url + "&";
        } else {
            url = url + "?";
        }

        if (attChatCourse.getCourseInfo() != null) {
            String clazzId = attChatCourse.getCourseInfo().classid;
            // A blank class id or "0" is treated as no class. If the URL has an empty classId=
            // slot, every classId= occurrence gets the id; if it has no classId at all, one is
            // appended followed by &.
            if (!StringUtils3.isBlank(clazzId) && !"0".equals(clazzId)) {
                if (url.contains("classId=&")) {
                    url = url.replace("classId=", "classId=" + clazzId);
                } else if (!url.contains("classId=")) {
                    url = url + "classId=" + clazzId + "&";
                }
            }
        }

        // Marks the item read for students before the URL is finished. The marking does not depend
        // on the URL.
        recordCourseAccess(context, attChatCourse, isTeacher);

        // Worked trace for page with class 77, uid U, puid P and a student: page? becomes
        // page?classId=77& and then page?classId=77&tid=U&. Next it becomes
        // page?classId=77&tid=U&uid=P, and finally page?classId=77&tid=U&uid=P&ut=s.
        url = url + "tid=" + uid + "&";
        // Any existing uid= substring, including one inside another parameter name, stops the
        // append. An empty uid=& slot is filled with the puid instead.
        if (!url.contains("uid=")) {
            url = url + "uid=" + puid;
        } else if (url.contains("uid=&")) {
            url = url.replace("uid=&", "uid=" + puid + "&");
        }

        if (!url.contains("ut=")) {
            // ut: 角色类型，t 为老师，s 为学生
            url = url + "&ut=" + (isTeacher ? "t" : "s");
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setToolbarType(attChatCourse.getToolbarType());
        params.setUseClientTool(2);
        Intent intent = new Intent(context, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_15);
        ((Activity) context).startActivityForResult(intent, 65328);
    }

    /**
     * Records that a student opened a course item by marking its aid read in TaskRedCountStore for
     * the current puid. Nothing is recorded when the item has a general payload or when the viewer
     * is a teacher.
     */
    public static void recordCourseAccess(final Context context,
                                          AttChatCourse attChatCourse,
                                          boolean isTeacher) {
        if (attChatCourse.getGeneral() != null) {
            return;
        }
        if (isTeacher) {
            // 老师不做记录
            return;
        }
        TaskRedCountStore taskRedCountStore = new TaskRedCountStore(context);
        taskRedCountStore.markRead(attChatCourse.getAid() + "",
                AccountManager.getInstance().getAccount().getPuid());
    }

    /**
     * Plays a video attachment, asking first when a large remote file would stream over mobile
     * data. Taps within 1000 ms of the last one are ignored.
     */
    public static void openVideo(Context context, Attachment attachment) {
        AttVideo attVideo = attachment.getAtt_video();
        if (attVideo == null) {
            return;
        }
        // 检测是否快速点击
        if (CommonUtils.isFastClick(1000L)) {
            return;
        }
        // The warning needs a mobile connection and at least one non-blank object id. A purely
        // local video with no ids always plays directly.
        if (CommonUtils2.isMobileConnected(context) &&
                (!StringUtils3.isBlank(attVideo.getObjectId()) || !StringUtils3.isBlank(attVideo.getObjectId2()))) {
            // 移动网络下视频超过 5MB 时先提示
            if (attVideo.getFileLength() > 5 * 1024 * 1024) {
                confirmWifiThenPlay(context, attachment);
                return;
            }
        }
        startVideoActivity(context, attachment);
    }

    public static void openWebPage(Context context, Attachment attachment) {
        AttWebPage web = attachment.getAtt_web();
        if (web == null) {
            return;
        }

        WebViewerParams params = new WebViewerParams();
        params.setUrl(web.getUrl());
        params.setTitle(web.getTitle());
        // The page's toolbarType is reused as the client tool mode. When it is 0, the viewer's
        // toolbar type is also set to 0.
        params.setUseClientTool(web.getToolbarType());
        if (web.getToolbarType() == 0) {
            params.setToolbarType(0);
        }
        params.setShowCloseBtnOnForwardPage(1);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        context.startActivity(intent);
    }

    /**
     * Unwraps the context and opens the subject's chapter page. openAttachment uses this for
     * subject attachments whose category is not 0.
     */
    public static void openSubjectChapter(Context context, Attachment attachment) {
        if (context instanceof  MutableContextWrapper) {
            context = ((MutableContextWrapper) context).getBaseContext();
        }
        openChapter(context, attachment);
    }

    /**
     * Unwraps the context and opens the subject's main link. openAttachment uses this for category
     * 0.
     */
    public static void openSubject(Context context, Attachment attachment) {
        if (context instanceof  MutableContextWrapper) {
            context = ((MutableContextWrapper) context).getBaseContext();
        }
        openSubjectLink(context, attachment);
    }

    public static void openRedPacket(Context context, Attachment attachment) {
        AttRedPacket redPacket = attachment.getAtt_red_packet();
        if (redPacket == null) {
            return;
        }

        // Only the packet id is passed on. RedPacketHelper performs the opening.
        RedPacketHelper.openRedPacket(context, redPacket.getId());
    }

    /**
     * Opens a micro course URL with its title in WebAppViewerActivity. A missing payload does
     * nothing.
     */
    public static void openMicroCourse(Context context, Attachment attachment) {
        MicroCourse attWebPage = attachment.getAtt_micro_course();
        if (attWebPage == null) {
            return;
        }
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(attWebPage.getUrl());
        params.setTitle(attWebPage.getTitle());
        params.setUseClientTool(1);
        params.setUseClientTool(2);
        intent.putExtra("webViewerParams", params);
        context.startActivity(intent);
    }

    /**
     * Opens the app's download URL in the web viewer with client tool mode 1. The payload is read
     * without a null check.
     */
    public static void openAppDownload(Context context, Attachment attachment) {
        AppDownLoadObj attWebPage = attachment.getAtt_appdownload();
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        params.setUrl(attWebPage.getDownloadUrl());
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        context.startActivity(intent);
    }

    public static void openShareScreen(Context con, Attachment attachment) {
        // The shared-teacher-screen payload's data object is passed as is to ShareScreenLauncher.
        ShareScreenLauncher.open(con, attachment.getAtt_shareTeacherScreen().getData());
    }

    public static void showLocationMap(Context con, Attachment attachment) {
        Intent intent = new Intent(con, ShowLocationMapActivity.class);
        // The map location object is passed as an extra unchanged. ShowLocationMapActivity reads
        // it under mapLocation.
        intent.putExtra("mapLocation", attachment.getAtt_map_location());
        con.startActivity(intent);
    }

    public static void openChatGroup(Context con, Attachment attachment) {
        AttChatGroup attChatGroup = attachment.getAtt_chat_group();
        if (attChatGroup == null) {
            return;
        }
        // JoinChatMiddleActivity receives the chat group's id, name and picture list, and takes
        // care of joining or entering the chat.
        Intent intent = new Intent(con, JoinChatMiddleActivity.class);
        Bundle bd = new Bundle();
        bd.putString("chatGroupId", attChatGroup.getGroupId());
        bd.putString("chatGroupName", attChatGroup.getGroupName());
        bd.putStringArrayList("picList", attChatGroup.getListPic());
        intent.putExtras(bd);
        con.startActivity(intent);
    }

    /**
     * Opens a live-stream attachment. Depending on the client tool, deletion, replay settings and
     * whether the current user is the streamer, it plays in the floating player, opens a replay,
     * shows a web review page or shows a dialog.
     */
    public static void openLive(Context context, Attachment attachment) {
        AttChatCourse live = attachment.getAtt_chat_course();
        LiveStatus liveStatus = live.getLiveStatus(LiveStatus.class);
        if (liveStatus == null) {
            return;
        }

        // A not-yet-started live (status 0) owned by the current user is blocked while the
        // recorder reports state 1. The user sees a toast and nothing opens.
        if (liveStatus.getLivestatus() == 0
                && live.getLiveParams(LiveParams.class) != null
                && TextUtils.equals(live.getLiveParams(LiveParams.class).getPuid() + ""
                , AccountManager.getInstance().getAccount().getPuid())
                && AudioRecordManager.getInstance() != null
                && AudioRecordManager.getInstance().getRecordState() == 1) {
            ToastUtils2.show(AppManager.getInstance().getApp(), "有录音正在进行，请稍后再试");
            return;
        }

        // Every path below needs the description map serialised to JSON. A null map or null JSON
        // opens nothing.
        HashMap descriptionMap = live.getDescription();
        if (descriptionMap != null) {
            String jsonStr = JsonParser.getInstance().toJson(descriptionMap);
            if (jsonStr != null) {
                // When the client tool is installed, the live is played only in the floating
                // player. Status 4, or a tool state other than 1, shows the client tool download
                // prompt instead.
                if (ClientToolUtil.isClientToolInstalled()) {
                    if (liveStatus.getLivestatus() == 4) {
                        ClientToolUtil.showClientToolDownload(context);
                        return;
                    }
                    if (ClientToolUtil.getClientToolState() != 1) {
                        ClientToolUtil.showClientToolDownload(context);
                        return;
                    }
                    LiveParams liveParams = live.getLiveParams(LiveParams.class);
                    if (liveParams == null) {
                        return;
                    }
                    // If the floating player is already showing equal LiveParams, a dialog says
                    // the live is being watched and play is not called again.
                    if (liveParams.equals(
                            LivePlayerManager.getInstance().getFloatView().getLiveParams())) {
                        CustomerDialog dialog = new CustomerDialog(context);
                        dialog.setMessage("此直播正在观看")
                                .setConfirmButton(AppContext.getString(com.fanzhou.R.string.comment_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        dialog.show();
                        return;
                    }
                    try {
                        // play can throw LiveException, which is only logged, so a failed start
                        // leaves no visible message.
                        LivePlayerManager.getInstance().getFloatView().play(liveParams, live.getSubTitle());
                    } catch (LiveException e) {
                        Logger.error("live_tag", e.getMessage());
                    }
                    return;
                }
                //直播是否被删除
                if (liveStatus.getIsDelete() == 1) {
                    CustomerDialog dialog = new CustomerDialog(context);
                    dialog.setMessage("该直播已删除")
                            .setConfirmButton(AppContext.getString(com.fanzhou.R.string.comment_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                    return;
                }
                // Status 4 is the replay branch. ifreview 1 blocks it with a dialog. reviewCount 1
                // replays from the params' m3u8 URL. Any other reviewCount opens the web review
                // page built from the stream name.
                if (liveStatus.getLivestatus() == 4) {
                    //如果此直播不支持回看，弹出提示
                    if (liveStatus.getIfreview() == 1) {
                        CustomerDialog dialog = new CustomerDialog(context);
                        dialog.setMessage("此直播不支持回看")
                                .setConfirmButton(AppContext.getString(com.fanzhou.R.string.comment_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        dialog.show();
                        return;
                    }
                    if (liveStatus.getReviewCount() == 1) {
                        String url = null;
                        if (live.getLiveParams(LiveParams.class) != null && live.getLiveParams(LiveParams.class).getDownUrl() != null) {
                            url = live.getLiveParams(LiveParams.class).getDownUrl().getM3u8Url();
                        }

                        // The replay player is chosen from the description JSON parsed as
                        // LiveParams. isYunShi 1 uses LiveLauncher.openLiveReplay and anything
                        // else uses the player package's launchReplay. A parse failure is caught
                        // and nothing opens.
                        if (!StringUtils3.isEmpty(url)) {
                            try {
                                JSONObject json = new JSONObject(jsonStr);
                                LiveParams params = JsonParser.getInstance().
                                        fromJson(json.toString(), LiveParams.class);
                                if (params == null) {
                                    return;
                                }
                                if (params.getIsYunShi() == 1) {
                                    LiveLauncher.openLiveReplay(context, params, live.getSubTitle());
                                } else {
                                    app.live.player.LiveLauncher.launchReplay(context, jsonStr, live.getSubTitle());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                        // This dialog is reached when reviewCount is 1 but no m3u8 URL exists.
                        CustomerDialog dialog = new CustomerDialog(context);
                        dialog.setMessage("此直播不支持回看")
                                .setConfirmButton(AppContext.getString(com.fanzhou.R.string.comment_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        dialog.show();
                        return;
                    }
                    LiveParams liveParams = live.getLiveParams(LiveParams.class);
                    if (liveParams != null) {
                        String url = ApiUrls2.liveReview(liveParams.getStreamName());
                        WebViewerParams params = new WebViewerParams();
                        params.setUrl(url);
                        params.setToolbarType(live.getToolbarType());
                        Intent intent = new Intent(context, WebAppCommonViewer.class);
                        intent.putExtra("webViewerParams", params);
                        intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_15);
                        context.startActivity(intent);
                    }
                    return;
                }
                LiveParams liveParams = live.getLiveParams(LiveParams.class);
                //是否被其他设备使用
                if (liveParams != null && liveParams.getLivestatus() != 0
                        && liveParams.getModeType() == 1) {
                    if (StringUtils3.isSame(liveParams.getPuid() + "", AccountManager.getInstance().getAccount().getPuid())) {
                        CustomerDialog dialog = new CustomerDialog(context);
                        dialog.setMessage("你正在其他设备开启直播");
                        dialog.setConfirmButton(AppContext.getString(com.fanzhou.R.string.comment_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        return;
                    }
                }
                if (liveStatus.getLivestatus() == 1 && liveParams != null
                        && StringUtils3.isSame(liveParams.getPuid() + "", AccountManager.getInstance().getAccount().getPuid())) {
                    CustomerDialog dialog = new CustomerDialog(context);
                    dialog.setMessage("你正在其他设备开启直播");
                    dialog.setConfirmButton(AppContext.getString(com.fanzhou.R.string.comment_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    return;
                }

                // Inside ChattingActivity the request is posted on EventBus as a CourseRequest and
                // no launcher is called here. Other hosts launch the live player directly, chosen
                // by isYunShi like the replay.
                if (context instanceof ChattingActivity) {
                    EventBus.getDefault().post(
                            new CourseRequest(context, jsonStr, live, liveStatus.getLivestatus()));
                } else {
                    try {
                        // Parsing into a JSONObject and converting back rejects malformed
                        // description JSON by throwing. The exception is caught and nothing opens.
                        JSONObject json = new JSONObject(jsonStr);
                        LiveParams params = JsonParser.getInstance().
                                fromJson(json.toString(), LiveParams.class);
                        if (params == null) {
                            return;
                        }
                        if (params.getIsYunShi() == 1) {
                            LiveLauncher.openLivePlayer(context, params, live.getSubTitle());
                        } else {
                            app.live.player.LiveLauncher.launchLive(context, jsonStr, live.getSubTitle());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Opens a meeting note's share URL through the web hook handler with toolbar type 2. A blank
     * URL does nothing, and any exception is printed and swallowed.
     */
    public static void openMeetingNote(Context context, Attachment attachment) {
        try {
            MeetingNote meetingNote = attachment.getAtt_meeting_note();
            if (meetingNote != null && !CommonUtils2.isBlank(meetingNote.getShareurl())) {
                WebLink webLink = new WebLink();
                webLink.setTitle(meetingNote.getTitle());
                webLink.setUrl(meetingNote.getShareurl());
                webLink.setToolbarType(2);
                WebHookManager.getInstance().getHookHandler().openLink(context, webLink);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a course test page after first fetching an exam token. The loading dialog is shown on
     * start and dismissed after either result.
     */
    public static void openCourseCeyan(Context context, Attachment attachment) {
        if (context instanceof  MutableContextWrapper) {
            context = ((MutableContextWrapper) context).getBaseContext();
        }

        // The test payload is read without a null check, and an empty URL returns before the
        // fetch.
        AttCourseCeyan ceyan = attachment.getAtt_course_ceyan();
        String courseUrl = ceyan.getUrl();
        if (TextUtils.isEmpty(courseUrl)) {
            return;
        }
        ExamEncLoader loader = ExamEncLoader.getInstance();
        // The unwrapped context is captured in a final local so the callbacks show dialogs and
        // open the exam on the real host.
        final Context baseContext = context;
        loader.fetchExamEnc(context, courseUrl, new ExamEncLoader.ExamEncCallback() {
            @Override
            public void onStart() {
                loader.showDialog(baseContext);
            }

            @Override
            public void onError(String message) {
                // A failed token fetch still opens the exam, using the URL without a token.
                openExam(baseContext, courseUrl, ceyan);
                loader.dismissDialog();
            }

            @Override
            public void onSuccess(String examEnc) {
                // The token is appended with &, so courseUrl must already carry a query. For
                // example, exam?id=9 with token abc becomes exam?id=9&examEnc=abc.
                String finalUrl = courseUrl + "&examEnc=" + examEnc;
                openExam(baseContext, finalUrl, ceyan);
                loader.dismissDialog();
            }
        });
    }

    public static void openExamWeb(Context context,
                                   String url,
                                   AttCourseCeyan ceyan) {
        // The exam opens in WebAppCommonViewer with the test's toolbar type and no title.
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setToolbarType(ceyan.getToolbarType());
        Intent intent = new Intent(context, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        context.startActivity(intent);
    }

    /**
     * Shared helper that opens any prepared WebViewerParams in WebAppCommonViewer. openBook uses
     * it for both of its web branches.
     */
    public static void openWebViewer(Context context, WebViewerParams params) {
        Intent intent = new Intent(context, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        context.startActivity(intent);
    }

    public static void openMeeting(Context context, AttMeeting meeting) {
        // Only the meeting id is used. MeetingUtils performs the join.
        if (meeting == null) return;
        MeetingUtils.joinMeeting(context, meeting.getMeetingID());
    }


    /**
     * Central dispatcher. It unwraps the context once, then calls the opener that matches the
     * attachment type. Types without a case are ignored.
     */
    public static void openAttachment(Context context, Attachment attachment) {
        if (context instanceof  MutableContextWrapper) {
            context = ((MutableContextWrapper) context).getBaseContext();
        }

        switch (attachment.getAttachmentType()) {
            // Types 3 to 6 all carry an AttSubject. Category 0 opens the subject link and any
            // other category opens the chapter page, and a missing subject does nothing.
            case 3:
            case 4:
            case 5:
            case 6:
                AttSubject att_subject = attachment.getAtt_subject();
                if (att_subject != null) {
                    if (att_subject.getCategory() == 0) {
                        openSubject(context, attachment);
                    } else {
                        openSubjectChapter(context, attachment);
                    }
                }
                break;
            case 18:
                openDalneTia(context, attachment);
                break;
            case 7:
                openGroup(context, attachment);
                break;
            case 22:
                openBookRoom(context, attachment);
                break;
            case 17:
                openCourseDirect(context, attachment);
                break;
            case 21:
                joinCourse(context, attachment);
                break;
            case 1:
                openTopic(context, attachment);
                break;
            // Type 30 is delegated to AttachmentRouter instead of an opener in this class.
            case 30:
                AttachmentRouter.getInstance().open(context, attachment);
                break;
            case 20:
                openUser(context, attachment);
                break;
            case 24:
                openAppDownload(context, attachment);
                break;
            case 33:
                showLocationMap(context, attachment);
                break;
            case 19:
                openRedPacket(context, attachment);
                break;
            case 8:
                openNotice(context, attachment);
                break;
            case 27:
                openRemind(context, attachment);
                break;
            case 25:
                openWebPage(context, attachment);
                break;
            case 34:
                openCourseCeyan(context, attachment);
                break;
            case 37:
                openSpecialResFile(context, attachment);
                break;
            // Type 36 passes the meeting payload itself, and openMeeting handles null.
            case 36:
                openMeeting(context, attachment.getAtt_meeting());
                break;
            case 11:
                openResource(context, attachment);
                break;
            case 10:
                openNoteBook(context, attachment);
                break;
            case 38:
                openCloudFolder(context, attachment);
                break;
            case 39:
                openBook(context, attachment);
                break;
            case 40:
                cloneCourse(context, attachment);
                break;
            case 43:
                openClockIn(context, attachment);
                break;
            case 44:
                openClassQRCode(context, attachment);
                break;
            case 45:
                openSchedule(context, attachment);
                break;
            case 42:
                openLinkedItem(context, attachment);
                break;
            case 2:
                openNote(context, attachment);
                break;
            case 15:
                openChatCourseAttachment(context, attachment);
                break;
            case 46:
                openShareScreen(context, attachment);
                break;
            case 47:
                openTopicFolder(context, attachment);
                break;
            case 52:
                openNoticeFolder(context, attachment);
                break;
            case 48:
                openDataFolder(context, attachment);
                break;
            case 29:
                openVideo(context, attachment);
                break;
            // Type 26 ignores the context, because voice playback uses the current activity.
            case 26:
                openVoice(attachment);
                break;
            case 23:
                openChatGroup(context, attachment);
                break;
            case 41:
                openMicroCourse(context, attachment);
                break;
            case 50:
                openMeetingNote(context, attachment);
                break;
            default:
                break;
        }
    }


    /**
     * 本地已有图书则直接打开，否则在网页中打开
     */
    public static void openBook(final Context context, final Attachment attachment) {
        // Both web branches open the same params, so a blank book URL still opens the viewer, just
        // with an empty URL. Only a non-blank URL together with a local copy opens the book
        // natively through BookFileUtils.
        final AttBook book = attachment.getAtt_book();
        if (book == null) {
            return;
        }

        WebViewerParams params = new WebViewerParams();
        params.setUrl(book.getBookUrl());
        params.setTitle(book.getBookTitle());
        params.setShowCloseBtnOnForwardPage(1);

        if (!StringUtils3.isBlank(book.getBookUrl())) {
            if (BookFileUtils.existsLocally(book)) {
                BookFileUtils.openBook(context, book);
            } else {
                openWebViewer(context, params);
            }
        } else {
            openWebViewer(context, params);
        }

    }

    /**
     * 打开专题资料文件夹
     */
    public static void openSpecialResFile(Context context, Attachment attachment) {
        // The special resource folder payload may be null, and openBuildSubjectFolder ignores
        // null.
        openBuildSubjectFolder(context, attachment.getAtt_createSpecialResFile());
    }

    /**
     * Opens a subject (types 3 to 6) either as a native resource or as a web page. Nothing happens
     * when the subject or its settings are missing.
     */
    public static void openSubjectLink(Context context, Attachment attachment) {
        final AttSubject attSubject = attachment.getAtt_subject();

        if (attSubject == null || attSubject.getSettings() == null) {
            return;
        }
        // The native path requires a type other than 4 plus non-empty aid and appurl. Newspapers
        // (type 4) therefore always open in the web viewer.
        if (attachment.getAttachmentType() != 4
                && !StringUtils3.isEmpty(attSubject.getSettings().getAid())
                && !StringUtils3.isEmpty(attSubject.getSettings().getAppurl())) {
            Resource resource = buildResource(attachment);
            new ResourceLauncher().launchWithLogin(context, null, resource);
        } else {
            WebViewerParams params = new WebViewerParams();
            params.setUrl(attSubject.getSubjectLink());
            params.setTitle(attSubject.getSubjectTitle());

            // A toolbar type of 0 falls back to useClientTool. For example, 0 with useClientTool 2
            // sets client tool 2 and leaves the toolbar type alone. When both are 0, client tool
            // and toolbar type are both set to 0.
            int toolbarType = attSubject.getSettings().getToolbarType();
            if (toolbarType == 0) {
                toolbarType = attSubject.getSettings().getUseClientTool();
            }

            params.setUseClientTool(toolbarType);

            if (toolbarType == 0) {
                params.setToolbarType(0);
            }

            params.setShowCloseBtnOnForwardPage(1);
            Intent intent = new Intent(context, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            context.startActivity(intent);
        }
    }

    /**
     * Converts a subject attachment of type 3 to 6 into a Resource: a fixed category id and name
     * per type, the settings aid as key, and the settings JSON as content. It returns null for
     * other types, a missing subject or any exception.
     */
    public static Resource buildResource(Attachment attachment) {
        int attachmentType = attachment.getAttachmentType();
        if (attachmentType == 3 // 专题
                || attachmentType == 4 // 报纸
                || attachmentType == 5 // 网络阅读
                || attachmentType == 6 // 期刊
                ) {
            final AttSubject attSubject = attachment.getAtt_subject();
            if (attSubject != null) {
                try {
                    Resource resource = new Resource();
                    // Type 6 and types 4 and 5 get their own category. Type 3, and any other value
                    // that reaches the else, gets the subject category.
                    if (attachment.getAttachmentType() == 6) {
                        resource.setCataid("100000006");
                        resource.setCataName("期刊");
                    } else if (attachment.getAttachmentType() == 4) {
                        resource.setCataid("100000005");
                        resource.setCataName("报纸");
                    } else if (attachment.getAttachmentType() == 5) {
                        resource.setCataid("100000008");
                        resource.setCataName("网络阅读");
                    } else {
                        resource.setCataid("100000001");
                        resource.setCataName("专题");
                    }
                    resource.setKey(attSubject.getSettings().getAid());
                    String toJson = JsonParser.getInstance().toJson(attSubject.getSettings());
                    JSONObject json = new JSONObject(toJson);
                    // An empty otherConfig is removed from the JSON. A non-empty one is parsed and
                    // embedded as an object, so the text {"a":1} becomes a nested object instead
                    // of an escaped string. Invalid JSON there throws and makes the method return
                    // null.
                    String otherConfig = attSubject.getSettings().getOtherConfig();
                    if (StringUtils3.isEmpty(otherConfig)) {
                        json.remove("otherConfig");
                    } else {
                        json.put("otherConfig", new JSONObject(otherConfig));
                    }
                    resource.setContent(json.toString());
                    return resource;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Opens the subject's chapter link in WebAppViewerActivity with the chapter title. The
     * settings must be present.
     */
    public static void openChapter(Context context, Attachment attachment) {

        final AttSubject attSubject = attachment.getAtt_subject();

        if (attSubject == null || attSubject.getSettings() == null) {
            return;
        }

        final String url = attSubject.getChapterLink();
        // ToolbarUrlUtils may rewrite the chapter URL for this attachment. A null result keeps the
        // original link.
        String newUrl = ToolbarUrlUtils.toolbarUrlForAttachment(attachment, url);
        final String finalUrl;
        if (newUrl != null) {
            finalUrl = newUrl;
        } else {
            finalUrl = url;
        }

        WebViewerParams params = new WebViewerParams();
        params.setUrl(finalUrl);
        params.setTitle(attSubject.getChapterTitle());

        // Same toolbar fallback as openSubjectLink. The setToolbarType call comes before
        // setUseClientTool here, which sets different fields and does not change the result.
        int toolbarType = attSubject.getSettings().getToolbarType();

        if (toolbarType == 0) {
            toolbarType = attSubject.getSettings().getUseClientTool();
        }

        if (toolbarType == 0) {
            params.setToolbarType(0);
        }

        params.setUseClientTool(toolbarType);
        params.setShowCloseBtnOnForwardPage(1);

        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        context.startActivity(intent);
    }

    /**
     * 以图片方式预览云盘文件
     */
    public static void previewCloudFile(Context context, String url, DalneTiaFile1 file1) {
        // Images reach the viewer through this call once their HTTP URL is known.
        openDalneTiaFileUrl(context, url, file1);
    }


    /**
     * Looks up the file's cloud object asynchronously and previews it as an image when the lookup
     * succeeds. Contexts that are not a LifecycleOwner open nothing.
     */
    public static void previewDalneTiaFile(final Context context, final DalneTiaFile1 file) {
        if (context instanceof LifecycleOwner) {
            DalneTiaRepository.getInstance()
                    .getCloudObject(file.getResid(), file.getObjectId())
                    .observe(((LifecycleOwner) context), new Observer<Resource2<CloudObject>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<CloudObject> resource) {
                            // Null and loading results are skipped, and the callback waits for the
                            // next emission. An error result ends with no preview and no message.
                            if (resource == null || resource.isLoading()) {
                                return;
                            }
                            if (resource.isSuccess()) {
                                CloudObject http = resource.data;
                                if (http != null) {
                                    previewCloudFile(context, http.getHttp(), file);
                                }
                            } else {
                                resource.isError();
                            }
                        }
                    });
        }
    }

    /**
     * Starts the player without the mobile-data check. The confirm dialog calls it after the user
     * agrees.
     */
    public static void playVideo(Context context, Attachment attachment) {
        startVideoActivity(context, attachment);
    }

    public static void confirmWifiThenPlay(final Context context, final Attachment attachment) {
        CustomerDialog dialog = new CustomerDialog(context);
        dialog.setMessageRes(R.string.comment_no_wifi_message_without_size);
        // Cancel has no listener and just closes the dialog. Continue starts the video.
        dialog.setCancelButton(R.string.cancel, null);
        dialog.setConfirmButton(R.string.continuation, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                playVideo(context, attachment);
            }
        });
        dialog.show();
    }

    public static void startVideoActivity(Context context, Attachment attachment) {
        Intent intent = new Intent(context, AttachmentVideoActivity.class);
        // The whole attachment goes to AttachmentVideoActivity under videoAttachment, and that
        // activity works out the video source itself.
        intent.putExtra("videoAttachment", attachment);
        context.startActivity(intent);
    }

    /**
     * Dispatches a course-chat item by its type. isTeacher comes from the static
     * CourseChatActivity.chatCourseInfo and is false when that is null.
     */
    public static void openChatCourseAttachment(final Context context, final Attachment attachment) {
        final AttChatCourse course = attachment.getAtt_chat_course();
        if (course == null) {
            return;
        }
        boolean isTeacher = false;
        ChatCourseInfo chatCourseInfo = CourseChatActivity.chatCourseInfo;
        if (chatCourseInfo != null) {
            isTeacher = chatCourseInfo.isTeacher();
        }

        AttCourseInfo courseInfo = course.getCourseInfo();
        // Order matters: types 3, 5 and 4 are checked before the URL. A type 3 item without a
        // group falls through to the URL check, and type 1 opens the native course only when it
        // has no URL.
        if (course.getType() == 3 && course.getGroup() != null) {
            GroupDiscussParm group = course.getGroup();
            recordCourseAccess(context, course, isTeacher);
            GroupNavigator.openTopicListByIds(context, group.getGroupId(), group.getGroupbbsid(), null);
        } else if (course.getType() == 5) {
            EventBus.getDefault().post(new CourseHolder(course));
        } else if (course.getType() == 4) {
            // When no status has been parsed, a status of -1 is stored on the course, so it
            // carries a status object before openLive reads it again.
            LiveStatus liveStatus = course.getLiveStatus(LiveStatus.class);
            if (liveStatus == null) {
                liveStatus = new LiveStatus();
                liveStatus.setLivestatus(-1);
            }
            course.setLiveStatus(liveStatus);
            openLive(context, attachment);
        } else if (!StringUtils3.isBlank(course.getUrl())) {
            openChatCourse(context, course, isTeacher);
        } else if (course.getType() == 1 &&
                courseInfo != null && !StringUtils3.isBlank(courseInfo.getCourseid()) ) {
            if (isTeacher) {
                // The course info is serialised to JSON, and the teacher or student launcher is
                // chosen from isTeacher.
                CourseLauncher.openCourse(context, JsonParser.getInstance().toJson(courseInfo));
            } else {
                CourseLauncher.openStudentCourse(context, JsonParser.getInstance().toJson(courseInfo));
            }
        }
    }

    /**
     * Shows one cloud image in the topic image viewer. A blank URL shows nothing.
     */
    public static void openDalneTiaFileUrl(final Context context, String url, DalneTiaFile1 file1) {
        if (StringUtils3.isBlank(url)) {
            return;
        }
        final TopicImage imageObject = new TopicImage();
        PreviewConfig config = new PreviewConfig();

        ImageObject imageObject1 = new ImageObject();
        // The preview flags are all set to 1, and the image object keeps the file name, object id
        // and resid alongside the URL.
        config.setEdit(1);
        config.setShowOpt(1);
        config.setJustShowOriginImg(1);
        imageObject1.setNeedLoadUrl(1);
        imageObject1.setPreviewName(file1.getName());
        imageObject1.setObjectId(file1.getObjectId());
        imageObject1.setResId(file1.getResid());
        imageObject.setImageObject(imageObject1);
        imageObject.setConfig(config);
        // The thumbnail URL is sized to the screen's width and height. The full URL is kept as
        // imgUrl, and the one-item list opens at index 0 with the animation flag on.
        int width = ScreenUtils.getScreenHeight(context);
        imageObject.setLitimg(ImageUrls.toSizedUrl(url, ScreenUtils.getScreenWidth(context), width));
        imageObject.setImgUrl(url);
        ArrayList<TopicImage> mImageList = new ArrayList<>();
        mImageList.add(imageObject);
        TopicImageViewerActivity.launchWithItemsAnim(context, mImageList, 0, true);

    }

    public static void openExam(Context context, String url, AttCourseCeyan ceyan) {
        // The test opens through openExamWeb, with or without the token.
        openExamWeb(context, url, ceyan);
    }

    public static void setVoiceListener(ViewAttachmentNewVoice.PlaylistCallback voiceListener) {
        AttachmentOpener.voiceListener = voiceListener;
    }

    /**
     * Reports the voice player's playing index when the tapped attachment is the one VoiceHelper
     * currently holds, and 0 otherwise. playVoice pauses only when this returns 1.
     */
    public static int getVoicePlayState(Attachment attachment) {
        if (attachment == null) {
            return 0;
        }

        AttVoice data = attachment.getAtt_voice();
        Attachment current = VoiceHelper.getInstance().getCurrentAttachment();
        if (current == null) {
            return 0;
        }

        AttVoice data2 = current.getAtt_voice();
        if (data2 == null)
            return 0;

        // A voice with no remote ids counts as current when its local path equals the current
        // voice's path.
        if (StringUtils3.isBlank(data.getObjectId2()) &&
                StringUtils3.isBlank(data.getObjectId()) &&
                StringUtils3.isSame(data.getLocal_Path(), data2.getLocal_Path())) {
            return VoiceHelper.getInstance().getPlayingIndex();
        }
        // Otherwise both objectId2 and objectId must match the current voice. A match on only one
        // of them returns 0.
        if (StringUtils3.isSame(data.getObjectId2(), data2.getObjectId2()) &&
                StringUtils3.isSame(data.getObjectId(), data2.getObjectId())) {
            return VoiceHelper.getInstance().getPlayingIndex();
        }
        return 0;
    }

    /**
     * 播放语音条
     */
    public static void playVoice(final Attachment attachment, AudioPlayerFloatWindow.Theme theme) {
        AttVoice voice = attachment.getAtt_voice();
        if (voice == null) {
            return;
        }

        if (ClassCastScreenManager.getInstance().getStatus() == 1) {
            List<MediaData> playList = new ArrayList<>();

            final String url = ApiUrls2.audioStatusUrl(voice.getObjectId2());
            MediaData mediaData = new MediaData(null, url, voice.getFileTitle());
            mediaData.setObjectId(voice.getObjectId2());
            // The voice length is multiplied by 1000 to give the cast duration, for example 12
            // becomes 12000.
            mediaData.setDuration(voice.getVoiceLength() * 1000L);
            playList.add(mediaData);
            ScreenCastPlayer.getInstance().start(AppManager.getInstance().getCurrentActivity(), playList, 0);
        } else {
            if (getVoicePlayState(attachment) == 1) {
                VoiceHelper.getInstance().pausePlayback();
            } else {
                Activity ac = AppManager.getInstance().getCurrentActivity();
                List<Attachment> list = null;
                int index = 0;

                ViewAttachmentNewVoice.PlaylistCallback listener = voiceListener;
                if (listener != null) {
                    list = listener.getAttachmentList();
                    if (list != null && !list.isEmpty()) {
                        for (int i = 0; i < list.size(); i++) {
                            AttVoice voice2 = list.get(i).getAtt_voice();
                            boolean match = false;
                            // Matching uses the first id the tapped voice has, in the order
                            // objectId2, objectId, local path. The first list entry that matches
                            // sets the index, and with no match the index stays 0.
                            if (!StringUtils3.isEmpty(voice.getObjectId2())) {
                                match = StringUtils3.isSame(voice.getObjectId2(), voice2.getObjectId2());
                            } else if (!StringUtils3.isEmpty(voice.getObjectId())) {
                                match = StringUtils3.isSame(voice.getObjectId(), voice2.getObjectId());
                            } else if (!StringUtils3.isEmpty(voice.getLocal_Path())) {
                                match = StringUtils3.isSame(voice.getLocal_Path(), voice2.getLocal_Path());
                            }
                            if (match) {
                                index = i;
                                break;
                            }
                        }
                    }
                }

                // With no listener, or a listener that returns null, the tapped attachment plays
                // alone as a one-item list.
                if (list == null) {
                    list = new ArrayList<>();
                    list.add(attachment);
                    index = 0;
                }

                VoiceHelper.getInstance().play(ac, list, index, theme);
            }
        }
    }

    /**
     * Builds a Clazz from a forward setting. Course fields come from the first entry of its course
     * data, and the class id, bbsid, chat id and state flags come from the setting.
     */
    public static Clazz toClazz(ForwardSetting setting) {
        Clazz clazz = new Clazz();
        Course course = new Course();
        ForwardCourse forwardCourse = setting.getCourse().getData().get(0);
        course.id = forwardCourse.getId();
        course.imageurl = forwardCourse.getImageurl();
        course.name = forwardCourse.getName();
        course.teacherfactor = forwardCourse.getTeacherfactor();
        clazz.course = course;
        clazz.id = setting.getId();
        clazz.bbsid = setting.getBbsid();
        clazz.chatid = setting.getChatid();
        clazz.isretire = setting.getIsretire();
        clazz.isstart = setting.isstart();
        clazz.isthirdaq = setting.getIsthirdaq();
        clazz.state = setting.getState();
        return clazz;
    }

    /**
     * 用 FragmentContainerActivity 承载 intent 中指定的 Fragment
     */
    public static void startFragment(Context context, Intent intent) {
        if (context instanceof MutableContextWrapper) {
            context = ((MutableContextWrapper) context).getBaseContext();
        }
        ComponentName component = intent.getComponent();
        if (component == null) {
            // An intent with no component cannot name a fragment, so it is rejected with
            // IllegalArgumentException before anything starts.
            throw new IllegalArgumentException("intent must has a ComponentName with class is instance of Fragment");
        }
        intent.setClassName(component.getPackageName(), FragmentContainerActivity.class.getName());
        intent.putExtra("fragment", component.getClassName());
        context.startActivity(intent);
    }

    /**
     * Opens the folder shelf for a subject folder. A fixed category id, the raw content, the
     * creator as owner and cfid -1 are set on a new Resource, and a null folder does nothing.
     */
    public static void openBuildSubjectFolder(Context context, AttBuildSubjectFolder folder) {
        if (folder != null) {
            Resource resource = new Resource();
            resource.setCataid("100000017");
            resource.setContent(folder.getContent());
            resource.setOwner(folder.getCreatorId());
            resource.setCfid(-1L);
            FolderShelfParentActivity.start(context, resource);
        }
    }
}
