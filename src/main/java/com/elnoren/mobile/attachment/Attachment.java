/*
 * Models one attachment that can be any of many kinds. An int attachmentType names the kind, and a
 * separate nullable payload field per kind holds its data, reached through plain getters and
 * setters. compareTo decides whether two attachments refer to the same item. It first requires
 * equal types, then hands off to a helper for that type, which matches the two payloads on an id,
 * URL, path or content field. Types with no helper fall back to a generic id from AttachmentText.
 * getCid assigns a random UUID on demand. Parcelable support writes and reads each field in one
 * fixed order that the writer and the Parcel constructor must both keep.
 */
package com.elnoren.mobile.attachment;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.bean.CardInfo;
import com.elnoren.mobile.attachment.model.AppDownLoadObj;
import com.elnoren.mobile.attachment.model.AttBook;
import com.elnoren.mobile.attachment.model.AttBuildSubjectFolder;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.attachment.model.AttChatMessage;
import com.elnoren.mobile.attachment.model.AttClassQRCodeInfo;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.model.AttDalneTiaFolder;
import com.elnoren.mobile.attachment.model.AttCourse;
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
import com.elnoren.mobile.attachment.model.AttResource;
import com.elnoren.mobile.attachment.model.AttScheduleInfo;
import com.elnoren.mobile.attachment.model.AttShareTeacherScreen;
import com.elnoren.mobile.attachment.model.AttStudyRoom;
import com.elnoren.mobile.attachment.model.AttSubject;
import com.elnoren.mobile.attachment.model.AttTopic;
import com.elnoren.mobile.attachment.model.AttTopicFolder;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.attachment.model.AttWifiCard;
import com.elnoren.mobile.attachment.model.Att_CourseInfo;
import com.elnoren.mobile.attachment.model.MeetingNote;
import com.elnoren.mobile.attachment.model.MicroCourse;
import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.attachment.model.UserForwordInfo;

import app.util2.CommonUtils2;
import app.attachment.AttachmentText;

import java.net.URLDecoder;
import java.util.Objects;
import java.util.UUID;

/**
 * compareTo reads just the payload selected by attachmentType, and the other payloads ride along.
 * writeToParcel still writes every payload slot, null or not, so each parcel holds the same
 * sequence of entries.
 */
public class Attachment implements Parcelable {
    /**
     * Values stored in attachmentType. The numbers 12 to 14, 32 and 35 have no constant. An
     * Attachment built with the no-argument constructor has type 0, which matches none of them.
     * Types with no case in compareTo, such as TYPE_TOPIC, TYPE_NOTICE, TYPE_RED_PACKET or
     * TYPE_FORWARD_IMAGE, are compared through the default branch by generic id.
     */
    public final static int TYPE_TOPIC = 1;
    public final static int TYPE_NOTE = 2;
    public final static int TYPE_SUBJECT = 3;
    public final static int TYPE_NEWSPAPER = 4;
    public final static int TYPE_RSS = 5;
    public final static int TYPE_PERIODICAL = 6;
    public final static int TYPE_GROUP = 7;
    public final static int TYPE_NOTICE = 8;
    public final static int TYPE_CHAT = 9;
    public final static int TYPE_NOTE_FOLDER = 10;
    public final static int TYPE_RESOURCE_FOLDER = 11;
    public final static int TYPE_CHAT_COURSE = 15;
    public final static int TYPE_REGION = 16;
    public final static int TYPE_COURSE = 17;
    public final static int TYPE_CLOUD_FILE = 18;
    public final static int TYPE_RED_PACKET = 19;
    public final static int TYPE_PERSONAL_INFO = 20;
    public final static int TYPE_COURSE_INFO = 21;
    public final static int TYPE_STUDY_ROOM = 22;
    public final static int TYPE_CHAT_GROUP = 23;
    public final static int TYPE_APP_DOWNLOAD = 24;
    public final static int TYPE_WEB = 25;
    public final static int TYPE_VOICE = 26;
    public final static int TYPE_REMIND = 27;
    /**
     * Unlike TYPE_VIDEO, this older video type has no case in compareTo. It is matched by generic
     * attachment id rather than by compareVideo.
     */
    public final static int TYPE_VIDEO_OLD = 28;
    public final static int TYPE_VIDEO = 29;
    public final static int TYPE_MISSION = 30;
    public final static int TYPE_LINKER = 31;
    public final static int TYPE_MAP_LOCATION = 33;
    public final static int TYPE_COURSE_CEYAN = 34;
    public final static int TYPE_MEETING = 36;
    public final static int TYPE_BUILDSUBJECT_FOLDER = 37;
    public final static int TYPE_CLOUD_FOLDER = 38;
    public final static int TYPE_BOOK = 39;
    public final static int TYPE_COURSE_CLONE = 40;//同步备课数据
    public final static int TYPE_MICRO_COURSE = 41;//微课
    public final static int TYPE_CHAT_MESSAGE = 42;//消息记录
    public final static int TYPE_WIFI_CARD = 43;//WiFi打卡
    public final static int TYPE_CLASS_QRCODE_INFO = 44;//课程信息
    public final static int TYPE_SCHEDULE = 45;//日程
    public final static int TYPE_SHARE_TEACHER_SCREEN = 46;//分享老师屏幕
    public final static int TYPE_TOPIC_FOLDER = 47;//话题文件夹
    public final static int TYPE_DATA_FOLDER = 48;//云盘资料库文件夹
    public final static int TYPE_FORWARD_IMAGE = 49;//转发图片
    public final static int TYPE_MEETING_NOTE = 50;//共享笔记
    public final static int TYPE_VIDEO_NOTE = 51;//视频笔记
    public final static int TYPE_NOTICE_FOLDER = 52;

    /**
     * Raw identifier; read it through getCid, which fills it with a random UUID when it is empty.
     * writeToParcel writes the field as it stands. An attachment parceled before getCid was ever
     * called therefore arrives with an empty cid, and the receiver creates its own, different UUID
     * on its first getCid.
     */
    public String cid;

    /**
     * Drives the dispatch in compareTo. Apart from setAttachmentType, setAtt_chat_message is the
     * one setter here that changes it.
     */
    public int attachmentType;

    public AttSubject att_subject;

    public AttNote att_note;

    public AttTopic att_topic;

    /**
     * Written to and read from the parcel right after attachmentType and before cid; compareTo
     * does not look at it.
     */
    public CardInfo cardInfo;

    public CardInfo getCardInfo() {
        return cardInfo;
    }

    public void setCardInfo(CardInfo cardInfo) {
        this.cardInfo = cardInfo;
    }

    public AttChatCourse getAtt_chat_course() {
        return att_chat_course;
    }

    public void setAtt_chat_course(AttChatCourse att_chat_course) {
        this.att_chat_course = att_chat_course;
    }

    /**
     * Payload for TYPE_CHAT_COURSE; compareChatCourse matches on its id.
     */
    public AttChatCourse att_chat_course;

    public Region getAtt_region() {
        return att_region;
    }

    public void setAtt_region(Region att_region) {
        this.att_region = att_region;
    }

    public Region att_region;

    public AttCourse getAtt_course() {
        return att_course;
    }

    public void setAtt_course(AttCourse att_course) {
        this.att_course = att_course;
    }

    public AttCourse att_course;

    public AttDalneTiaFile getAtt_dalnetia() {
        return att_dalnetia;
    }

    public void setAtt_dalnetia(AttDalneTiaFile att_dalnetia) {
        this.att_dalnetia = att_dalnetia;
    }

    /**
     * Payload for TYPE_CLOUD_FILE; compareCloudFile matches it first on resid and then on file id.
     */
    public AttDalneTiaFile att_dalnetia;


    public AttNotice att_notice;

    public AttNotice getAtt_notice() {
        return att_notice;
    }

    public void setAtt_notice(AttNotice att_notice) {
        this.att_notice = att_notice;
    }

    /**
     * Payload compared for TYPE_NOTE_FOLDER, by its cid.
     */
    public AttNoteBook att_notebook;

    /**
     * Payload compared for TYPE_RESOURCE_FOLDER, by its content string.
     */
    public AttResource att_resource;

    /**
     * Payload for TYPE_GROUP; compareGroup reads this field directly and matches on group id.
     */
    public AttGroupInfo att_group;

    public AttRedPacket att_red_packet;

    public UserForwordInfo getAtt_user() {
        return att_user;
    }

    public void setAtt_user(UserForwordInfo att_user) {
        this.att_user = att_user;
    }

    /**
     * Payload compared for TYPE_PERSONAL_INFO, by uid.
     */
    public UserForwordInfo att_user;

    public Att_CourseInfo getAtt_lesson() {
        return att_lesson;
    }

    public void setAtt_lesson(Att_CourseInfo att_lesson) {
        this.att_lesson = att_lesson;
    }


    /**
     * Payload compared for TYPE_COURSE_INFO; its id is turned into a string before comparing.
     */
    public Att_CourseInfo att_lesson;

    public AppDownLoadObj getAtt_appdownload() {
        return att_appdownload;
    }

    public void setAtt_appdownload(AppDownLoadObj att_appdownload) {
        this.att_appdownload = att_appdownload;
    }

    public AttCourseCloneInfo getAttCourseCloneInfo() {
        return att_course_clone;
    }

    public void setAttCourseCloneInfo(AttCourseCloneInfo info) {
        this.att_course_clone = info;
    }

    public AttChatGroup getAtt_chat_group() {
        return att_chat_group;
    }

    public void setAtt_chat_group(AttChatGroup att_chat_group) {
        this.att_chat_group = att_chat_group;
    }

    public AttChatGroup att_chat_group;

    public AttStudyRoom getAtt_bookroom() {
        return att_bookroom;
    }

    public void setAtt_bookroom(AttStudyRoom att_bookroom) {
        this.att_bookroom = att_bookroom;
    }

    /**
     * Payload compared for TYPE_STUDY_ROOM, by pUid first and then by uid.
     */
    public AttStudyRoom att_bookroom;

    public AppDownLoadObj att_appdownload;

    public AttWebPage getAtt_web() {
        return att_web;
    }

    public void setAtt_web(AttWebPage att_web) {
        this.att_web = att_web;
    }

    public AttVoice getAtt_voice() {
        return att_voice;
    }

    public void setAtt_voice(AttVoice att_voice) {
        this.att_voice = att_voice;
    }

    /**
     * Payload compared for TYPE_WEB, by raw URL and then by decoded URL.
     */
    public AttWebPage att_web;

    /**
     * Payload compared for TYPE_VOICE, by server object ids and then by local path.
     */
    public AttVoice att_voice;

    public AttRemind getAtt_remind() {
        return att_remind;
    }

    public void setAtt_remind(AttRemind att_remind) {
        this.att_remind = att_remind;
    }

    public AttRemind att_remind;

    public AttVideo getAtt_video() {
        return att_video;
    }

    public void setAtt_video(AttVideo att_video) {
        this.att_video = att_video;
    }

    /**
     * Payload compared for TYPE_VIDEO, by server object ids and then by file path.
     */
    public AttVideo att_video;

    public AttMission getAtt_mission() {
        return att_mission;
    }

    public void setAtt_mission(AttMission att_mission) {
        this.att_mission = att_mission;
    }

    public AttMission att_mission;


    public AttRedPacket getAtt_red_packet() {
        return att_red_packet;
    }

    public void setAtt_red_packet(AttRedPacket att_red_packet) {
        this.att_red_packet = att_red_packet;
    }

    public AttLinker getAtt_linker() {
        return att_linker;
    }

    public void setAtt_linker(AttLinker att_linker) {
        this.att_linker = att_linker;
    }

    public AttLinker att_linker;

    public AttMapLocation getAtt_map_location() {
        return att_map_location;
    }

    public void setAtt_map_location(AttMapLocation att_map_location) {
        this.att_map_location = att_map_location;
    }

    /**
     * No case in compareTo reads this payload; TYPE_MAP_LOCATION goes through the generic-id
     * branch.
     */
    public AttMapLocation att_map_location;

    public AttCourseCeyan getAtt_course_ceyan() {
        return att_course_ceyan;
    }

    public void setAtt_course_ceyan(AttCourseCeyan att_course_ceyan) {
        this.att_course_ceyan = att_course_ceyan;
    }

    /**
     * Payload compared for TYPE_COURSE_CEYAN, by work id.
     */
    public AttCourseCeyan att_course_ceyan;

    public AttBuildSubjectFolder getAtt_createSpecialResFile() {
        return att_createSpecialResFile;
    }

    public void setAtt_createSpecialResFile(AttBuildSubjectFolder att_createSpecialResFile) {
        this.att_createSpecialResFile = att_createSpecialResFile;
    }

    /**
     * Payload compared for TYPE_BUILDSUBJECT_FOLDER, by content.
     */
    public AttBuildSubjectFolder att_createSpecialResFile;

    public AttMeeting att_meeting;

    public AttMeeting getAtt_meeting() {
        return att_meeting;
    }

    public void setAtt_meeting(AttMeeting att_meeting) {
        this.att_meeting = att_meeting;
    }

    /**
     * Payload compared for TYPE_CLOUD_FOLDER, by resid.
     */
    public AttDalneTiaFolder att_cloudFolder;

    public AttDalneTiaFolder getAtt_cloudFolder() {
        return att_cloudFolder;
    }

    public void setAtt_cloudFolder(AttDalneTiaFolder att_cloudFolder) {
        this.att_cloudFolder = att_cloudFolder;
    }

    public AttBook att_book;

    /**
     * Accessed through getAttCourseCloneInfo and setAttCourseCloneInfo, whose names differ from
     * the field's.
     */
    public AttCourseCloneInfo att_course_clone;
    public AttBook getAtt_book() {
        return att_book;
    }

    public void setAtt_book(AttBook att_book) {
        this.att_book = att_book;
    }

    public MicroCourse getAtt_micro_course() {
        return att_micro_course;
    }

    public void setAtt_micro_course(MicroCourse att_micro_course) {
        this.att_micro_course = att_micro_course;
    }

    public MicroCourse att_micro_course;

    public AttChatMessage att_chat_message;

    public AttChatMessage getAtt_chat_message() {
        return att_chat_message;
    }

    public void setAtt_chat_message(AttChatMessage att_chat_message) {
        this.att_chat_message = att_chat_message;
        // Setting a chat-message payload also retypes the attachment to TYPE_CHAT_MESSAGE, so
        // compareTo then takes its generic-id branch. The other payload setters leave
        // attachmentType unchanged, and the caller has to set the type separately.
        this.attachmentType = TYPE_CHAT_MESSAGE;
    }

    /**
     * Payload compared for TYPE_WIFI_CARD, by its md5key.
     */
    public AttWifiCard att_ClockIn;

    public AttWifiCard getAtt_ClockIn() {
        return att_ClockIn;
    }

    public void setAtt_ClockIn(AttWifiCard att_ClockIn) {
        this.att_ClockIn = att_ClockIn;
    }

    /**
     * Payload compared for TYPE_CLASS_QRCODE_INFO, by class id.
     */
    public AttClassQRCodeInfo att_class_qrcode_info;

    public AttClassQRCodeInfo getAtt_class_qrcode_info() {
        return att_class_qrcode_info;
    }

    public void setAtt_class_qrcode_info(AttClassQRCodeInfo att_class_qrcode_info) {
        this.att_class_qrcode_info = att_class_qrcode_info;
    }

    public AttScheduleInfo att_schedule;

    public AttScheduleInfo getAtt_schedule() {
        return att_schedule;
    }

    public void setAtt_schedule(AttScheduleInfo att_schedule) {
        this.att_schedule = att_schedule;
    }

    public AttShareTeacherScreen att_shareTeacherScreen;
    public AttShareTeacherScreen getAtt_shareTeacherScreen() {
        return att_shareTeacherScreen;
    }

    public void setAtt_shareTeacherScreen(AttShareTeacherScreen att_shareTeacherScreen) {
        this.att_shareTeacherScreen = att_shareTeacherScreen;
    }

    /**
     * Payload compared for TYPE_TOPIC_FOLDER, by folder uuid.
     */
    public AttTopicFolder att_topicfolder;
    public AttTopicFolder getAtt_topicfolder() {
        return att_topicfolder;
    }

    public void setAtt_topicfolder(AttTopicFolder att_topicfolder) {
        this.att_topicfolder = att_topicfolder;
    }

    /**
     * Payload compared for TYPE_NOTICE_FOLDER, by uuid.
     */
    public AttNoticeFolder att_noticefile;
    public AttNoticeFolder getAtt_noticefile() {
        return att_noticefile;
    }
    public void setAtt_noticefile(AttNoticeFolder att_noticefile) {
        this.att_noticefile = att_noticefile;
    }

    /**
     * Payload compared for TYPE_DATA_FOLDER, by folder id.
     */
    public AttDataFolder att_datafolder;

    public AttDataFolder getAtt_datafolder() {
        return att_datafolder;
    }

    public void setAtt_datafolder(AttDataFolder att_datafolder) {
        this.att_datafolder = att_datafolder;
    }

    /**
     * Payload compared for TYPE_MEETING_NOTE, by note id.
     */
    public MeetingNote att_meeting_note;
    public MeetingNote getAtt_meeting_note() {
        return att_meeting_note;
    }

    public void setAtt_meeting_note(MeetingNote att_meeting_note) {
        this.att_meeting_note = att_meeting_note;
    }

    /**
     * Payload compared for TYPE_VIDEO_NOTE, by its sub-object JSON string.
     */
    public AttNoteVideo att_noteVideo;

    public AttNoteVideo getAtt_noteVideo() {
        return att_noteVideo;
    }

    public void setAtt_noteVideo(AttNoteVideo att_noteVideo) {
        this.att_noteVideo = att_noteVideo;
    }

    /**
     * Leaves every payload null, cid null and attachmentType 0, so callers set the type and the
     * matching payload afterwards. With type 0, compareTo goes to its default branch.
     */
    public Attachment() {
    }

    /**
     * Returns a match flag, not an ordering: true when both attachments point at the same
     * underlying item. att must not be null, since its type is read first. Helpers call payload
     * getters without null checks, so both sides should carry the payload for their type.
     * compareWebResource is the exception: there a missing payload is caught and gives false.
     */
    public boolean compareTo(final Attachment att) {
        // Attachments of differing types never match, whatever their payloads hold, so the switch
        // below only has to handle one shared type value.
        if (getAttachmentType() != att.getAttachmentType()) {
            return false;
        }
        // Several payloads go by names unlike their type. TYPE_NOTE_FOLDER uses att_notebook,
        // TYPE_RESOURCE_FOLDER att_resource, TYPE_PERSONAL_INFO att_user and TYPE_COURSE_INFO
        // att_lesson. TYPE_STUDY_ROOM uses att_bookroom, TYPE_CLOUD_FILE att_dalnetia and
        // TYPE_WIFI_CARD att_ClockIn. TYPE_DATA_FOLDER reaches att_datafolder through
        // compareGroupResourceFolder.
        switch (attachmentType) {
            case TYPE_NOTE: {
                return compareNote(att);
            }
            case TYPE_RESOURCE_FOLDER: {
                return compareResource(att);
            }
            case TYPE_NOTE_FOLDER: {
                return compareNoteBook(att);
            }
            case TYPE_SUBJECT: {
                return compareSubject(att);
            }
            case TYPE_GROUP: {
                return compareGroup(att);
            }
            // Newspapers and periodicals share the subject payload and its comparison rules with
            // TYPE_SUBJECT.
            case TYPE_NEWSPAPER: {
                return compareSubject(att);
            }
            case TYPE_PERIODICAL: {
                return compareSubject(att);
            }
            case TYPE_CHAT_COURSE: {
                return compareChatCourse(att);
            }
            case TYPE_CLOUD_FILE: {
                return compareCloudFile(att);
            }
            case TYPE_REMIND: {
                return compareRemind(att);
            }
            case TYPE_COURSE_INFO: {
                return compareCourseInfo(att);
            }
            case TYPE_SCHEDULE: {
                return compareScheduleInfo(att);
            }
            case TYPE_PERSONAL_INFO: {
                return compareUserInfo(att);
            }
            case TYPE_LINKER: {
                return compareLinker(att);
            }
            case TYPE_BOOK: {
                return compareBook(att);
            }
            case TYPE_STUDY_ROOM: {
                return compareStudyRoom(att);
            }
            case TYPE_VOICE: {
                return compareVoice(att);
            }
            case TYPE_WEB: {
                return compareWebResource(att);
            }
            case TYPE_VIDEO: {
                return compareVideo(att);
            }
            case TYPE_CHAT_GROUP: {
                return compareChatGroup(att);
            }
            case TYPE_MISSION: {
                return compareMission(att);
            }
            case TYPE_CLASS_QRCODE_INFO: {
                return compareClassQRCodeInfo(att);
            }
            case TYPE_CLOUD_FOLDER: {
                return compareCloudFolder(att);
            }
            case TYPE_COURSE_CEYAN: {
                return compareCourseCeyan(att);
            }
            case TYPE_MEETING: {
                return compareMeeting(att);
            }
            case TYPE_BUILDSUBJECT_FOLDER: {
                return compareBuildSubjectFolder(att);
            }
            case TYPE_COURSE_CLONE: {
                return compareCourseClone(att);
            }
            case TYPE_MICRO_COURSE: {
                return compareMicroCourse(att);
            }
            case Attachment.TYPE_WIFI_CARD: {
                return compareWifiCard(att);
            }
            case Attachment.TYPE_TOPIC_FOLDER: {
                return compareTopicFolder(att);
            }
            case Attachment.TYPE_DATA_FOLDER: {
                return compareGroupResourceFolder(att);
            }
            case Attachment.TYPE_NOTICE_FOLDER: {
                return compareNoticeFolder(att);
            }
            case TYPE_MEETING_NOTE: {
                return compareMeetingNote(att);
            }
            case TYPE_VIDEO_NOTE: {
                return compareVideoNote(att);
            }
            default: {
                // other types are compared by their generic attachment id
                String aId = AttachmentText.getAttachmentId(this);
                // An attachment with no generic id matches nothing, not even another id-less
                // attachment, because this check runs before the equality test.
                if (aId == null) {
                    return false;
                }
                // TextUtils.equals would treat two nulls as equal, but aId is known to be non-null
                // here, so a null id on att gives false.
                return TextUtils.equals(aId, AttachmentText.getAttachmentId(att));
            }
        }
    }

    /**
     * Needs a non-empty uuid on this folder, and an empty one means no match. Otherwise the two
     * uuids must be equal: "a1" against "a1" matches, while "a1" against null does not.
     */
    private boolean compareNoticeFolder(Attachment att) {
        if (CommonUtils2.isEmpty(getAtt_noticefile().getUuid()) || !Objects.equals(getAtt_noticefile().getUuid(), att.getAtt_noticefile().getUuid())) {
            return false;
        }
        return true;
    }

    /**
     * Same rule as compareNoticeFolder, applied to the video note's sub-object JSON string: an
     * empty string on this side means no match.
     */
    private boolean compareVideoNote(Attachment att) {
        if (CommonUtils2.isEmpty(getAtt_noteVideo().getSubObjectJsonString()) || !Objects.equals(getAtt_noteVideo().getSubObjectJsonString(), att.att_noteVideo.getSubObjectJsonString())) {
            return false;
        }
        return true;
    }

    /**
     * Objects.equals treats two null note ids as equal, so two notes that both lack an id count as
     * the same.
     */
    private boolean compareMeetingNote(Attachment att) {
        if (Objects.equals(getAtt_meeting_note().getNoteid(), att.getAtt_meeting_note().getNoteid())) {
            return true;
        }
        return false;
    }

    /**
     * Matches when both data folders report the same folder id.
     */
    private boolean compareGroupResourceFolder(Attachment att) {
        return getAtt_datafolder().getFolderId() == att.getAtt_datafolder().getFolderId();
    }


    /**
     * Two books match on equal SS ids, and two null ids also match.
     */
    private boolean compareBook(Attachment att) {
        if (Objects.equals(getAtt_book().getBookSSId(), att.getAtt_book().getBookSSId())) {
            return true;
        }
        return false;
    }

    /**
     * Calls equals on this side's work id, so that id must be non-null. The other side's id may be
     * null, in which case it simply does not match.
     */
    private boolean compareCourseCeyan(Attachment att) {
        if (getAtt_course_ceyan().getWorkid().equals(att.getAtt_course_ceyan().getWorkid())) {
            return true;
        }
        return false;
    }

    /**
     * Tasks are identified by their share URL; two null URLs match.
     */
    private boolean compareMission(Attachment att) {
        return Objects.equals(getAtt_mission().getShareUrl(), att.getAtt_mission().getShareUrl());
    }

    /**
     * Meetings match on meeting ID; null on both sides also matches.
     */
    private boolean compareMeeting(Attachment att) {
        if (Objects.equals(getAtt_meeting().getMeetingID(), att.getAtt_meeting().getMeetingID())) {
            return true;
        }
        return false;
    }

    /**
     * TextUtils.equals returns true for two null URLs as well as for equal strings.
     */
    private boolean compareLinker(Attachment att) {
        if (TextUtils.equals(getAtt_linker().getUrl(), att.getAtt_linker().getUrl())) {
            return true;
        }
        return false;
    }

    /**
     * Folders match on equal content, so two folders with identical content strings count as one.
     */
    private boolean compareBuildSubjectFolder(Attachment att) {
        return Objects.equals(getAtt_createSpecialResFile().getContent(), att.getAtt_createSpecialResFile().getContent());
    }

    /**
     * Reminders are matched by creation time alone, so two different reminders created at the same
     * time count as the same.
     */
    private boolean compareRemind(Attachment att) {
        return getAtt_remind().getCreatTime() == att.getAtt_remind().getCreatTime();
    }

    /**
     * Calls equals on this side's resid, so that resid must be non-null.
     */
    private boolean compareCloudFolder(Attachment att) {
        if (getAtt_cloudFolder().getResid().equals(att.getAtt_cloudFolder().getResid())) {
            return true;
        }
        return false;
    }

    /**
     * Requires a non-empty folder uuid on this side before comparing. If it is empty, the other
     * folder's payload is not read at all.
     */
    private boolean compareTopicFolder(Attachment att) {
        return !CommonUtils2.isEmpty(getAtt_topicfolder().getFolder_uuid()) && Objects.equals(getAtt_topicfolder().getFolder_uuid(), att.getAtt_topicfolder().getFolder_uuid());
    }

    private boolean compareCourseClone(Attachment att) {
        return false;
    }

    /**
     * Reads the att_group field directly rather than through its getter.
     */
    private boolean compareGroup(Attachment att) {
        if (Objects.equals(att_group.getGroupId(), att.getAtt_group().getGroupId())) {
            return true;
        }
        return false;
    }

    /**
     * Chat courses match on id; two null ids also match.
     */
    private boolean compareChatCourse(Attachment att) {
        if (Objects.equals(getAtt_chat_course().getId(), att.getAtt_chat_course().getId())) {
            return true;
        }
        return false;
    }

    /**
     * Concatenating with "" turns each schedule cid into a string before comparing, so 7 becomes
     * "7". A null cid, if the getter returns one, becomes "null", so two schedules with null cids
     * match.
     */
    private boolean compareScheduleInfo(Attachment att) {
        if (Objects.equals(getAtt_schedule().getCid() + "", att.getAtt_schedule().getCid() + "")) {
            return true;
        }
        return false;
    }

    /**
     * Same string conversion as compareScheduleInfo, applied to the lesson id: 12 and "12" both
     * compare as "12".
     */
    private boolean compareCourseInfo(Attachment att) {
        if (Objects.equals(getAtt_lesson().getId() + "", att.getAtt_lesson().getId() + "")) {
            return true;
        }
        return false;
    }

    /**
     * Unlike the other helpers, this one is public, so it can be called directly. It does not
     * check that either attachment has TYPE_PERSONAL_INFO.
     */
    public boolean compareUserInfo(Attachment att) {
        if (Objects.equals(getAtt_user().getUid(), att.getAtt_user().getUid())) {
            return true;
        }
        return false;
    }

    /**
     * Chat groups match on group id; nulls on both sides match.
     */
    private boolean compareChatGroup(Attachment att) {
        if (Objects.equals(getAtt_chat_group().getGroupId(), att.getAtt_chat_group().getGroupId())) {
            return true;
        }
        return false;
    }

    /**
     * Clock-in cards match on their md5key value.
     */
    private boolean compareWifiCard(Attachment att) {
        if (Objects.equals(getAtt_ClockIn().getMd5key(), att.getAtt_ClockIn().getMd5key())) {
            return true;
        }
        return false;
    }

    /**
     * Class QR-code entries match on class id.
     */
    private boolean compareClassQRCodeInfo(Attachment att) {
        if (Objects.equals(getAtt_class_qrcode_info().getClazzId(), att.getAtt_class_qrcode_info().getClazzId())) {
            return true;
        }
        return false;
    }

    /**
     * Micro courses match on uuid.
     */
    private boolean compareMicroCourse(Attachment att) {
        if (Objects.equals(getAtt_micro_course().getUuid(), att.getAtt_micro_course().getUuid())) {
            return true;
        }
        return false;
    }

    /**
     * A resource id counts only when both sides have a non-blank one and the two are equal;
     * otherwise the file ids get the same test. Resids "r1" and "r2" with file ids "f" and "f"
     * give true through the second test. Blank resids together with blank file ids give false.
     */
    private boolean compareCloudFile(Attachment att) {
        //资源id不为空，并且值相等
        if (!CommonUtils2.isBlank(getAtt_dalnetia().getResid())
                && !CommonUtils2.isBlank(att.getAtt_dalnetia().getResid())
                && Objects.equals(getAtt_dalnetia().getResid(), att.getAtt_dalnetia().getResid())) {
            return true;
        } else {
            //文件id不为空，并且值相等
            if (!CommonUtils2.isBlank(getAtt_dalnetia().getFileId()) && !CommonUtils2.isBlank(att.getAtt_dalnetia().getFileId())
                    && Objects.equals(getAtt_dalnetia().getFileId(), att.getAtt_dalnetia().getFileId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tries the raw URLs first, then their UTF-8 decoded forms, so "a%20b" and "a b" match once
     * "a%20b" decodes to "a b". URLDecoder also turns "+" into a space. A malformed escape such as
     * "%zz", a null URL on one side or a missing payload throws. The exception is caught and
     * printed, and the method returns false.
     */
    private boolean compareWebResource(Attachment att) {
        try {
            boolean f1 = Objects.equals(getAtt_web().getUrl(), att.getAtt_web().getUrl());
            return f1 || Objects.equals(URLDecoder.decode(att_web.getUrl(), "UTF-8"), URLDecoder.decode(att.getAtt_web().getUrl(), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The branch is picked from this side only: a non-blank objectId2 is compared first, then
     * objectId, then the local path. A branch that fails does not fall back to the next one. If
     * this objectId2 is "s1" and the other is "s2", the result is false even when both objectIds
     * are "x", because the objectId branch is never reached.
     */
    private boolean compareVoice(Attachment att) {
        //优先用服务器地址比较
        if (!CommonUtils2.isBlank(getAtt_voice().getObjectId2())) {
            if (Objects.equals(getAtt_voice().getObjectId2(), att.getAtt_voice().getObjectId2())) {
                return true;
            }
        } else if (!CommonUtils2.isBlank(getAtt_voice().getObjectId())) {
            if (Objects.equals(getAtt_voice().getObjectId(), att.getAtt_voice().getObjectId())) {
                return true;
            }
        } else {
            //再用本地地址比较
            if (!CommonUtils2.isBlank(getAtt_voice().getLocal_Path())
                    && Objects.equals(getAtt_voice().getLocal_Path(), att.getAtt_voice().getLocal_Path())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Same priority as compareVoice, but the two object ids are checked with TextUtils.isEmpty, so
     * an id made of spaces still counts as present. The local file path uses CommonUtils2.isEmpty.
     */
    private boolean compareVideo(Attachment att) {
        //优先用服务器地址比较
        if (!TextUtils.isEmpty(getAtt_video().getObjectId2())) {
            if (Objects.equals(getAtt_video().getObjectId2(), att.getAtt_video().getObjectId2())) {
                return true;
            }
        } else if (!TextUtils.isEmpty(getAtt_video().getObjectId())) {
            if (Objects.equals(getAtt_video().getObjectId(), att.getAtt_video().getObjectId())) {
                return true;
            }
        } else {
            //再用本地地址比较
            if (!CommonUtils2.isEmpty(getAtt_video().getFile_path())
                    && Objects.equals(getAtt_video().getFile_path(), att.getAtt_video().getFile_path())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads att_note directly; notes match on cid.
     */
    private boolean compareNote(Attachment att) {
        if (Objects.equals(att_note.getCid(), att.getAtt_note().getCid())) {
            return true;
        }
        return false;
    }

    /**
     * Reads att_notebook directly; notebooks match on cid.
     */
    private boolean compareNoteBook(Attachment att) {
        if (Objects.equals(att_notebook.getCid(), att.getAtt_notebook().getCid())) {
            return true;
        }
        return false;
    }

    /**
     * Resource folders match on content; two null contents also match.
     */
    private boolean compareResource(Attachment att) {
        if (Objects.equals(getAtt_resource().getContent(), att.getAtt_resource().getContent())) {
            return true;
        }
        return false;
    }

    /**
     * The other attachment's category picks the rule, not this one's. Category 0 compares subject
     * links only. Any other category matches on transfer key or, failing that, on chapter link.
     * With category 2, for example, two null transfer keys already match even if the chapter links
     * differ.
     */
    private boolean compareSubject(Attachment att) {
        if (att.getAtt_subject().getCategory() == 0) {
            if (Objects.equals(att_subject.getSubjectLink(), att.getAtt_subject().getSubjectLink())) {
                return true;
            }
            return false;
        }
        if (Objects.equals(att_subject.getTransferKey(), att.getAtt_subject().getTransferKey())) {
            return true;
        }
        if (Objects.equals(att_subject.getChapterLink(), att.getAtt_subject().getChapterLink())) {
            return true;
        }
        return false;
    }

    /**
     * pUid is tried first, then uid. Unlike compareVoice, this one falls through. When the pUids
     * are non-blank but differ, say "p1" and "p2", equal uids "u" still give true.
     */
    private boolean compareStudyRoom(Attachment att) {
        if (!CommonUtils2.isBlank(getAtt_bookroom().getpUid())
                && Objects.equals(getAtt_bookroom().getpUid(),
                att.getAtt_bookroom().getpUid())) {
            return true;
        } else if (!CommonUtils2.isBlank(getAtt_bookroom().getUid()) && Objects.equals(getAtt_bookroom().getUid(),
                att.getAtt_bookroom().getUid())) {
            return true;
        }
        return false;
    }

    public int getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(int type) {
        this.attachmentType = type;
    }

    public AttTopic getAtt_topic() {
        return att_topic;
    }

    public void setAtt_topic(AttTopic att_topic) {
        this.att_topic = att_topic;
    }

    public AttNote getAtt_note() {
        return att_note;
    }

    public void setAtt_note(AttNote att_note) {
        this.att_note = att_note;
    }

    public AttNoteBook getAtt_notebook() {
        return att_notebook;
    }

    public void setAtt_notebook(AttNoteBook att_notebook) {
        this.att_notebook = att_notebook;
    }

    public AttResource getAtt_resource() {
        return att_resource;
    }

    public void setAtt_resource(AttResource att_resource) {
        this.att_resource = att_resource;
    }

    public AttSubject getAtt_subject() {
        return att_subject;
    }

    public void setAtt_subject(AttSubject att_subject) {
        this.att_subject = att_subject;
    }

    public AttGroupInfo getAtt_group() {
        return att_group;
    }

    public void setAtt_group(AttGroupInfo att_group) {
        this.att_group = att_group;
    }

    /**
     * Creates the id on demand: the first call on a null or empty cid stores a random UUID string,
     * and later calls return that same value. Setting cid back to null or "" makes the next call
     * create a new one.
     */
    public String getCid() {
        if (TextUtils.isEmpty(cid)) {
            cid = UUID.randomUUID().toString();
        }
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the read order in Attachment(Parcel), because values are read back
     * by position. Adding, removing or moving a field needs the same change at the same spot in
     * both, or later fields land in the wrong slots. Null payloads are written as null markers and
     * come back null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.attachmentType);
        dest.writeParcelable(this.cardInfo, flags);
        dest.writeString(this.cid);
        dest.writeParcelable(this.att_subject, flags);
        dest.writeParcelable(this.att_topic, flags);
        dest.writeParcelable(this.att_note, flags);
        dest.writeParcelable(this.att_chat_course, flags);
        dest.writeParcelable(this.att_notice, flags);
        dest.writeParcelable(this.att_notebook, flags);
        dest.writeParcelable(this.att_resource, flags);
        dest.writeParcelable(this.att_region, flags);
        dest.writeParcelable(this.att_course, flags);
        dest.writeParcelable(this.att_dalnetia, flags);
        dest.writeParcelable(this.att_group, flags);
        dest.writeParcelable(this.att_red_packet, flags);
        dest.writeParcelable(this.att_user, flags);
        dest.writeParcelable(this.att_lesson, flags);
        dest.writeParcelable(this.att_chat_group, flags);
        dest.writeParcelable(this.att_bookroom, flags);
        dest.writeParcelable(this.att_appdownload, flags);
        dest.writeParcelable(this.att_web, flags);
        dest.writeParcelable(this.att_voice, flags);
        dest.writeParcelable(this.att_remind, flags);
        dest.writeParcelable(this.att_video, flags);
        dest.writeParcelable(this.att_mission, flags);
        dest.writeParcelable(this.att_linker, flags);
        dest.writeParcelable(this.att_map_location, flags);
        dest.writeParcelable(this.att_course_ceyan, flags);
        dest.writeParcelable(this.att_createSpecialResFile, flags);
        dest.writeParcelable(this.att_meeting, flags);
        dest.writeParcelable(this.att_cloudFolder, flags);
        dest.writeParcelable(this.att_book, flags);
        dest.writeParcelable(this.att_course_clone, flags);
        dest.writeParcelable(this.att_micro_course, flags);
        dest.writeParcelable(this.att_chat_message, flags);
        dest.writeParcelable(this.att_ClockIn, flags);
        dest.writeParcelable(this.att_class_qrcode_info, flags);
        dest.writeParcelable(this.att_schedule, flags);
        dest.writeParcelable(this.att_shareTeacherScreen, flags);
        dest.writeParcelable(this.att_topicfolder, flags);
        dest.writeParcelable(this.att_noticefile, flags);
        dest.writeParcelable(this.att_datafolder, flags);
        dest.writeParcelable(this.att_meeting_note, flags);
        dest.writeParcelable(this.att_noteVideo, flags);
    }

    /**
     * Reads fields in the order writeToParcel wrote them, with attachmentType, cardInfo and cid
     * first. Each payload is read with a class loader so the nested Parcelable class can be
     * resolved.
     */
    public Attachment(Parcel in) {
        this.attachmentType = in.readInt();
        this.cardInfo = in.readParcelable(CardInfo.class.getClassLoader());
        this.cid = in.readString();
        this.att_subject = in.readParcelable(AttSubject.class.getClassLoader());
        this.att_topic = in.readParcelable(AttTopic.class.getClassLoader());
        this.att_note = in.readParcelable(AttNote.class.getClassLoader());
        this.att_chat_course = in.readParcelable(AttChatCourse.class.getClassLoader());
        this.att_notice = in.readParcelable(AttNotice.class.getClassLoader());
        this.att_notebook = in.readParcelable(AttNoteBook.class.getClassLoader());
        this.att_resource = in.readParcelable(AttResource.class.getClassLoader());
        this.att_region = in.readParcelable(Region.class.getClassLoader());
        this.att_course = in.readParcelable(AttCourse.class.getClassLoader());
        this.att_dalnetia = in.readParcelable(AttDalneTiaFile.class.getClassLoader());
        this.att_group = in.readParcelable(AttGroupInfo.class.getClassLoader());
        this.att_red_packet = in.readParcelable(AttRedPacket.class.getClassLoader());
        this.att_user = in.readParcelable(UserForwordInfo.class.getClassLoader());
        this.att_lesson = in.readParcelable(Att_CourseInfo.class.getClassLoader());
        this.att_chat_group = in.readParcelable(AttChatGroup.class.getClassLoader());
        this.att_bookroom = in.readParcelable(AttStudyRoom.class.getClassLoader());
        this.att_appdownload = in.readParcelable(AppDownLoadObj.class.getClassLoader());
        this.att_web = in.readParcelable(AttWebPage.class.getClassLoader());
        this.att_voice = in.readParcelable(AttVoice.class.getClassLoader());
        this.att_remind = in.readParcelable(AttRemind.class.getClassLoader());
        this.att_video = in.readParcelable(AttVideo.class.getClassLoader());
        this.att_mission = in.readParcelable(AttMission.class.getClassLoader());
        this.att_linker = in.readParcelable(AttLinker.class.getClassLoader());
        this.att_map_location = in.readParcelable(AttMapLocation.class.getClassLoader());
        this.att_course_ceyan = in.readParcelable(AttCourseCeyan.class.getClassLoader());
        this.att_createSpecialResFile = in.readParcelable(AttBuildSubjectFolder.class.getClassLoader());
        this.att_meeting = in.readParcelable(AttMeeting.class.getClassLoader());
        this.att_cloudFolder = in.readParcelable(AttDalneTiaFolder.class.getClassLoader());
        this.att_book = in.readParcelable(AttBook.class.getClassLoader());
        this.att_course_clone = in.readParcelable(AttCourseCloneInfo.class.getClassLoader());
        this.att_micro_course = in.readParcelable(MicroCourse.class.getClassLoader());
        this.att_chat_message = in.readParcelable(AttChatMessage.class.getClassLoader());
        this.att_ClockIn = in.readParcelable(AttWifiCard.class.getClassLoader());
        this.att_class_qrcode_info = in.readParcelable(AttClassQRCodeInfo.class.getClassLoader());
        this.att_schedule = in.readParcelable(AttScheduleInfo.class.getClassLoader());
        this.att_shareTeacherScreen = in.readParcelable(AttShareTeacherScreen.class.getClassLoader());
        att_topicfolder = in.readParcelable(AttTopicFolder.class.getClassLoader());
        att_noticefile = in.readParcelable(AttTopicFolder.class.getClassLoader());
        att_datafolder = in.readParcelable(AttDataFolder.class.getClassLoader());
        att_meeting_note = in.readParcelable(MeetingNote.class.getClassLoader());
        att_noteVideo = in.readParcelable(AttNoteVideo.class.getClassLoader());
    }

    /**
     * Factory the Parcelable mechanism uses to rebuild an Attachment from a parcel and to allocate
     * arrays of them. It must stay public, static and named CREATOR.
     */
    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel source) {
            return new Attachment(source);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };
}
