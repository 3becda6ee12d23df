/*
 * Bundles everything one forward action may carry: an int sourceType, a set of nullable slots that
 * each hold a different kind of content, lists of picture and video info, and a list of text
 * strings. Every field is public and also has a getter and setter, so callers may fill it either
 * way. The object moves between components as a Parcelable: writeToParcel writes the fields in one
 * fixed order, the Parcel constructor reads them back in that same order, and CREATOR is the entry
 * point the framework calls. A field added to one of the two methods must be added at the same
 * position in the other.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.mobile.attachment.model.AppDownLoadObj;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.attachment.model.AttClassQRCodeInfo;
import com.elnoren.mobile.attachment.model.AttCourseCloneInfo;
import com.elnoren.mobile.attachment.model.AttStudyRoom;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.attachment.model.UserForwordInfo;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.opencourse.CourseInfoBean;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.model.Account;

import java.util.List;

public class SourceData implements Parcelable {
    /**
     * Written first and read first. Nothing in this class checks it against which content slot is
     * filled, so a code and a non-null slot can disagree without error.
     */
    public int sourceType;
    public Account user;
    public Topic topic;
    public Group group;
    public Folders folders;
    public NoteInfo noteInfo;
    public NoteBook noteBook;
    /**
     * The JSON strings here and resWebJson are stored raw and never parsed in this class;
     * writeString and readString carry null through unchanged.
     */
    public String subjectJson;
    public String courseJson;
    public NoticeInfo noticeInfo;
    public Attachment chatAttachment;
    public Resource resource;
    public UserForwordInfo userForwordInfo;
    public CourseInfoBean courseInfoBean;
    public AttChatGroup attChatGroup;
    public AttStudyRoom attStudyRoom;
    public AppDownLoadObj appDownLoadObj;
    public DalneTiaFile1 dalneTiaFile;
    public AttWebPage attWebPage;
    public String resWebJson;

    public RemindBean getReminder() {
        return reminder;
    }

    public void setReminder(RemindBean reminder) {
        this.reminder = reminder;
    }

    /**
     * Declared below its accessors, but where a field sits in the source has no effect on the
     * parcel layout; only the order of calls in writeToParcel and the Parcel constructor does.
     */
    public RemindBean  reminder;

    public List<ForwardPictureInfo> getPictureInfoList() {
        return pictureInfoList;
    }

    public void setPictureInfoList(List<ForwardPictureInfo> pictureInfoList) {
        this.pictureInfoList = pictureInfoList;
    }

    public List<ForwardVideoInfo> getVideoInfoList() {
        return videoInfoList;
    }

    public void setVideoInfoList(List<ForwardVideoInfo> videoInfoList) {
        this.videoInfoList = videoInfoList;
    }

    /**
     * Either list may be null. writeTypedList writes a -1 length for null and createTypedArrayList
     * turns that back into null. An empty list comes back as an empty ArrayList, not null.
     */
    public List<ForwardPictureInfo> pictureInfoList;
    public List<ForwardVideoInfo> videoInfoList;

    /**
     * Parceled after the two lists and before attClassQRCodeInfo, even though its accessors come
     * later in the source.
     */
    public AttCourseCloneInfo attCourseCloneInfo;

    public AttClassQRCodeInfo getAttClassQRCodeInfo() {
        return attClassQRCodeInfo;
    }

    public void setAttClassQRCodeInfo(AttClassQRCodeInfo attClassQRCodeInfo) {
        this.attClassQRCodeInfo = attClassQRCodeInfo;
    }

    public AttClassQRCodeInfo attClassQRCodeInfo;

    public AttCourseCloneInfo getAttCourseCloneInfo() {
        return attCourseCloneInfo;
    }

    public void setAttCourseCloneInfo(AttCourseCloneInfo attCourseCloneInfo) {
        this.attCourseCloneInfo = attCourseCloneInfo;
    }

    public Account getUser() {
        return user;
    }

    public UserForwordInfo getUserForwordInfo() {
        return userForwordInfo;
    }

    public void setUserForwordInfo(UserForwordInfo userForwordInfo) {
        this.userForwordInfo = userForwordInfo;
    }

    public void setUser(Account user) {
        this.user = user;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getResWebJson() {
        return resWebJson;
    }

    public void setResWebJson(String resWebJson) {
        this.resWebJson = resWebJson;
    }

    public Topic getTopic() {
        return topic;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public Folders getFolders() {
        return folders;
    }

    public void setFolders(Folders folders) {
        this.folders = folders;
    }

    public NoteInfo getNoteInfo() {
        return noteInfo;
    }

    public void setNoteInfo(NoteInfo noteInfo) {
        this.noteInfo = noteInfo;
    }

    public NoteBook getNoteBook() {
        return noteBook;
    }

    public void setNoteBook(NoteBook noteBook) {
        this.noteBook = noteBook;
    }

    public String getSubjectJson() {
        return subjectJson;
    }

    public void setSubjectJson(String subjectJson) {
        this.subjectJson = subjectJson;
    }

    public String getCourseJson() {
        return courseJson;
    }

    public void setCourseJson(String courseJson) {
        this.courseJson = courseJson;
    }

    public NoticeInfo getNoticeInfo() {
        return noticeInfo;
    }

    public void setNoticeInfo(NoticeInfo noticeInfo) {
        this.noticeInfo = noticeInfo;
    }

    public Attachment getChatAttachment() {
        return chatAttachment;
    }

    public void setChatAttachment(Attachment chatAttachment) {
        this.chatAttachment = chatAttachment;
    }

    public Resource getResource() {
        return resource;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public CourseInfoBean getCourseInfoBean() {
        return courseInfoBean;
    }

    public void setCourseInfoBean(CourseInfoBean courseInfoBean) {
        this.courseInfoBean = courseInfoBean;
    }

    public AttChatGroup getAttChatGroup() {
        return attChatGroup;
    }

    public void setAttChatGroup(AttChatGroup attChatGroup) {
        this.attChatGroup = attChatGroup;
    }

    public AttStudyRoom getAttStudyRoom() {
        return attStudyRoom;
    }

    public void setAttStudyRoom(AttStudyRoom attStudyRoom) {
        this.attStudyRoom = attStudyRoom;
    }

    public AppDownLoadObj getAppDownLoadObj() {
        return appDownLoadObj;
    }

    public void setAppDownLoadObj(AppDownLoadObj appDownLoadObj) {
        this.appDownLoadObj = appDownLoadObj;
    }

    public DalneTiaFile1 getDalneTiaFile() {
        return dalneTiaFile;
    }

    public void setDalneTiaFile(DalneTiaFile1 dalneTiaFile) {
        this.dalneTiaFile = dalneTiaFile;
    }

    public AttWebPage getAttWebPage() {
        return attWebPage;
    }

    public void setAttWebPage(AttWebPage attWebPage) {
        this.attWebPage = attWebPage;
    }

    public TopicFolder getTopicFolder() {
        return topicFolder;
    }

    public void setTopicFolder(TopicFolder topicFolder) {
        this.topicFolder = topicFolder;
    }

    public List<String> getTextContent() {
        return textContent;
    }

    public void setTextContent(List<String> textContent) {
        this.textContent = textContent;
    }

    /**
     * Sent with writeStringList and rebuilt by createStringArrayList, so the list that comes back
     * is always an ArrayList, whatever List type was set.
     */
    public TopicFolder topicFolder;
    public List<String> textContent;


    @Override
    public int describeContents() {
        // Returns 0, which declares that no file descriptors are held in the written data.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each writeParcelable call records the object's class name before its contents, or a null
        // marker, so every slot may be null. The reader resolves that class name through the class
        // loader it passes in.
        dest.writeInt(this.sourceType);
        dest.writeParcelable(this.user, flags);
        dest.writeParcelable(this.topic, flags);
        dest.writeParcelable(this.group, flags);
        dest.writeParcelable(this.folders, flags);
        dest.writeParcelable(this.noteInfo, flags);
        dest.writeParcelable(this.noteBook, flags);
        dest.writeString(this.subjectJson);
        dest.writeString(this.courseJson);
        dest.writeParcelable(this.noticeInfo, flags);
        dest.writeParcelable(this.chatAttachment, flags);
        dest.writeParcelable(this.resource, flags);
        dest.writeParcelable(this.userForwordInfo, flags);
        dest.writeParcelable(this.courseInfoBean, flags);
        dest.writeParcelable(this.attChatGroup, flags);
        dest.writeParcelable(this.attStudyRoom, flags);
        dest.writeParcelable(this.appDownLoadObj, flags);
        dest.writeParcelable(this.dalneTiaFile, flags);
        dest.writeParcelable(this.attWebPage, flags);
        dest.writeString(this.resWebJson);
        dest.writeParcelable(this.reminder, flags);
        dest.writeTypedList(this.pictureInfoList);
        dest.writeTypedList(this.videoInfoList);
        dest.writeParcelable(this.attCourseCloneInfo, flags);
        dest.writeParcelable(this.attClassQRCodeInfo, flags);
        dest.writeParcelable(this.topicFolder, flags);
        dest.writeStringList(this.textContent);
    }

    /**
     * Leaves sourceType at 0 and every other field null until a setter or direct assignment fills
     * it.
     */
    public SourceData() {
    }

    /**
     * Reads must match writeToParcel one for one. If a read were dropped or moved, say reminder
     * read before resWebJson, every value after that point would be taken from the wrong bytes.
     */
    public SourceData(Parcel in) {
        this.sourceType = in.readInt();
        this.user = in.readParcelable(Account.class.getClassLoader());
        this.topic = in.readParcelable(Topic.class.getClassLoader());
        this.group = in.readParcelable(Group.class.getClassLoader());
        this.folders = in.readParcelable(Group.class.getClassLoader());
        this.noteInfo = in.readParcelable(NoteInfo.class.getClassLoader());
        this.noteBook = in.readParcelable(NoteBook.class.getClassLoader());
        this.subjectJson = in.readString();
        this.courseJson = in.readString();
        this.noticeInfo = in.readParcelable(NoticeInfo.class.getClassLoader());
        this.chatAttachment = in.readParcelable(Attachment.class.getClassLoader());
        this.resource = in.readParcelable(Resource.class.getClassLoader());
        this.userForwordInfo = in.readParcelable(UserForwordInfo.class.getClassLoader());
        this.courseInfoBean = in.readParcelable(CourseInfoBean.class.getClassLoader());
        this.attChatGroup = in.readParcelable(AttChatGroup.class.getClassLoader());
        this.attStudyRoom = in.readParcelable(AttStudyRoom.class.getClassLoader());
        this.appDownLoadObj = in.readParcelable(AppDownLoadObj.class.getClassLoader());
        this.dalneTiaFile = in.readParcelable(DalneTiaFile1.class.getClassLoader());
        this.attWebPage = in.readParcelable(AttWebPage.class.getClassLoader());
        this.resWebJson = in.readString();
        this.reminder = in.readParcelable(RemindBean.class.getClassLoader());
        // The typed lists are rebuilt through each element type's CREATOR, so no class loader is
        // needed for them.
        this.pictureInfoList = in.createTypedArrayList(ForwardPictureInfo.CREATOR);
        this.videoInfoList = in.createTypedArrayList(ForwardVideoInfo.CREATOR);
        this.attCourseCloneInfo = in.readParcelable(AttCourseCloneInfo.class.getClassLoader());
        this.attClassQRCodeInfo = in.readParcelable(AttClassQRCodeInfo.class.getClassLoader());
        this.topicFolder = in.readParcelable(TopicFolder.class.getClassLoader());
        this.textContent = in.createStringArrayList();
    }

    /**
     * Lets the framework rebuild single instances through the Parcel constructor and create arrays
     * of the right type.
     */
    public static final Parcelable.Creator<SourceData> CREATOR = new Parcelable.Creator<SourceData>() {
        @Override
        public SourceData createFromParcel(Parcel source) {
            return new SourceData(source);
        }

        @Override
        public SourceData[] newArray(int size) {
            return new SourceData[size];
        }
    };
}
