/*
 * Turns an attachment, or its JSON form, into three kinds of short text: an identifier, a display
 * title and a type label. getAttachmentId switches on the numeric attachment type and reads the
 * one sub-object that matches it. getAttachmentTitle instead takes the first non-null sub-object
 * in a fixed order, then falls back to the type label from getAttachmentTypeName. The type-label
 * table exists twice: one copy reads the Attachment model, the other reads raw JSON fields through
 * getTypeNameFromString and getTypeNameFromJson. The two copies differ for a few types. All
 * methods are static and keep no state of their own, though two branches read app-wide
 * configuration or resources.
 */
package app.attachment;

import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttBook;
import com.elnoren.mobile.attachment.model.AttBuildSubjectFolder;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.attachment.model.AttClassQRCodeInfo;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.model.AttDalneTiaFolder;
import com.elnoren.mobile.attachment.model.AttCourseCeyan;
import com.elnoren.mobile.attachment.model.AttCourseCloneInfo;
import com.elnoren.mobile.attachment.model.AttDataFolder;
import com.elnoren.mobile.attachment.model.AttGroupInfo;
import com.elnoren.mobile.attachment.model.AttLinker;
import com.elnoren.mobile.attachment.model.AttMapLocation;
import com.elnoren.mobile.attachment.model.AttMeeting;
import com.elnoren.mobile.attachment.model.AttMission;
import com.elnoren.mobile.attachment.model.AttNote;
import com.elnoren.mobile.attachment.model.AttNoteBook;
import com.elnoren.mobile.attachment.model.AttNoteVideo;
import com.elnoren.mobile.attachment.model.AttNotice;
import com.elnoren.mobile.attachment.model.AttNoticeFolder;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.elnoren.mobile.attachment.model.AttRemind;
import com.elnoren.mobile.attachment.model.AttScheduleInfo;
import com.elnoren.mobile.attachment.model.AttStudyRoom;
import com.elnoren.mobile.attachment.model.AttSubject;
import com.elnoren.mobile.attachment.model.AttTopic;
import com.elnoren.mobile.attachment.model.AttTopicFolder;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.attachment.model.AttWifiCard;
import com.elnoren.mobile.attachment.model.Att_CourseInfo;
import com.elnoren.mobile.attachment.model.MicroCourse;
import com.elnoren.mobile.attachment.model.UserForwordInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.AppConfig;
import app.lifecycle.AppManager;
import app.util2.CommonUtils2;

/**
 * 分享文本化工具类
 *
 */
public class AttachmentText {
    /**
     * 根据附件类型获取附件的标识
     */
    public static String getAttachmentId(Attachment attachment) {

        // A null attachment yields an empty string, not null. The same "" also stands for a
        // handled type whose sub-object is missing and for a type that is not handled at all.
        if (attachment == null) {
            return "";
        }

        // Only this number decides which sub-object getter is read. A type whose matching
        // sub-object is null therefore yields "", even when some other sub-object on the
        // attachment is set.
        int attachmentType = attachment.getAttachmentType();
        //话题
        if (attachmentType == 1) {

            AttTopic attInfo = attachment.getAtt_topic();
            if (attInfo != null) {
                // Appending "" turns the id into its text form, so an id of 42 becomes "42".
                return attInfo.getId() + "";
            } else {
                return "";
            }
        }
        //笔记
        else if (attachmentType == 2) {
            AttNote attInfo = attachment.getAtt_note();
            if (attInfo != null) {
                return attInfo.getCid();
            } else {
                return "";
            }

        }
        //公共笔记
        else if (attachmentType == 10) {
            AttNoteBook attInfo = attachment.getAtt_notebook();
            if (attInfo != null) {
                return attInfo.getCid();
            } else {
                return "";
            }
        }
        //通知
        else if (attachmentType == 8) {
            AttNotice attInfo = attachment.getAtt_notice();
            if (attInfo != null) {
                return attInfo.getId() + "";
            } else {
                return "";
            }
        }
        //课程   也包含直播
        else if (attachmentType == 15) {
            AttChatCourse attInfo = attachment.getAtt_chat_course();
            if (attInfo != null) {

                // Sub-type 4 is the one getAttachmentTypeName labels as live. For it, a non-blank
                // "liveId" entry in the description map takes priority over the course id.
                if (attInfo.getType() == 4) {
                    HashMap<String, Object> map = attInfo.getDescription();
                    if (map != null) {
                        Object liveIdObj = map.get("liveId");
                        if (liveIdObj != null) {
                            // Worked example: a description map holding liveId 9001 returns
                            // "9001". A missing, null or blank liveId drops through to the course
                            // id below.
                            String liveId = liveIdObj.toString();
                            if (!CommonUtils2.isBlank(liveIdObj.toString())) {
                                return liveId;
                            }
                        }
                    }
                }
                // Reached for every non-live course and for live courses without a usable liveId.
                return attInfo.getId() + "";
            } else {
                return "";
            }
        }
        //文件
        else if (attachmentType == 18) {
            AttDalneTiaFile attInfo = attachment.getAtt_dalnetia();
            if (attInfo != null) {
                // resid is preferred and fileId is the fallback when resid is empty. The same file
                // can therefore yield different ids depending on which field was filled in.
                String fileId = attInfo.getResid();
                if (!CommonUtils2.isEmpty(fileId)) {
                    return attInfo.getResid();
                } else {
                    return attInfo.getFileId();
                }
            } else {
                return "";
            }
        }
        //小组
        else if (attachmentType == 7) {
            AttGroupInfo attInfo = attachment.getAtt_group();
            if (attInfo != null) {
                return attInfo.getGroupId();
            } else {
                return "";
            }
        }//专题,报纸,期刊
        else if (attachmentType == 3 ||
                attachmentType == 4 ||
                attachmentType == 6) {
            // Types 3, 4 and 6 share one subject model, and all of them are identified by its
            // unifiedCateID.
            AttSubject attInfo = attachment.getAtt_subject();
            if (attInfo != null) {
                return attInfo.getUnifiedCateID();
            } else {
                return "";
            }
        }
        //个人名片
        else if (attachmentType == 20) {
            UserForwordInfo attInfo = attachment.getAtt_user();
            if (attInfo != null) {
                return attInfo.getUid();
            } else {
                return "";
            }
        }
        //课程
        else if (attachmentType == 21) {
            Att_CourseInfo attInfo = attachment.getAtt_lesson();
            if (attInfo != null) {
                return attInfo.getId() + "";
            } else {
                return "";
            }
        }
        //红包
        else if (attachmentType == 19) {
            AttRedPacket attInfo = attachment.getAtt_red_packet();
            if (attInfo != null) {
                return attInfo.getId();
            } else {
                return "";
            }
        }
        //群聊
        else if (attachmentType == 23) {
            AttChatGroup attInfo = attachment.getAtt_chat_group();
            if (attInfo != null) {
                return attInfo.getGroupId();
            } else {
                return "";
            }
        }
        //录音
        else if (attachmentType == 26) {
            AttVoice attInfo = attachment.getAtt_voice();
            if (attInfo != null) {
                // Returns the first non-empty value among local path, objectId2 and objectId. A
                // recording that has a local path is identified by that path rather than by a
                // remote id.
                if (!CommonUtils2.isEmpty(attInfo.getLocal_Path())) {
                    return attInfo.getLocal_Path();
                } else if (!CommonUtils2.isEmpty(attInfo.getObjectId2())) {
                    return attInfo.getObjectId2();
                } else if (!CommonUtils2.isEmpty(attInfo.getObjectId())) {
                    return attInfo.getObjectId();
                } else
                    return "";
            } else {
                return "";
            }
        }
        //提醒
        else if (attachmentType == 27) {
            AttRemind attInfo = attachment.getAtt_remind();
            if (attInfo != null) {
                return attInfo.getRemindId() + "";
            } else {
                return "";
            }
        }
        //视频
        else if (attachmentType == 29) {
            AttVideo attInfo = attachment.getAtt_video();
            if (attInfo != null) {
                // Same precedence as the voice branch: local file path first, then objectId2, then
                // objectId, else "".
                if (!CommonUtils2.isEmpty(attInfo.getFile_path())) {
                    return attInfo.getFile_path();
                } else if (!CommonUtils2.isEmpty(attInfo.getObjectId2())) {
                    return attInfo.getObjectId2();
                } else if (!CommonUtils2.isEmpty(attInfo.getObjectId())) {
                    return attInfo.getObjectId();
                } else
                    return "";
            } else {
                return "";
            }
        }
        //活动
        else if (attachmentType == 30) {
            AttMission attInfo = attachment.getAtt_mission();
            if (attInfo != null) {
                // Activities are identified by their share URL rather than by a numeric id.
                return attInfo.getShareUrl();
            } else {
                return "";
            }
        }
        //图书
        else if (attachmentType == 22) {
            AttStudyRoom attInfo = attachment.getAtt_bookroom();
            if (attInfo != null) {
                // Type 22 reads the study-room model and returns its pUid.
                return attInfo.getpUid();
            } else {
                return "";
            }
        }
        //url
        else if (attachmentType == 31) {
            AttLinker attInfo = attachment.getAtt_linker();
            if (attInfo != null) {
                return attInfo.getUrl();
            } else {
                return "";
            }
        }
        //位置
        else if (attachmentType == 33) {
            AttMapLocation attInfo = attachment.getAtt_map_location();
            if (attInfo != null) {
                return attInfo.getId();
            } else {
                return "";
            }
        }
        //测验
        else if (attachmentType == 34) {
            AttCourseCeyan attInfo = attachment.getAtt_course_ceyan();
            if (attInfo != null) {
                return attInfo.getWorkid();
            } else {
                return "";
            }
        }
        //视频会议
        else if (attachmentType == 36) {
            AttMeeting attInfo = attachment.getAtt_meeting();
            if (attInfo != null) {
                return attInfo.getMeetingID();
            } else {
                return "";
            }
        } else if (attachmentType == 37) {// 创作专题文件夹
            // This folder is identified by its content field, which getAttachmentTitle also parses
            // as JSON.
            AttBuildSubjectFolder file = attachment.getAtt_createSpecialResFile();
            if (file != null) {
                return file.getContent();
            } else {
                return "";
            }
        } else if (attachmentType == 38) { // 云盘文件夹
            AttDalneTiaFolder folder = attachment.getAtt_cloudFolder();
            // Several branches from here on have no else. When their sub-object is null, control
            // leaves the chain and reaches the final return "".
            if (folder != null)
                return folder.getResid();
        } else if (attachmentType == 39) { // 图书
            AttBook attBook = attachment.getAtt_book();
            if (attBook != null) {
                return attBook.getBookSSId();
            }
        } else if (attachmentType == 40) { // 课程克隆
            AttCourseCloneInfo info = attachment.getAttCourseCloneInfo();
            if (info != null)
                return info.getCourseId();
        } else if (attachmentType == 41) { // 速课
            MicroCourse microCourse = attachment.getAtt_micro_course();
            if (microCourse != null)
                return microCourse.getUuid();
        } else if (attachmentType == 43) { // wifi签到
            AttWifiCard att_ClockIn = attachment.getAtt_ClockIn();
            if (att_ClockIn != null) {
                return att_ClockIn.getMd5key();
            }
        }//课程显示二维码
        else if (attachmentType == 44) {
            AttClassQRCodeInfo att_class_qrcodeInfo = attachment.getAtt_class_qrcode_info();
            if (att_class_qrcodeInfo != null)
                return att_class_qrcodeInfo.getClazzId();
        }//待办事项
        else if (attachmentType == 45) {
            AttScheduleInfo att_schedule = attachment.getAtt_schedule();
            if (att_schedule != null)
                return att_schedule.getCid() + "";
        } else if (attachmentType == 47) {// 话题文件夹
            AttTopicFolder attInfo = attachment.getAtt_topicfolder();
            if (attInfo != null) {
                // Topic folders are identified by their folder uuid.
                return attInfo.getFolder_uuid();
            } else {
                return "";
            }
        } else if (attachmentType == 52) { // 通知文件夹
            AttNoticeFolder attInfo = attachment.getAtt_noticefile();
            if (attInfo != null) {
                return attInfo.getUuid();
            }
        } else if (attachmentType == 48) {// 小组文件夹
            AttDataFolder attInfo = attachment.getAtt_datafolder();
            if (attInfo != null) {
                return attInfo.getFolderId() + "";
            } else {
                return "";
            }
        } else if (attachmentType == 51) { // 笔记视频
            AttNoteVideo att = attachment.getAtt_noteVideo();
            if (att != null) {
                // Preference order is objectId2, then objectId, then resid, then the sub-object's
                // JSON string.
                if (!CommonUtils2.isEmpty(att.getObjectId2())) {
                    return att.getObjectId2();
                } else if (!CommonUtils2.isEmpty(att.getObjectId())) {
                    return att.getObjectId();
                } else if (!CommonUtils2.isEmpty(att.getResid())) {
                    return att.getResid();
                } else if (!CommonUtils2.isEmpty(att.getSubObjectJsonString())) {
                    // Last resort when no id field is set: the decimal String.hashCode of the JSON
                    // text, which may be negative. Equal text gives the same id, but any change in
                    // the text gives a different one.
                    return att.getSubObjectJsonString().hashCode() + "";
                }
            }
        }
        // Shared exit for unknown types, for branches without an else whose sub-object is null,
        // and for a type 51 video with every id field empty.
        return "";
    }

    /**
     * Picks the title from the first non-null sub-object in a fixed order, without looking at the
     * attachment type except in the resource branch. When several sub-objects are set, the earlier
     * check wins; for example, a notice beats a topic.
     */
    public static String getAttachmentTitle(Attachment attachment) {
        if (attachment == null) {
            return "";
        }
        // Stays null if the chosen branch finds nothing; the fallback at the end then tries to
        // replace it.
        String title = null;
        // 交互
        if (attachment.getAtt_notice() != null) {
            title = attachment.getAtt_notice().getTitle();
        } else if (attachment.getAtt_topic() != null) {
            title = attachment.getAtt_topic().getTitle();
        } else if (attachment.getAtt_subject() != null) {
            // Category 0 uses the subject title and category 1 the chapter title. Any other
            // category leaves the title null, and a null or empty result in any case falls back to
            // the category name.
            if (attachment.getAtt_subject().getCategory() == 0) {
                title = attachment.getAtt_subject().getSubjectTitle();
            } else if (attachment.getAtt_subject().getCategory() == 1) {
                title = attachment.getAtt_subject().getChapterTitle();
            }
            if (TextUtils.isEmpty(title)) {
                title = attachment.getAtt_subject().getCategoryName();
            }
        } else if (attachment.getAtt_note() != null) {
            title = attachment.getAtt_note().getTitle();
        }
        // 课程
        else if (attachment.getAtt_chat_course() != null) {
            title = attachment.getAtt_chat_course().getTitle();
        } else if (attachment.getAtt_notebook() != null) {
            title = attachment.getAtt_notebook().getName();
        } else if (attachment.getAtt_course() != null) {
            title = attachment.getAtt_course().getCourseName();
        } else if (attachment.getAtt_class_qrcode_info() != null) {
            title = attachment.getAtt_class_qrcode_info().getCourseName();
        } else if (attachment.getAtt_micro_course() != null) {
            title = attachment.getAtt_micro_course().getTitle();
        }
        // 文件
        else if (attachment.getAtt_dalnetia() != null) {
            title = attachment.getAtt_dalnetia().getName();
        } else if (attachment.getAtt_cloudFolder() != null) {
            title = attachment.getAtt_cloudFolder().getName();
        } else if (attachment.getAtt_resource() != null) {
            try {
                // Only resource attachments of type 11 get a title here. The folder name is parsed
                // from the resource content JSON, and optString gives "" when the key is absent.
                if (attachment.getAttachmentType() == 11) {
                    {
                        title = new JSONObject(attachment.getAtt_resource().getContent()).optString("folderName");
                    }
                }
            } catch (JSONException e) {
                // A parse failure is only logged. The title stays null and the fallback below
                // applies.
                e.printStackTrace();
            }

        }// 专题
        else if (attachment.getAtt_createSpecialResFile() != null) {
            try {
                // This content is also JSON and is read for the same "folderName" key; a parse
                // failure is logged and leaves the title null.
                title = new JSONObject(attachment.getAtt_createSpecialResFile().getContent()).optString("folderName");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }// 屏幕共享
        else if (attachment.getAtt_shareTeacherScreen() != null) {
            title = attachment.getAtt_shareTeacherScreen().getTitle();
        }
        // 话题文件夹
        else if (attachment.getAtt_topicfolder() != null) {
            title = attachment.getAtt_topicfolder().getName();
        }
        // 小组资料文件夹
        else if (attachment.getAtt_datafolder() != null) {
            title = attachment.getAtt_datafolder().getFolderName();
        }
        // 小组
        else if (attachment.getAtt_group() != null) {
            title = attachment.getAtt_group().getGroupName();
        }
        // 名片
        else if (attachment.getAtt_user() != null) {
            title = attachment.getAtt_user().getName();
        }
        // 群聊
        else if (attachment.getAtt_chat_group() != null) {
            title = attachment.getAtt_chat_group().getGroupName();
        }
        // web
        else if (attachment.getAtt_web() != null) {
            title = attachment.getAtt_web().getTitle();
        }
        // video
        else if (attachment.getAtt_video() != null) {
            title = attachment.getAtt_video().getFileTitle();
        }
        // 地图位置
        else if (attachment.getAtt_map_location() != null) {
            title = attachment.getAtt_map_location().getName();
        }
        // 云盘文件夹
        else if (attachment.getAtt_cloudFolder() != null) {
            title = attachment.getAtt_cloudFolder().getName();
        }
        // 课程克隆
        else if (attachment.getAttCourseCloneInfo() != null) {
            title = attachment.getAttCourseCloneInfo().getCourseName();
        }
        // wifi打卡
        else if (attachment.getAtt_ClockIn() != null) {
            title = attachment.getAtt_ClockIn().getSubjectTitle();
        }
        // 通知文件夹
        else if (attachment.getAtt_noticefile() != null) {
            title = attachment.getAtt_noticefile().getName();
        }
        // Worked example: a type 11 resource whose content lacks folderName leaves the title as
        // "". The result then becomes "未命名" followed by "收藏文件夹", the label getAttachmentTypeName
        // gives type 11.
        if (CommonUtils2.isEmpty(title)) {
            String typeName = getAttachmentTypeName(attachment);
            if (!CommonUtils2.isEmpty(typeName)) {
                title = "未命名" + typeName;
            }
        }
        // May still be null when no branch produced a title and the type name came back empty.
        return title;
    }

    /**
     * Maps the model's numeric type to a display label. Types 8 and 15 also look at their
     * sub-object for a narrower label, and any unlisted type gets "附件".
     */
    public static String getAttachmentTypeName(Attachment attachment) {

        if (attachment == null) {
            return "";
        }

        int type = attachment.getAttachmentType();
        // Every branch below overwrites this value, so "" is returned only through the null check
        // above.
        String typeName = "";

        // 通知文件夹
        if (type == 52) {
            typeName = "通知文件夹";
        }
        // 话题文件夹
        else if (type == 47) {
            typeName = "话题文件夹";
        }
        // 小组资料文件夹
        else if (type == 48) {
            typeName = "小组资料文件夹";
        }
        // 网页
        else if (type == 25) {
            typeName = "网页";
        }
        // 位置
        else if (type == 33) {
            typeName = "位置";
        }
        // 课程评测
        else if (type == 34) {
            typeName = "测验";
        }
        // 视频会议
        else if (type == 36) {
            typeName = "视频会议";
        }
        // 创作专题文件夹
        else if (type == 37) {
            typeName = "创作专题文件夹";
        }
        // 通知
        else if (type == 8) {
            typeName = "通知";
            // The generic notice label is kept unless the tag or source type points to a narrower
            // one. Tags are checked before source type, so a notice tagged homework with source
            // type 1000 is still labelled homework.
            AttNotice att = attachment.getAtt_notice();
            if (att != null) {
                if ("topicDiscuss".equals(att.getTag())) {
                    typeName = "写话题";
                } else if ("homework".equals(att.getTag())) {
                    typeName = "作业";
                } else if (att.getSourceType() == 1000) {
                    typeName = "站内信函";
                } else if (att.getSourceType() == 4000
                        || att.getSourceType() == 4001
                        || att.getSourceType() == 4002) {
                    typeName = "审批";
                }
            }
        }
        // 期刊
        else if (type == 6) {
            typeName = "期刊";
        }
        // 网络阅读
        else if (type == 5) {
            typeName = "网络阅读";
        }
        // 图书
        else if (type == 39) {
            typeName = "图书";
        }
        // 视频
        else if (type == 51) {
            typeName = "视频";
        }
        // 会议笔记
        else if (type == 50) {
            typeName = "会议笔记";
        }
        // 报纸
        else if (type == 4) {
            typeName = "报纸";
        }
        // 专题
        else if (type == 3) {
            typeName = "专题";
        }
        // 话题
        else if (type == 1) {
            typeName = "话题";
        }
        // 笔记
        else if (type == 2) {
            typeName = "笔记";
        }
        // 公共笔记
        else if (type == 10) {
            typeName = "笔记文件夹";
        }
        // 收藏夹
        else if (type == 11) {
            typeName = "收藏文件夹";
        }
        // 小组
        else if (type == 7) {
            typeName = "小组";
        }
        // 云盘文件夹
        else if (type == 38) {
            typeName = "云盘文件夹";
        }
        // 课程
        else if (type == 15) {
            AttChatCourse attInfo = attachment.getAtt_chat_course();
            if (attInfo != null) {
                // Sub-type 4 is labelled live. Otherwise the label is the course's own type name,
                // then its title, then the generic course label, skipping empty values at each
                // step.
                if (attInfo.getType() == 4) {
                    typeName = "直播";
                } else if (!CommonUtils2.isEmpty(attInfo.getAtypeName())) {
                    typeName = attInfo.getAtypeName();
                } else if (!CommonUtils2.isEmpty(attInfo.getTitle())) {
                    typeName = attInfo.getTitle();
                } else {
                    typeName = "课程";
                }
            } else {
                typeName = "课程";
            }
        }//课程
        else if (type == 44) {
            typeName = "课程";
        }
        // 群聊
        else if (type == 23) {
            typeName = "群聊";
        }
        // 名片
        else if (type == 20) {
            typeName = "个人信息";
        }
        // 课程信息
        else if (type == 21) {
            typeName = "课程信息";
        }
        // 文件
        else if (type == 18) {
            typeName = "文件";
        }
        // 课程
        else if (type == 17) {
            typeName = "课程";
        }
        // 聊天页
        else if (type == 9) {
            typeName = "聊天页";
        }
        // 下载软件
        else if (type == 24) {
            typeName = "软件下载";
        }
        // 录音
        else if (type == 26) {
            typeName = "录音";
        }
        // 红包
        else if (type == 19) {
            typeName = "红包";
        }
        // 提醒
        else if (type == 27) {
            typeName = "提醒";
        }
        // 视频
        else if (type == 29) {
            typeName = "视频";
        }
        // 活动
        else if (type == 30) {
            typeName = "活动";
        }
        // 域
        else if (type == 16) {
            typeName = "域";
        }
        // 收藏
        else if (type == 22) {
            // This label comes from a string resource through the application object, so the
            // branch relies on AppManager already holding the app instance.
            typeName = AppManager.getInstance().getApp().getString(R.string.lib_attachment_common_collection);

        }
        // 待办事项
        else if (type == 45) {
            typeName = "待办事项";
        } else if (type == 46) {
            typeName = "屏幕共享";
        } else if (type == 43) {
            typeName = "Wifi打卡";
        } else if (type == 40) {
            typeName = "课程克隆";
        } else if (type == 41) {
            typeName = "速课";
        } else {
            // Default for every type not listed above, including 0.
            typeName = "附件";
        }
        return typeName;
    }

    /**
     * 根据JSON字符串获取附件类型的描述文字，解析失败时返回"转发"
     */
    public static String getTypeNameFromString(String content) {
        // Parses stored JSON text and delegates to getTypeNameFromJson. Malformed text ends in the
        // catch and yields "转发" instead of a type label.
        try {
            JSONObject item = new JSONObject(content);
            return getTypeNameFromJson(item);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "转发";
    }

    public static String getTypeNameFromJson(JSONObject jsonObject) {
        // optInt returns 0 when attachmentType is missing or not numeric. Type 0 matches no branch
        // below, so such JSON is labelled "附件".
        int attachmentType = jsonObject.optInt("attachmentType");
        return getTypeNameByType(attachmentType, jsonObject);
    }

    /**
     * Same type table as getAttachmentTypeName but reads raw JSON fields. A few labels differ from
     * the model version: type 20 gives "个人名片", type 26 gives "音频", and type 19 depends on
     * configuration.
     */
    public static String getTypeNameByType(int type, JSONObject jsonObject) {
        String typeName = "";

        // Any exception inside is logged and the label becomes "附件". For example, a null
        // jsonObject throws when types 8 or 15 read their nested object.
        try {
            // 通知文件夹
            if (type == 52) {
                typeName = "通知文件夹";
            }
            // 话题文件夹
            else if (type == 47) {
                typeName = "话题文件夹";
            }
            // 小组资料文件夹
            else if (type == 48) {
                typeName = "小组资料文件夹";
            }
            // 网页
            else if (type == 25) {
                typeName = "网页";
            }
            // 位置
            else if (type == 33) {
                typeName = "位置";
            }
            // 课程评测
            else if (type == 34) {
                typeName = "测验";
            }
            // 视频会议
            else if (type == 36) {
                typeName = "视频会议";
            }
            // 创作专题文件夹
            else if (type == 37) {
                typeName = "创作专题文件夹";
            }
            // 通知
            else if (type == 8) {
                typeName = "通知";
                // optJSONObject returns null when "att_notice" is missing or is not an object,
                // which keeps the generic notice label.
                JSONObject att = jsonObject.optJSONObject("att_notice");
                if (att != null) {
                    String tag = att.optString("tag");
                    if ("topicDiscuss".equals(tag)) {
                        typeName = "写话题";
                    } else if ("homework".equals(tag)) {
                        typeName = "作业";
                    } else {
                        // sourceType is consulted only when the tag is neither topicDiscuss nor
                        // homework. When it is absent, optInt gives 0, which matches neither 1000
                        // nor 4000 to 4002.
                        int sourceType = att.optInt("sourceType");
                        if (sourceType == 1000) {
                            typeName = "站内信函";
                        } else if (sourceType == 4000
                                || sourceType == 4001
                                || sourceType == 4002) {
                            typeName = "审批";
                        }
                    }
                }
            }
            // 期刊
            else if (type == 6) {
                typeName = "期刊";
            }
            // 网络阅读
            else if (type == 5) {
                typeName = "网络阅读";
            }
            // 图书
            else if (type == 39) {
                typeName = "图书";
            }
            // 视频
            else if (type == 51) {
                typeName = "视频";
            }
            // 会议笔记
            else if (type == 50) {
                typeName = "会议笔记";
            }
            // 报纸
            else if (type == 4) {
                typeName = "报纸";
            }
            // 专题
            else if (type == 3) {
                typeName = "专题";
            }
            // 话题
            else if (type == 1) {
                typeName = "话题";
            }
            // 笔记
            else if (type == 2) {
                typeName = "笔记";
            }
            // 公共笔记
            else if (type == 10) {
                typeName = "笔记文件夹";
            }
            // 收藏夹
            else if (type == 11) {
                typeName = "收藏文件夹";
            }
            // 小组
            else if (type == 7) {
                typeName = "小组";
            }
            // 云盘文件夹
            else if (type == 38) {
                typeName = "云盘文件夹";
            }
            // 课程
            else if (type == 15) {
                JSONObject att = jsonObject.optJSONObject("att_chat_course");
                if (att != null) {
                    // Mirrors the model branch: type 4 is live, then a non-empty atypeName, then
                    // the title, else the generic course label. optString yields "" for missing
                    // keys, and TextUtils.isEmpty treats that as empty.
                    if (att.optInt("type") == 4) {
                        typeName = "直播";
                    } else {
                        String atypeName = att.optString("atypeName");
                        if (!TextUtils.isEmpty(atypeName)) {
                            typeName = atypeName;
                        } else {
                            String title = att.optString("title");
                            if (!TextUtils.isEmpty(title)) {
                                typeName = title;
                            } else {
                                typeName = "课程";
                            }
                        }
                    }
                } else {
                    typeName = "课程";
                }
            }//课程
            else if (type == 44) {
                typeName = "课程";
            }
            // 群聊
            else if (type == 23) {
                typeName = "群聊";
            }
            // 名片
            else if (type == 20) {
                typeName = "个人名片";
            }
            // 课程信息
            else if (type == 21) {
                typeName = "课程信息";
            }
            // 文件
            else if (type == 18) {
                typeName = "文件";
            }
            // 课程
            else if (type == 17) {
                typeName = "课程";
            }
            // 聊天页
            else if (type == 9) {
                typeName = "聊天页";
            }
            // 下载软件
            else if (type == 24) {
                typeName = "软件下载";
            }
            // 录音
            else if (type == 26) {
                typeName = "音频";
            }
            // 红包
            else if (type == 19) {

                // The red packet label depends on the global AppConfig.supportRedPacket flag. When
                // the flag is off, a notice text is returned in place of a type name.
                if (AppConfig.supportRedPacket) {
                    typeName = "蓝鲸红包";
                } else {
                    typeName = "你所属单位不支持红包";
                }

            }
            // 提醒
            else if (type == 27) {
                typeName = "提醒";
            }
            // 视频
            else if (type == 29) {
                typeName = "视频";
            }
            // 活动
            else if (type == 30) {
                typeName = "活动";
            }
            // 域
            else if (type == 16) {
                typeName = "域";
            }
            // 收藏
            else if (type == 22) {
                typeName = AppManager.getInstance().getApp().getString(R.string.lib_attachment_common_collection);
            }
            // 待办事项
            else if (type == 45) {
                typeName = "待办事项";
            }
            // 屏幕共享
            else if (type == 46) {
                typeName = "屏幕共享";
            } else if (type == 43) {
                typeName = "Wifi打卡";
            } else if (type == 40) {
                typeName = "课程克隆";
            } else if (type == 41) {
                typeName = "速课";
            } else {
                typeName = "附件";
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Resets to the default label so that a failure returns a fixed label rather than an
            // empty string.
            typeName = "附件";
        }

        return typeName;
    }
}
