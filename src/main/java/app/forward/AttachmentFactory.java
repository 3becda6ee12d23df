/*
 * Converts the app's domain objects into Attachment objects, each tagged with a numeric attachment
 * type, builds chat message bodies for text and images, and starts ForwardActivity to share them.
 * attachmentFromSource dispatches on a SourceData's source type to the matching builder.
 * resourceAttachment dispatches on a stored resource's category id, and attachmentFromJson
 * rebuilds subject, course and region attachments from forwarded JSON. shareUrlOf reads a link
 * back out of a built attachment by its type, calling dalneTiaUrl and liveShareUrl for cloud files
 * and live courses. Every forward overload funnels into one of two methods, one for a Context and
 * one for a Fragment, which pack the source data, mode and attachment list into an Intent. The
 * class has no fields, and every method is static.
 */
package app.forward;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.AttGroup;
import com.elnoren.mobile.attachment.bean.CourseCloneJson;
import com.elnoren.mobile.attachment.bean.ForwardSetting;
import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.mobile.attachment.bean.SourceConfig;
import com.elnoren.mobile.attachment.bean.SubjectSettings;
import com.elnoren.mobile.attachment.model.AppDownLoadObj;
import com.elnoren.mobile.attachment.model.AttBook;
import com.elnoren.mobile.attachment.model.AttBuildSubjectFolder;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.attachment.model.AttClassQRCodeInfo;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.model.AttDalneTiaFolder;
import com.elnoren.mobile.attachment.model.AttCourse;
import com.elnoren.mobile.attachment.model.AttCourseCloneInfo;
import com.elnoren.mobile.attachment.model.AttDataFolder;
import com.elnoren.mobile.attachment.model.AttGroupInfo;
import com.elnoren.mobile.attachment.model.AttNote;
import com.elnoren.mobile.attachment.model.AttNotice;
import com.elnoren.mobile.attachment.model.AttNoticeFolder;
import com.elnoren.mobile.attachment.model.AttRemind;
import com.elnoren.mobile.attachment.model.AttResource;
import com.elnoren.mobile.attachment.model.AttStudyRoom;
import com.elnoren.mobile.attachment.model.AttSubject;
import com.elnoren.mobile.attachment.model.AttTopic;
import com.elnoren.mobile.attachment.model.AttTopicFolder;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.attachment.model.Att_CourseInfo;
import com.elnoren.mobile.attachment.model.MeetingNote;
import com.elnoren.mobile.attachment.model.MicroCourse;
import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.attachment.model.UserForwordInfo;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ChatMessageBody;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.forward.ForwardActivity;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.opencourse.CourseInfoBean;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.ResLive;
import com.elnoren.mobile.resource.ResMicroCourse;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResNotice;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.common.AlbumItem;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import app.core.AppConfig;
import json.JsonParser;
import app.net.http2.StringUtils3;
import json.gson.GsonProvider;
import app.util2.CommonUtils2;
import app.api.ApiUrls2;
import app.cloud.upload.DalneTiaUtils;
import app.cloud.upload.FileSizeFormatter;
import app.base.ResourceUtils;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Attachment工厂类
 */
public class AttachmentFactory {

    /**
     * Wraps the string in the chat SDK's text body and marks the ChatMessageBody as TXT, so the
     * type flag and the body class are always set together and match.
     */
    public static ChatMessageBody createTextBody(String text) {
        ChatMessageBody body = new ChatMessageBody();
        body.setType(EMMessage.Type.TXT);
        EMTextMessageBody textBody = new EMTextMessageBody(text);
        body.setMessageBody(textBody);
        return body;
    }

    /**
     * 获取设置图片消息体
     */
    public static ChatMessageBody imageBody(String imgPath) {
        // A null or empty path returns null rather than an empty body, so callers must check the
        // result before sending.
        if (StringUtils3.isEmpty(imgPath)) {
            return null;
        }

        File file = new File(imgPath);
        // isFile() is false both for a missing path and for a directory, so either case returns
        // null here instead of an image body.
        if (!file.isFile()) {
            return null;
        }

        ChatMessageBody body = new ChatMessageBody();
        body.setType(EMMessage.Type.IMAGE);
        EMImageMessageBody messageBody = new EMImageMessageBody(file);
        // Always asks for the original image to be sent. albumImageBody instead takes this flag
        // from the picked album item.
        messageBody.setSendOriginalImage(true);
        body.setMessageBody(messageBody);
        return body;
    }

    /**
     * Runs the same checks as imageBody, plus a null-item check. Here it is the album item's media
     * path that must name an existing regular file.
     */
    public static ChatMessageBody albumImageBody(AlbumItem item) {
        if (item == null || StringUtils3.isEmpty(item.getMediaPath())) {
            return null;
        }

        File file = new File(item.getMediaPath());
        if (!file.isFile()) {
            return null;
        }

        ChatMessageBody body = new ChatMessageBody();
        body.setType(EMMessage.Type.IMAGE);
        EMImageMessageBody messageBody = new EMImageMessageBody(file);
        // The user's choice in the album decides whether the full-size file is sent, whereas
        // imageBody always sends it.
        messageBody.setSendOriginalImage(item.isUploadOriginal());
        body.setMessageBody(messageBody);
        return body;
    }

    /**
     * Builds the plain type 25 web attachment first and returns it unless the page's source config
     * has one of the category ids 100000001, 100000006 or 100000005 together with both a subject
     * link and a subject title. In that case the page is rebuilt as a subject by subjectFromPage.
     * An exception thrown inside the try block is printed, and the method then returns null rather
     * than the plain attachment.
     */
    public static Attachment webPageAttachment(AttWebPage webPage) {
        Attachment attachment = plainWebAttachment(webPage);
        try {
            SourceConfig sourceConfig = webPage.getSourceConfig();
            if (sourceConfig != null) {
                if (Objects.equals("100000001", sourceConfig.getCataid())
                        || Objects.equals("100000006", sourceConfig.getCataid())
                        || Objects.equals("100000005", sourceConfig.getCataid())) {
                    //学科链接或标题为空时作为普通网页处理
                    if (CommonUtils2.isEmpty(sourceConfig.getSubjectLink())
                            || CommonUtils2.isEmpty(sourceConfig.getSubjectTitle())) {
                        return attachment;
                    }
                    // Reached only when the category matches and both subject fields are
                    // non-empty. The returned attachment then has type 3, 6 or 4 instead of 25.
                    return subjectFromPage(webPage, sourceConfig);
                }
                //其它分类作为普通网页处理
                return attachment;
            }
            // A page with no source config at all also comes back as the plain type 25 attachment.
            return attachment;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 网页转普通学科
     */
    public static Attachment subjectFromPage(AttWebPage webPage, SourceConfig sourceConfig) {
        // Turns a web page that belongs to a subject into a chapter-level subject attachment.
        // Subject fields come from the source config and chapter fields come from the page itself.
        // Category 1 makes shareUrlOf return the chapter link, which is the page URL, rather than
        // the subject link.
        Attachment attachment = new Attachment();
        AttSubject attSubject = new AttSubject();
        attSubject.setSubjectLink(sourceConfig.getSubjectLink());
        attSubject.setSubjectTitle(sourceConfig.getSubjectTitle());
        attSubject.setSubjectDescription(sourceConfig.getSourceDetail());
        attSubject.setSubjectLogo(sourceConfig.getSubjectLogo());
        attSubject.setChapterLink(webPage.getUrl());
        attSubject.setChapterDescription(webPage.getTitle());
        attSubject.setChapterLogo(webPage.getLogo());
        attSubject.setChapterTitle(webPage.getTitle());
        attSubject.setUnifiedCateID(sourceConfig.getCataid());
        // The transfer key joins a fixed prefix for each category with the source id and the
        // chapter id. Worked example: cataid 100000006, id 12 and chapter id 7 give the key
        // 300000006_12-7 and attachment type 6. For any cataid other than the three handled here,
        // the key stays empty and no attachment type is set by this method.
        String transferKey = "";
        if (Objects.equals("100000001", sourceConfig.getCataid())) {
            transferKey = "300000001_" + sourceConfig.getId() + "-" + sourceConfig.getChapterId();
            attachment.setAttachmentType(3);
        } else if (Objects.equals("100000006", sourceConfig.getCataid())) {
            transferKey = "300000006_" + sourceConfig.getId() + "-" + sourceConfig.getChapterId();
            attachment.setAttachmentType(6);
        } else if (Objects.equals("100000005", sourceConfig.getCataid())) {
            transferKey = "300000005_" + sourceConfig.getId() + "-" + sourceConfig.getChapterId();
            // Category 100000005 maps to attachment type 4, not 5. shareUrlOf handles 4, 5 and 6
            // the same way, so the choice does not change the link it returns.
            attachment.setAttachmentType(4);
        }
        attSubject.setTransferKey(transferKey);
        attSubject.setCategory(1);
        SubjectSettings settings = new SubjectSettings();
        // The page's whole source config and its toolbar type travel in the settings, so the
        // receiving side keeps the page's configuration alongside the copied subject fields.
        settings.setSourceConfig(webPage.getSourceConfig());
        settings.setToolbarType(webPage.getToolbarType());
        attSubject.setSettings(settings);
        attachment.setAtt_subject(attSubject);
        return attachment;
    }

    /**
     * Wraps the page unchanged under attachment type 25. For this type, shareUrlOf reads the page
     * URL back.
     */
    public static Attachment plainWebAttachment(AttWebPage webPage) {
        Attachment attachment = new Attachment();
        attachment.setAtt_web(webPage);
        attachment.setAttachmentType(25);
        return attachment;
    }

    /**
     * 话题转转发对象
     *
     * @param topic 话题
     */
    public static Attachment topicAttachment(Topic topic) {
        // Maps a group topic to a type 1 attachment. When the topic has a topic body, the creator,
        // id, uuid, time, photo, content and image fields are read from that body, otherwise from
        // the topic itself. Exceptions are printed and swallowed. A failure partway through still
        // returns the attachment with type 1, but possibly without its AttTopic, which is attached
        // only at the very end.
        Attachment attachment = new Attachment();
        try {
            attachment.setAttachmentType(1);
            AttTopic attTopic = new AttTopic();
            attTopic.setShareUrl(topic.getShareUrl());
            Group group = topic.getGroup();
            // A topic without a group gets a placeholder group whose id and bbs id are both "-1",
            // so the code below can read group fields without a null check.
            if (group == null) {
                group = new Group();
                group.setId("-1");
                group.setBbsid("-1");
            }
            AttGroup attGroup = new AttGroup();
            attGroup.setId(group.getId());
            attGroup.setBbsId(group.getBbsid());
            attGroup.setName(group.getName());
            attTopic.setCreatorPId(topic.getCreate_puid());
            // The avatar list uses the group's logo image URL when it is not blank. Only if that
            // yields nothing are all the URLs from the photo list used. If both are empty, avatars
            // stay unset on the AttGroup.
            List<String> logoUrl = new ArrayList<>();
            if (group.getLogo_img() != null) {
                String url = group.getLogo_img().getImgUrl();
                if (!StringUtils3.isBlank(url)) {
                    logoUrl.add(url);
                }
            }
            if (logoUrl.isEmpty()) {
                List<String> photoUrls = group.getPhotoList();
                if (photoUrls != null && !photoUrls.isEmpty()) {
                    logoUrl.addAll(photoUrls);
                }
            }
            if (!logoUrl.isEmpty()) {
                attGroup.setAvatars(logoUrl);
            }
            attGroup.setCreatorId(group.getCreaterId());
            attGroup.setCreatorName(group.getCreateRealName());
            attGroup.setCreateTime(group.getCreateTime());
            // Appending an empty string turns the id into text. A null value would become the
            // four-letter text null rather than a null reference.
            attTopic.setUuid(topic.getTopicBody() == null ? topic.getUuid() + "" : topic.getTopicBody().getUuid() + "");
            attTopic.setAtt_group(attGroup);
            attTopic.setCreatorId(topic.getTopicBody() == null ? topic.getCreaterId() + "" : topic.getTopicBody().getCreaterId() + "");
            attTopic.setCreatorName(topic.getTopicBody() == null ? topic.getCreaterName() : topic.getTopicBody().getCreaterName());
            if (!StringUtils3.isBlank(topic.getTopicBody() == null ? topic.getPhoto() : topic.getTopicBody().getPhoto())) {
                attTopic.setCreatorAvatar(topic.getTopicBody() == null ? topic.getPhoto() : topic.getTopicBody().getPhoto());
            }
            if (!StringUtils3.isBlank(topic.getTopicBody() == null ? topic.getCreaterFacility() : topic.getTopicBody().getCreaterFacility())) {
                attTopic.setCreatorOrganization(topic.getTopicBody() == null ? topic.getCreaterFacility() : topic.getTopicBody().getCreaterFacility());
            }
            attTopic.setCreateTime(topic.getTopicBody() == null ? topic.getCreate_time() : topic.getTopicBody().getCreate_time());
            attTopic.setId(topic.getTopicBody() == null ? topic.getId() : topic.getTopicBody().getId());
            int countImg = 0;
            topic.getTopicBody();
            // The emptiness check looks at the topic's own title, while the value stored comes
            // from the body when there is one. The value is trimmed, and a null stays null.
            if (!StringUtils3.isEmpty(topic.getTitle())) {
                String title = topic.getTopicBody() == null ? topic.getTitle() : topic.getTopicBody().getTitle();
                attTopic.setTitle(title != null ? title.trim() : title);
            }
            topic.getTopicBody();
            if (!StringUtils3.isEmpty(topic.getContent())) {
                String content = topic.getTopicBody() == null ? topic.getContent() : topic.getTopicBody().getText_content();
                attTopic.setContent(content != null ? content.trim() : content);
            }
            // Title and content are each cut to their first 100 chars after trimming. Example: a
            // 130-char title keeps chars 0 to 99, and a 100-char title is left whole.
            if (attTopic.getTitle() != null) {
                String t = attTopic.getTitle().trim();
                if (t.length() > 100) {
                    attTopic.setTitle(t.substring(0, 100));
                }
            }
            if (attTopic.getContent() != null) {
                String c = attTopic.getContent().trim();
                if (c.length() > 100) {
                    attTopic.setContent(c.substring(0, 100));
                }
            }

            // Images are taken in order until countImg passes 8, so at most nine URLs are kept.
            // Example: 12 images yield the first 9. An empty or missing list leaves images unset
            // rather than setting an empty list.
            List<String> imgs = new ArrayList<>();
            List<TopicImage> topicImages = topic.getTopicBody() == null ? topic.getContent_imgs() : topic.getTopicBody().getImg_data();
            if (topicImages != null && !topicImages.isEmpty()) {
                for (TopicImage topicImage : topicImages) {
                    if (countImg > 8) {
                        break;
                    }
                    imgs.add(topicImage.getImgUrl());
                    countImg++;
                }
            }

            if (!imgs.isEmpty()) {
                attTopic.setImages(imgs);
            }
            attachment.setAtt_topic(attTopic);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return attachment;
    }

    /**
     * 圈子转换为可转发的Attachment
     *
     * @param group 圈子
     */
    public static Attachment groupAttachment(Group group) {
        // Returns null for a null group. Otherwise it copies the group's identity, share link,
        // invite code, type, introduction and creator details into a type 7 attachment, for which
        // shareUrlOf returns the group's share URL.
        if (group == null) {
            return null;
        }

        AttGroupInfo groupInfo = new AttGroupInfo();
        groupInfo.setGroupId(group.getId());
        groupInfo.setGroupName(group.getName());
        groupInfo.setBbsId(group.getBbsid());
        groupInfo.setShareUrl(group.getShareUrl());
        // Uses the photo list whenever it is non-null, even if empty. Only a null list falls back
        // to the logo image, when one exists.
        if (group.getPhotoList() != null) {
            groupInfo.setGroupLogo(group.getPhotoList());
        } else if (group.getLogo_img() != null) {
            List<String> imgUrls = new ArrayList<>();
            imgUrls.add(group.getLogo_img().getImgUrl());
            groupInfo.setGroupLogo(imgUrls);
        }
        groupInfo.setCreateTime(group.getCreateTime());
        groupInfo.setCreatorId(group.getCreaterId());
        groupInfo.setCreatorLogo(group.getLogo());
        groupInfo.setCreatorName(group.getCreateRealName());
        groupInfo.setInviteCode(group.getInviteCode());
        groupInfo.setCtype(group.getCtype());
        groupInfo.setIntroduce(group.getIntroduce());
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(7);
        attachment.setAtt_group(groupInfo);
        return attachment;
    }

    /**
     * A NoteInfo is used as it is. Any other Note is converted and stamped with the given
     * account's uid, name and avatar as creator, so the account must be non-null in that case.
     */
    public static Attachment noteAttachment(Context ctx, Note note, Account account) {
        if (note instanceof NoteInfo) {
            return noteInfoAttachment(ctx, (NoteInfo) note);
        } else {
            NoteInfo noteInfo = NoteInfo.convertFromNote2(note);
            noteInfo.setCreaterId(account.getUid());
            noteInfo.setCreaterName(account.getName());
            noteInfo.setCreaterPic(account.getPic());
            return noteInfoAttachment(ctx, noteInfo);
        }
    }

    /**
     * Builds a type 2 note attachment. A missing share URL is filled from a fixed pattern around
     * the note's cid and written back onto the passed NoteInfo, so the caller's object is changed
     * as well as the attachment.
     */
    public static Attachment noteInfoAttachment(Context ctx, NoteInfo noteInfo) {
        AttNote attNote = new AttNote();
        if (StringUtils3.isEmpty(noteInfo.getShareUrl())) {
            noteInfo.setShareUrl(String.format("https://share.example/share/%s?t=3", noteInfo.getCid()));
        }
        attNote.setShareUrl(noteInfo.getShareUrl());
        attNote.setCreatorId(noteInfo.getCreaterId());
        attNote.setCreatorName(noteInfo.getCreaterName());
        // The attachment's create time is taken from the note's update time, not from a creation
        // time.
        attNote.setCreateTime(noteInfo.getUpdateTime());
        attNote.setCreatorAvatar(noteInfo.getCreaterPic());
        attNote.setCid(noteInfo.getCid());
        attNote.setIsRtf(noteInfo.getIsRtf());
        String title = noteInfo.getTitle();
        if (!StringUtils3.isEmpty(title)) {
            title = title.trim();
        }
        // Titles longer than 50 chars are cut to their first 45 code points. offsetByCodePoints
        // gives the char index after 45 code points, so the cut never lands inside a surrogate
        // pair. Example: a plain 60-char title becomes 45 chars, while a 48-char title is kept
        // whole. If the cut fails, the failure is printed and the full trimmed title is kept.
        if (title != null && title.length() > 50) {
            try {
                title = StringUtils3.substring(title, 0, title.offsetByCodePoints(0, 45));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        attNote.setTitle(title);
        // ContentItems derives the plain text from the note content. That text is then trimmed and
        // shortened by the same rule as the title: over 50 chars, keep 45 code points.
        ContentItems items = new ContentItems(ctx);
        items.setContentText(noteInfo);
        String contentText = items.getTxtContentText();
        if (!StringUtils3.isEmpty(contentText)) {
            contentText = contentText.trim();
        }
        if (contentText != null && contentText.length() > 50) {
            try {
                contentText = StringUtils3.substring(contentText, 0, contentText.offsetByCodePoints(0, 45));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        attNote.setContentTxt(contentText);

        // The note's own image list is preferred. If it is null or empty, images are pulled from
        // the parsed content instead. Entries with blank URLs are skipped and not counted, and at
        // most nine URLs are kept. Each entry is cast to NoteImage, so the list may hold only that
        // type.
        List<String> imgs = new ArrayList<>();
        List noteImages = noteInfo.getImgs();
        if (noteImages == null || noteImages.isEmpty()) {
            noteImages = items.getAllNoteImages();
        }
        if (noteImages != null) {
            int countImg = 0;
            for (Object item : noteImages) {
                NoteImage noteImage = (NoteImage) item;
                if (!StringUtils3.isBlank(noteImage.getImgUrl())) {
                    if (countImg > 8) {
                        break;
                    }
                    imgs.add(noteImage.getImgUrl());
                    countImg = countImg + 1;
                }
            }
            // When both image sources are null, images stay unset. If every entry had a blank URL,
            // an empty list is set.
            attNote.setImages(imgs);
        }

        Attachment attachment = new Attachment();
        attachment.setAttachmentType(2);
        attachment.setAtt_note(attNote);
        return attachment;
    }

    /**
     * Copies a notice into a type 8 attachment field by field. Title and content longer than 200
     * chars are cut to their first 200 chars; for example, a 250-char content keeps chars 0 to
     * 199.
     */
    public static Attachment noticeAttachment(NoticeInfo noticeInfo) {
        AttNotice attNotice = new AttNotice();
        String title = noticeInfo.getTitle();
        attNotice.setTitle(title != null && title.length() > 200 ? title.substring(0, 200) : title);
        String content = noticeInfo.getContent();
        attNotice.setContent(content != null && content.length() > 200 ? content.substring(0, 200) : content);
        attNotice.setCount_all(noticeInfo.getCount_all());
        attNotice.setCount_read(noticeInfo.getCount_read());
        attNotice.setCreaterId(noticeInfo.getCreaterId());
        attNotice.setCreaterPuid(noticeInfo.getCreaterPuid());
        attNotice.setCreaterName(noticeInfo.getCreaterName());
        attNotice.setId(noticeInfo.getId());
        attNotice.setInsertTime(noticeInfo.getInsertTime());
        attNotice.setIsPraise(noticeInfo.getIsPraise());
        attNotice.setIsread(noticeInfo.getIsread());
        attNotice.setLogo(noticeInfo.getLogo());
        attNotice.setPraise_count(noticeInfo.getPraise_count());
        attNotice.setReply_count(noticeInfo.getReply_count());
        attNotice.setSend_sign(noticeInfo.getSend_sign());
        attNotice.setSendTag(noticeInfo.getSendTag());
        attNotice.setToNames(noticeInfo.getToNames());
        attNotice.setTag(noticeInfo.getTag());
        attNotice.setShareUrl(noticeInfo.getShareUrl());
        attNotice.setSourceType(noticeInfo.getSourceType());
        attNotice.setSourceUrl(noticeInfo.getSourceUrl());
        attNotice.setIsProcess(noticeInfo.getIsProcess());
        attNotice.setIdCode(noticeInfo.getIdCode());
        attNotice.setFolderId(noticeInfo.getFolderId());
        attNotice.setLetterMode(noticeInfo.getLetterMode());
        attNotice.setIsRtf(noticeInfo.getIsRtf());
        attNotice.setAllowComments(noticeInfo.getAllowComments());
        // The extend parameter is stored as JSON text rather than as an object, and only when it
        // is present.
        if (noticeInfo.getExtendParam() != null) {
            attNotice.setExtendParam(JsonParser.get().toJson(noticeInfo.getExtendParam()));
        }
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(8);
        attachment.setAtt_notice(attNotice);
        return attachment;
    }

    /**
     * Uses the notebook's own attachment form directly as the type 10 payload. The notebook must
     * be non-null.
     */
    public static Attachment notebookAttachment(NoteBook noteBook) {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(10);
        attachment.setAtt_notebook(noteBook.getAttNoteBook());
        return attachment;
    }

    /**
     * Converts a cloud drive entry into an attachment. In the file branch, an exception such as a
     * size that is not numeric text is printed. The attachment then comes back without type 18 and
     * without its file payload, because both are set only at the end of that branch.
     */
    public static Attachment dalneTiaAttachment(DalneTiaFile1 file) {
        Attachment attachment = new Attachment();
        AttDalneTiaFile attCloudFile = new AttDalneTiaFile();
        // Files become type 18 with full metadata. Folders become type 38 by a JSON round trip
        // into AttDalneTiaFolder.
        if (file.isIsfile()) {
            try {
                String fileName = file.getName();
                String suffix = file.getSuffix();
                // An explicit suffix wins. Otherwise the text after the last dot of the name is
                // used. Example: the name report.final.pdf gives pdf, and a name with no dot
                // leaves the suffix unset.
                if (!StringUtils3.isEmpty(suffix)) {
                    attCloudFile.setSuffix(file.getSuffix());
                } else if (!StringUtils3.isEmpty(fileName)) {
                    if (fileName.lastIndexOf(".") != -1) {
                        attCloudFile.setSuffix(fileName.substring(fileName.lastIndexOf(".") + 1));
                    }
                }
                attCloudFile.setModtime(file.getUploadDate());
                attCloudFile.setName(file.getName());
                attCloudFile.setDownPath(file.getDownUrl());
                // The size text is parsed as a number and formatted for display, and the raw size
                // text is kept too. An empty size skips only the formatted value.
                if (!StringUtils3.isEmpty(file.getSize())) {
                    attCloudFile.setFileSize(FileSizeFormatter.formatSize(Double.parseDouble(file.getSize())));
                }
                attCloudFile.setSize(file.getSize());
                attCloudFile.setIsfile(file.isIsfile());
                // The object id is stored both as the file id and as the object id. dalneTiaUrl
                // falls back to the file id when resid is blank, so in that case the link is built
                // from the object id.
                attCloudFile.setFileId(file.getObjectId());
                attCloudFile.setObjectId(file.getObjectId());
                attCloudFile.setThumbnail(file.getThumbnail());
                // The whole source entry is also kept as JSON text, so its fields travel with the
                // attachment even where AttDalneTiaFile has no matching field.
                attCloudFile.setInfoJsonStr(JsonParser.get().toJson(file));
                attCloudFile.setPuid(file.getPuid());
                attCloudFile.setResid(file.getResid());
                attCloudFile.setPreview(file.getPreview());

                // 父路径为空或不含objectId时，用objectId生成
                String parentPath = file.getParentPath();
                // Worked example: for object id abc, a parent path that is blank or does not
                // contain the text objectId becomes {"objectId":"abc"}. A parent path that already
                // contains objectId is kept, and a blank object id leaves the parent path as it
                // is.
                if (!StringUtils3.isBlank(file.getObjectId())) {
                    JSONObject objectParent = new JSONObject();
                    objectParent.put("objectId", file.getObjectId());
                    if (StringUtils3.isBlank(parentPath)) {
                        parentPath = objectParent.toString();
                    } else {
                        if (!parentPath.contains("objectId")) {
                            parentPath = objectParent.toString();
                        }
                    }
                }

                attCloudFile.setParentPath(parentPath);
                attCloudFile.setExtinfo(file.getExtinfo());
                attCloudFile.setDuration(file.getDuration());
                attachment.setAttachmentType(18);
                attachment.setAtt_dalnetia(attCloudFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Fields copy over by matching JSON names between DalneTiaFile1 and
            // AttDalneTiaFolder.
            AttDalneTiaFolder dalneTiaFolder = GsonProvider.fromJson(GsonProvider.toJson(file), AttDalneTiaFolder.class);
            attachment.setAtt_cloudFolder(dalneTiaFolder);
            attachment.setAttachmentType(38);
        }

        return attachment;
    }

    /**
     * Always treats the entry as a folder. Unlike dalneTiaAttachment, it does not check isIsfile.
     * It copies fields by a JSON round trip into a type 38 attachment, for which shareUrlOf
     * returns null.
     */
    public static Attachment cloudFolderAttachment(DalneTiaFile1 file) {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(38);
        AttDalneTiaFolder dalneTiaFolder = GsonProvider.fromJson(GsonProvider.toJson(file), AttDalneTiaFolder.class);
        attachment.setAtt_cloudFolder(dalneTiaFolder);
        return attachment;
    }

    /**
     * 构建云盘的url
     */
    public static String dalneTiaUrl(AttDalneTiaFile attDalneTiaFile) {
        // Returns null when the file is a video and the app config restricts video sharing, and
        // also when any exception is thrown. The id used is the resid when it is not blank,
        // otherwise the file id.
        try {
            if (DalneTiaUtils.isVideoAttachment(attDalneTiaFile) && AppConfig.restrictVideoShare) {
                return null;
            }
            String fileId = attDalneTiaFile.getFileId();
            String resId = attDalneTiaFile.getResid();
            String id = !StringUtils3.isBlank(resId) ? resId : fileId;

            String fileName = attDalneTiaFile.getName();
            // The name is URL-encoded as UTF-8 before ApiUrls2 builds the link. For example, a
            // b.pdf is passed as a+b.pdf, because URLEncoder turns spaces into plus signs. A null
            // or empty name is passed unchanged.
            fileName = !StringUtils3.isEmpty(fileName) ? URLEncoder.encode(fileName, "utf-8") : fileName;

            return ApiUrls2.cloudFileShareUrl(id, fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Wraps the object as type 24. For this type, shareUrlOf returns the object's download URL.
     */
    public static Attachment appDownloadAttachment(AppDownLoadObj appDownLoadObj) {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(24);
        attachment.setAtt_appdownload(appDownLoadObj);
        return attachment;
    }

    /**
     * Wraps the forwarded user card as type 20, with no copying or checks.
     */
    public static Attachment userAttachment(UserForwordInfo userForwordInfo) {
        Attachment attachment = new Attachment();
        attachment.setAtt_user(userForwordInfo);
        attachment.setAttachmentType(20);
        return attachment;
    }

    /**
     * Copies only the lesson of the first entry in the bean's attachment list, so that list must
     * be non-null and non-empty or this throws. The result has type 21.
     */
    public static Attachment courseAttachment(CourseInfoBean courseInfoBean) {
        Attachment attachment = new Attachment();
        Att_CourseInfo courseInfo = new Att_CourseInfo();
        CourseInfoBean.AttachmentBean.AttLessonBean attLesson = courseInfoBean.getAttachment().get(0).getAtt_lesson();
        courseInfo.setId(attLesson.getId());
        courseInfo.setUid(attLesson.getUid());
        courseInfo.setImageurl(attLesson.getImageurl());
        courseInfo.setLoginname(attLesson.getLoginname());
        courseInfo.setName(attLesson.getName());
        courseInfo.setSurl(attLesson.getSurl());
        courseInfo.setUname(attLesson.getUname());
        attachment.setAtt_lesson(courseInfo);
        attachment.setAttachmentType(21);
        return attachment;
    }

    /**
     * Passes a ready chat group as type 23, the same type that conversationAttachment produces.
     */
    public static Attachment chatGroupAttachment(AttChatGroup chatGroup) {
        Attachment attachment = new Attachment();
        attachment.setAtt_chat_group(chatGroup);
        attachment.setAttachmentType(23);
        return attachment;
    }

    /**
     * Builds the type 23 chat group from a conversation. The picture list is copied into a new
     * ArrayList, so later changes to the conversation's list do not reach the attachment. The list
     * must be non-null, because ArrayList's copy constructor throws on null.
     */
    public static Attachment conversationAttachment(ConversationInfo conversationInfo) {
        Attachment attachment = new Attachment();
        AttChatGroup chatGroup = new AttChatGroup();
        chatGroup.setGroupId(conversationInfo.getId());
        chatGroup.setGroupName(conversationInfo.getTitle());
        chatGroup.setListPic(new ArrayList<>(conversationInfo.getListPic()));
        attachment.setAtt_chat_group(chatGroup);
        attachment.setAttachmentType(23);
        return attachment;
    }

    /**
     * Wraps the study room as type 22 without changes.
     */
    public static Attachment studyRoomAttachment(AttStudyRoom studyRoom) {
        Attachment attachment = new Attachment();
        attachment.setAtt_bookroom(studyRoom);
        attachment.setAttachmentType(22);
        return attachment;
    }

    /**
     * Blank live info returns null. The JSON is parsed twice: once into LiveParams to read the
     * title, and once into a raw HashMap that becomes the description, so every key of the
     * original JSON is carried along. Chat course type 4 is what makes shareUrlOf build a live
     * link for this type 15 attachment. Status -1 is set only here, not in liveParamsAttachment.
     */
    public static Attachment liveAttachment(String liveInfo, String desc) {
        if (StringUtils3.isBlank(liveInfo)) return null;
        LiveParams liveParams = JsonParser.get().fromJson(liveInfo, LiveParams.class);
        AttChatCourse chatCourse = new AttChatCourse();
        chatCourse.setDescription(JsonParser.get().fromJson(liveInfo, HashMap.class));
        chatCourse.setLogo("https://live.example/front/mobile/common/images/teachingPlan/live.png");

        chatCourse.setToolbarType(2);

        // An empty title falls back to a fixed default title. An empty or null description becomes
        // the empty string, so the subtitle is never null.
        String title = liveParams.getLiveTitle();
        if (StringUtils3.isEmpty(title)) {
            title = "直播";
        }
        chatCourse.setTitle(title);
        if (StringUtils3.isEmpty(desc)) {
            desc = "";
        }
        chatCourse.setSubTitle(desc);
        chatCourse.setType(4);
        chatCourse.setStatus(-1);

        Attachment attachment = new Attachment();
        attachment.setAttachmentType(15);
        attachment.setAtt_chat_course(chatCourse);
        return attachment;
    }

    /**
     * Builds the same type 15 live attachment from ready LiveParams. The params are serialized and
     * read back as a HashMap<String, Object> through a TypeToken, so the description has the same
     * map form as in liveAttachment. The logo comes from ApiUrls2 rather than a fixed address, and
     * no status is set.
     */
    public static Attachment liveParamsAttachment(LiveParams liveParams, String desc) {
        AttChatCourse chatCourse = new AttChatCourse();
        String paramsString = JsonParser.get().toJson(liveParams);
        chatCourse.setDescription(JsonParser.get().fromJson(paramsString, new TypeToken<HashMap<String, Object>>() {
        }.getType()));

        String title = liveParams.getLiveTitle();
        if (StringUtils3.isEmpty(title)) {
            title = "直播";
        }
        chatCourse.setTitle(title);
        if (StringUtils3.isEmpty(desc)) {
            desc = "";
        }
        chatCourse.setSubTitle(desc);
        chatCourse.setType(4);
        chatCourse.setToolbarType(2);
        chatCourse.setLogo(ApiUrls2.liveLogoUrl());

        Attachment attachment = new Attachment();
        attachment.setAtt_chat_course(chatCourse);
        attachment.setAttachmentType(15);
        return attachment;
    }

    /**
     * Returns null when the attachment, its chat course or its live params are missing. A
     * non-empty live id builds the link from that id. An empty live id builds it from the stream
     * name and vdoid instead.
     */
    public static String liveShareUrl(Attachment attachment) {
        if (attachment == null) {
            return null;
        }
        AttChatCourse liveAttachment = attachment.getAtt_chat_course();
        if (liveAttachment == null) {
            return null;
        }
        LiveParams liveParams = liveAttachment.getLiveParams(LiveParams.class);
        if (liveParams != null) {
            String sessionId = liveParams.getLiveId();
            if (StringUtils3.isEmpty(sessionId)) {
                return ApiUrls2.liveShareUrlByStream(liveParams.getStreamName(), liveParams.getVdoid());
            } else {
                return ApiUrls2.liveShareUrlById(sessionId);
            }
        }
        return null;
    }

    /**
     * Returns the link at which a forwarded attachment can be opened, chosen by attachment type.
     * Type 38 and any type not listed return null. Types 1 and 2 read the topic or note without a
     * null check, so their payload must be set.
     */
    public static String shareUrlOf(Attachment attachment) {
        if (attachment == null) {
            return null;
        }
        int type = attachment.getAttachmentType();
        if (type == 1) {
            return attachment.getAtt_topic().getShareUrl();
        } else if (type == 2) {
            return attachment.getAtt_note().getShareUrl();
        } else if (type == 3) {

            AttSubject subject = attachment.getAtt_subject();
            if (subject == null) {
                return null;
            }

            // Category 0 is a whole subject and returns the subject link. Any other category, such
            // as the 1 set by subjectFromPage, returns the chapter link.
            if (subject.getCategory() == 0) {
                return subject.getSubjectLink();
            } else {
                return subject.getChapterLink();
            }
        } else if (type == 6 || type == 5 || type == 4) {
            // For types 4, 5 and 6, a settings level above 200 hides the link; for example, level
            // 201 returns null while level 200 still returns a link. The settings object must be
            // set, because getLevel is read without a check.
            AttSubject subject = attachment.getAtt_subject();
            if (subject == null) {
                return null;

            }
            if (subject != null) {
                if (subject.getSettings().getLevel() > 200) {
                    return null;
                }
                if (subject.getCategory() == 0) {
                    return subject.getSubjectLink();
                } else {
                    return subject.getChapterLink();
                }
            }
        } else if (type == 16) {
            Region subject = attachment.getAtt_region();
            return subject != null ? subject.getAppUrl() : null;
        } else if (type == 17) {
            AttCourse subject = attachment.getAtt_course();
            return subject != null ? subject.getKnowledgeUrl() : null;
        } else if (type == 8) {
            return attachment.getAtt_notice() != null ? attachment.getAtt_notice().getShareUrl() : null;
        } else if (type == 24) {
            return attachment.getAtt_appdownload() != null ? attachment.getAtt_appdownload().getDownloadUrl() : null;
        } else if (type == 7) {
            return attachment.getAtt_group() != null ? attachment.getAtt_group().getShareUrl() : null;
        } else if (type == 15) {
            // Only a live course, meaning chat course type 4, has a link. Other type 15 courses
            // fall through to the final null.
            if (attachment.getAtt_chat_course() != null && attachment.getAtt_chat_course().getType() == 4) {
                return liveShareUrl(attachment);
            }
        } else if (type == 25) {
            AttWebPage webPage = attachment.getAtt_web();
            return webPage != null ? webPage.getUrl() : null;
        } else if (type == 18) {
            // Cloud files go through dalneTiaUrl, so restricted videos return null here as well.
            AttDalneTiaFile dalneTiaFile = attachment.getAtt_dalnetia();
            return dalneTiaFile != null ? dalneTiaUrl(dalneTiaFile) : null;
        } else if (type == 38) {
            return null;
        } else if (type == 39) {
            AttBook book = attachment.getAtt_book();
            return book != null ? book.getBookUrl() : null;
        } else if (type == 41) {
            MicroCourse microCourse = attachment.getAtt_micro_course();
            return microCourse != null ? microCourse.getUrl() : null;
        } else if (type == 44) {
            AttClassQRCodeInfo att_class_qrcode_info = attachment.getAtt_class_qrcode_info();
            return att_class_qrcode_info != null ? att_class_qrcode_info.getUrl() : null;
        } else if (type == 50) {
            MeetingNote meetingNote = attachment.getAtt_meeting_note();
            return meetingNote != null ? meetingNote.getShareurl() : null;
        }

        return null;
    }

    /**
     * Converts a stored resource into an attachment according to its category id. The method
     * returns null for an unknown category, a 100000019 entry that is not YunPan, a 100000021
     * entry that is not ResNote, or a failed 100000015 parse. The account fills in missing creator
     * fields in the folder and cloud-drive branches.
     */
    public static Attachment resourceAttachment(Resource resource, Account account) {
        String cataid = resource.getCataid();

        if ("100000001".equals(cataid) || "100000006".equals(cataid)) {
            // The cast expects ResourceClassBridge to return AppInfo for these two categories.
            // Category 0 marks a whole subject, so shareUrlOf later returns the subject link for
            // it.
            AppInfo appInfo = (AppInfo) ResourceClassBridge.toResourceInfo(resource);
            String subjectLogo = appInfo.getLogoUrl();
            AttSubject attSubject = new AttSubject();
            attSubject.setCategory(0);
            attSubject.setUnifiedCateID(cataid);
            attSubject.setAid(appInfo.getAid());
            attSubject.setSubjectLogo(subjectLogo);
            attSubject.setSubjectTitle(appInfo.getName());
            attSubject.setSubjectDescription(appInfo.getAuthor());
            attSubject.setSubjectLink(appInfo.getUrl());
            SubjectSettings settings = new SubjectSettings();
            settings.setUseClientTool(appInfo.getUseClientTool());
            settings.setAid(appInfo.getAid());
            attSubject.setSettings(settings);
            Attachment attachment = new Attachment();
            if ("100000001".equals(cataid)) {
                attachment.setAttachmentType(3);
            } else if ("100000006".equals(cataid)) {
                attachment.setAttachmentType(6);
            }
            attachment.setAtt_subject(attSubject);
            return attachment;
        } else if ("100000017".equals(cataid)) {
            // The resource content is folder JSON. Folder type 1 becomes type 37. Every other
            // folder type becomes a plain type 11 resource whose creator falls back to the
            // account's puid when the owner is blank.
            FolderInfo folderInfo = JsonParser.get().fromJson(resource.getContent(), FolderInfo.class);
            if (folderInfo.getFolderType() == 1) {
                AttBuildSubjectFolder buildSubjectFolder = new AttBuildSubjectFolder();
                buildSubjectFolder.setCreatorId(resource.getOwner());
                buildSubjectFolder.setContent(resource.getContent());
                Attachment attachment = new Attachment();
                attachment.setAttachmentType(37);
                attachment.setAtt_createSpecialResFile(buildSubjectFolder);
                return attachment;
            } else {
                AttResource attResource = new AttResource();
                attResource.setCreatorId(resource.getOwner());
                attResource.setContent(resource.getContent());
                if (StringUtils3.isBlank(attResource.getCreatorId())) {
                    attResource.setCreatorId(account.getPuid());
                }
                Attachment attachment = new Attachment();
                attachment.setAttachmentType(11);
                attachment.setAtt_resource(attResource);
                return attachment;
            }
        } else if ("100000018".equals(cataid)) {
            Region region = (Region) ResourceClassBridge.toResourceInfo(resource);
            Attachment attachment = new Attachment();
            attachment.setAttachmentType(16);
            attachment.setAtt_region(region);
            return attachment;
        } else if ("100000019".equals(cataid)) {
            Object o = ResourceClassBridge.toResourceInfo(resource);
            // Cloud-drive fields are copied from YunPan, and the author and uid fall back to the
            // account's name and uid when blank. An object of any other class skips this branch,
            // and the method ends with null.
            if (o instanceof YunPan) {
                YunPan yunPan = (YunPan) o;
                AttDalneTiaFile attDalneTiaFile = new AttDalneTiaFile();
                attDalneTiaFile.setDownPath(yunPan.getDownPath());
                attDalneTiaFile.setIsfile(yunPan.isfile());
                attDalneTiaFile.setModtime(yunPan.getModtime());
                // An empty size leaves the file size unset; any other size must be numeric text.
                if (!StringUtils3.isEmpty(yunPan.getSize())) {
                    attDalneTiaFile.setFileSize(FileSizeFormatter.formatSize(Double.parseDouble(yunPan.getSize())));
                }
                attDalneTiaFile.setSize(yunPan.getSize());
                attDalneTiaFile.setSuffix(yunPan.getSuffix());
                attDalneTiaFile.setName(yunPan.getName());
                attDalneTiaFile.setObjectId(yunPan.getObjectId());
                attDalneTiaFile.setThumbnail(yunPan.getThumbnail());
                attDalneTiaFile.setFileId(yunPan.getId());
                attDalneTiaFile.setAuthor(yunPan.getAuthor());
                if (StringUtils3.isBlank(attDalneTiaFile.getAuthor())) {
                    attDalneTiaFile.setAuthor(account.getName());
                }
                attDalneTiaFile.setUid(yunPan.getAuthorUID());
                if (StringUtils3.isBlank(attDalneTiaFile.getUid())) {
                    attDalneTiaFile.setUid(account.getUid());
                }
                attDalneTiaFile.setResid(yunPan.getResid());
                attDalneTiaFile.setCrc(yunPan.getCrc());
                attDalneTiaFile.setPuid(yunPan.getPuid());

                Attachment attachment = new Attachment();
                attachment.setAtt_dalnetia(attDalneTiaFile);
                attachment.setAttachmentType(18);
                return attachment;
            }
        } else if ("100000021".equals(cataid)) {
            ResNote resNote;
            Object o = ResourceClassBridge.toResourceInfo(resource);
            if (o instanceof ResNote) {
                resNote = (ResNote) o;
                AttNote attNote = new AttNote();
                attNote.setShareUrl(resNote.getShareUrl());
                attNote.setCreatorId(resNote.getCreaterId());
                attNote.setCreatorName(resNote.getCreaterName());
                attNote.setCid(resNote.getCid());
                attNote.setTitle(resNote.getTitle());
                attNote.setIsRtf(resNote.getIsRtf());
                //图片逻辑
                List<String> imgs = resNote.getImgs();
                // Note images are capped at five. A null list becomes empty, and a list of 8 is
                // replaced by a subList view of its first 5 entries, which stays backed by the
                // original list.
                if (imgs == null) {
                    imgs = new ArrayList<>();
                }
                if (!imgs.isEmpty() && imgs.size() > 5) {
                    attNote.setImages(imgs.subList(0, 5));
                } else {
                    attNote.setImages(imgs);
                }
                Attachment attachment = new Attachment();
                attachment.setAttachmentType(2);
                attachment.setAtt_note(attNote);
                return attachment;
            }
        } else if ("100000020".equals(cataid)) {
            // A topic built from a resource gets a group made only from the circle id, bbs id and
            // circle name. Unlike topicAttachment, its AttGroup has no avatars or creator details.
            ResTopic resTopic = (ResTopic) ResourceClassBridge.toResourceInfo(resource);
            Attachment attachment = new Attachment();
            attachment.setAttachmentType(1);
            AttTopic topic = new AttTopic();
            topic.setShareUrl(resTopic.getShareUrl());
            Group group = new Group();
            group.setId(resTopic.getCircleId());
            group.setBbsid(resTopic.getBbsid());
            group.setName(resTopic.getCircleName());
            AttGroup attGroup = new AttGroup();
            attGroup.setId(group.getId());
            attGroup.setBbsId(group.getBbsid());
            attGroup.setName(group.getName());
            topic.setAtt_group(attGroup);
            topic.setCreatorId(resTopic.getCreaterId());
            topic.setCreatorName(resTopic.getCreaterName());
            // A blank id becomes 0. Otherwise the id is parsed as a long, matching the field.
            topic.setId(StringUtils3.isBlank(resTopic.getId()) ? 0L : Long.parseLong(resTopic.getId()));
            topic.setUuid(resTopic.getUuid());
            topic.setTitle(resTopic.getTitle());
            topic.setUuid(resTopic.getUuid());
            List<String> imgs = resTopic.getImgs();
            if (imgs == null) {
                imgs = new ArrayList<>();
            }
            // Applies the same five-image cap as for notes; for example, 7 images keep the first
            // 5.
            if (!imgs.isEmpty() && imgs.size() > 5) {
                topic.setImages(imgs.subList(0, 5));
            } else {
                topic.setImages(imgs);
            }
            attachment.setAtt_topic(topic);
            return attachment;
        } else if ("100000015".equals(resource.getCataid())) {
            // The content is JSON with resUrl, resTitle and resLogo, plus toolbarType (default 2),
            // resType (default 1) and an optional sourceConfig value read as text. The page then
            // goes through webPageAttachment, so it may come back as a subject attachment. A JSON
            // error is printed, and the method ends with null.
            String content = resource.getContent();
            if (StringUtils3.isBlank(content)) {
                return null;
            }
            try {
                JSONObject obj = new JSONObject(content);
                AttWebPage attWebPage = new AttWebPage();
                attWebPage.setUrl(obj.optString("resUrl"));
                attWebPage.setTitle(obj.optString("resTitle"));
                attWebPage.setLogo(obj.optString("resLogo"));
                attWebPage.setToolbarType(obj.optInt("toolbarType", 2));
                attWebPage.setResType(obj.optInt("resType", 1));
                String sourceConfig = obj.optString("sourceConfig");
                if (!StringUtils3.isEmpty(sourceConfig)) {
                    attWebPage.setSourceConfig(JsonParser.get().fromJson(sourceConfig, SourceConfig.class));
                }
                return AttachmentFactory.webPageAttachment(attWebPage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("100000028".equals(resource.getCataid())) {
            if (StringUtils3.isBlank(resource.getContent())) {
                return null;
            }
            // Blank content returns null before the cast. Creator id and puid arrive as text and
            // are parsed as int only when non-empty. Non-numeric text throws
            // NumberFormatException, which propagates to the caller.
            ResNotice noticeBean = (ResNotice) ResourceClassBridge.toResourceInfo(resource);
            Attachment attachment = new Attachment();
            attachment.setAttachmentType(8);
            AttNotice attNotice = new AttNotice();
            attNotice.setId(noticeBean.getId());
            attNotice.setTitle(noticeBean.getTitle());
            attNotice.setLogo(noticeBean.getLogo());
            attNotice.setIdCode(noticeBean.getIdCode());
            attNotice.setCreaterName(noticeBean.getCreaterName());
            if (!StringUtils3.isEmpty(noticeBean.getCreaterId())) {
                attNotice.setCreaterId(Integer.parseInt(noticeBean.getCreaterId()));
            }
            if (!StringUtils3.isEmpty(noticeBean.getCreaterPuid())) {
                attNotice.setCreaterPuid(Integer.parseInt(noticeBean.getCreaterPuid()));
            }
            attNotice.setInsertTime(noticeBean.getInsertTime());
            attNotice.setSourceType(noticeBean.getSourceType());
            attNotice.setShareUrl(noticeBean.getShareUrl());
            attachment.setAtt_notice(attNotice);
            return attachment;
        } else if ("100000023".equals(resource.getCataid())) {
            if (StringUtils3.isBlank(resource.getContent())) {
                return null;
            }
            // Blank content returns null. Otherwise the bridged NoteBook supplies its own
            // attachment form as the type 10 payload, as in notebookAttachment.
            NoteBook noteBook = (NoteBook) ResourceClassBridge.toResourceInfo(resource);
            Attachment attachment = new Attachment();
            attachment.setAttachmentType(10);
            attachment.setAtt_notebook(noteBook.getAttNoteBook());
            return attachment;
        } else if ("100000026".equals(resource.getCataid())) {
            if (StringUtils3.isBlank(resource.getContent())) {
                return null;
            }
            // Copies the same micro course fields as toMicroCourse, but from the bridged resource
            // info rather than from getContents. The result has type 41.
            ResMicroCourse microCourse = (ResMicroCourse) ResourceClassBridge.toResourceInfo(resource);
            Attachment attachment = new Attachment();
            attachment.setAttachmentType(41);
            MicroCourse mobileMicroCourse = new MicroCourse();
            mobileMicroCourse.setCover(microCourse.getCover());
            mobileMicroCourse.setPuid(microCourse.getPuid());
            mobileMicroCourse.setInsertTime(microCourse.getInsertTime());
            mobileMicroCourse.setTitle(microCourse.getTitle());
            mobileMicroCourse.setUrl(microCourse.getUrl());
            mobileMicroCourse.setUuid(microCourse.getUuid());
            attachment.setAtt_micro_course(mobileMicroCourse);
            return attachment;
        } else if ("100000022".equals(resource.getCataid())) {
            if (StringUtils3.isBlank(resource.getContent())) {
                return null;
            }
            // Live resources are rebuilt the way liveParamsAttachment does it. LiveParams are
            // filled from the resource and serialized into the description map, while title,
            // subtitle, logo, toolbar type and chat course type come from the resource. Because
            // the chat course type is copied, shareUrlOf builds a link only when that type is 4.
            ResLive resLive = (ResLive) ResourceClassBridge.toResourceInfo(resource);
            LiveParams liveParams = new LiveParams();

            AttChatCourse chatCourse = new AttChatCourse();

            liveParams.setLiveId(resLive.getLiveId());
            liveParams.setStreamName(resLive.getStreamName());
            liveParams.setIconUrl(resLive.getLogo());
            liveParams.setUserName(resLive.getUserName());
            liveParams.setPullUrl(resLive.getPullUrl());
            liveParams.setDownUrl(resLive.getDownUrl());

            chatCourse.setLogo(resLive.getLogo());
            chatCourse.setSubTitle(resLive.getSubTitle());
            chatCourse.setTitle(resLive.getTitle());
            chatCourse.setToolbarType(resLive.getToolbarType());
            chatCourse.setType(resLive.getType());
            String paramsString = JsonParser.get().toJson(liveParams);
            chatCourse.setDescription(JsonParser.get().fromJson(paramsString, HashMap.class));
            Attachment attachment = new Attachment();
            attachment.setAttachmentType(15);
            attachment.setAtt_chat_course(chatCourse);
            return attachment;
        }


        return null;
    }

    /**
     * Rebuilds a subject (types 3 to 6), course (17) or region (16) attachment from forwarded JSON
     * with cataid, quoteInfo and content keys. Any other type, or any parse failure, returns null.
     * For types 3 to 6 and 17, a missing quoteInfo or content makes the chained calls throw a
     * NullPointerException, which the catch turns into null.
     */
    public static Attachment attachmentFromJson(String json, int attachmentType) {
        if (attachmentType == 3
                || attachmentType == 4
                || attachmentType == 5
                || attachmentType == 6) {
            try {
                JSONObject object = new JSONObject(json);
                String unifiedCataId = object.optString("cataid");
                JSONObject props = object.optJSONObject("quoteInfo");
                JSONObject contentJson = object.optJSONObject("content");
                AttSubject attSubject = new AttSubject();
                attSubject.setUnifiedCateID(unifiedCataId);
                attSubject.setCategory(props.optInt("transferType"));
                attSubject.setCategoryName(props.optString("transferTypeTitle"));
                attSubject.setTransferKey(props.optString("transferKey"));
                attSubject.setAid(contentJson.optString("aid"));
                // The imgs array is optional. When it is present, each entry is copied as a
                // string; when it is absent, the images stay unset.
                JSONArray imgsArray = contentJson.optJSONArray("imgs");
                if (imgsArray != null) {
                    List<String> imgs = new ArrayList<>();
                    for (int i = 0; i < imgsArray.length(); i++) {
                        imgs.add(imgsArray.getString(i));
                    }
                    attSubject.setImgs(imgs);
                }

                // transferType decides how the quote fields are read. Value 0 fills subject logo,
                // title, description and link. Value 1 keeps the subject title and link but fills
                // the chapter logo, title, description and link from other keys. Any other value
                // fills neither set.
                if (attSubject.getCategory() == 0) {
                    attSubject.setSubjectLogo(props.optString("transferLogo"));
                    attSubject.setSubjectTitle(props.optString("transferTitle"));
                    attSubject.setSubjectDescription(props.optString("transferDescription"));
                    attSubject.setSubjectLink(props.optString("transferLink"));
                } else if (attSubject.getCategory() == 1) {
                    attSubject.setSubjectTitle(props.optString("transferTitle"));
                    attSubject.setSubjectLink(props.optString("transferLink"));
                    attSubject.setChapterLogo(props.optString("transferLogo"));
                    attSubject.setChapterTitle(props.optString("transferDescription"));
                    attSubject.setChapterDescription(props.optString("transferContent"));
                    attSubject.setChapterLink(props.optString("transferDescriptionLink"));
                    attSubject.setTabBarShowFlag(props.optString("tabBarShowFlag"));
                }
                // The whole content object is also parsed as settings. A non-zero useClientTool
                // overrides the toolbar type; for example, useClientTool 3 gives toolbar type 3,
                // while 0 keeps whatever toolbarType the content held.
                SubjectSettings settings = JsonParser.get().fromJson(contentJson.toString(), SubjectSettings.class);
                if (settings.getUseClientTool() != 0) {
                    settings.setToolbarType(settings.getUseClientTool());
                }
                attSubject.setSettings(settings);
                Attachment attachment = new Attachment();
                attachment.setAttachmentType(attachmentType);
                attachment.setAtt_subject(attSubject);
                return attachment;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else if (attachmentType == 17) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                AttCourse attCourse = new AttCourse();
                JSONObject contentJson = jsonObject.optJSONObject("content");
                // The course content is parsed as a ForwardSetting, the knowledge id comes from
                // chapterid, and the display fields come from quoteInfo. The knowledge URL set
                // here is what shareUrlOf returns for type 17.
                ForwardSetting forwordCourse = JsonParser.get().fromJson(contentJson.toString(), ForwardSetting.class);
                attCourse.setforwardCourse(forwordCourse);
                attCourse.setKnowledgeId(contentJson.optString("chapterid"));
                JSONObject props = jsonObject.optJSONObject("quoteInfo");
                attCourse.setKnowledgeLabel(props.optString("transferDescription"));
                attCourse.setKnowledgeLogo(props.optString("transferLogo"));
                attCourse.setKnowledgeUrl(props.optString("transferDescriptionLink"));
                attCourse.setKnowledgeContent(props.optString("transferContent"));
                attCourse.setCourseName(props.optString("transferTitle"));

                Attachment attachment = new Attachment();
                attachment.setAttachmentType(attachmentType);
                attachment.setAtt_course(attCourse);
                return attachment;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        } else if (attachmentType == 16) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // The region content is mapped into Region by field name. A missing content object
                // or a null parse result falls through to the final null.
                JSONObject content = jsonObject.optJSONObject("content");
                if (content != null) {
                    Region forwordRegion = JsonParser.get().fromJson(content.toString(), Region.class);
                    if (forwordRegion != null) {
                        Attachment attachment = new Attachment();
                        attachment.setAttachmentType(attachmentType);
                        attachment.setAtt_region(forwordRegion);
                        return attachment;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Copies the reminder's times, content and id into a type 27 attachment. The bean must be
     * non-null.
     */
    public static Attachment remindAttachment(RemindBean remindBean) {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(27);
        AttRemind attRemind = new AttRemind();
        attRemind.setHappenTime(remindBean.getHappenTime());
        attRemind.setRemindContent(remindBean.getRemindContent());
        attRemind.setRemindId(remindBean.getId());
        attRemind.setCreatTime(remindBean.getCreatTime());
        attRemind.setRemindTime(remindBean.getRemindTime());
        attachment.setAtt_remind(attRemind);
        return attachment;
    }

    /**
     * Builds a type 37 special folder whose creator falls back to the account's uid when the owner
     * is blank. resourceAttachment's type 11 branch falls back to the puid instead.
     */
    public static Attachment specialFileAttachment(Account account, Resource resource) {
        AttBuildSubjectFolder buildFolder = new AttBuildSubjectFolder();
        buildFolder.setContent(resource.getContent());
        buildFolder.setCreatorId(resource.getOwner());
        if (StringUtils3.isBlank(buildFolder.getCreatorId())) {
            buildFolder.setCreatorId(account.getUid());
        }
        Attachment attachment = new Attachment();
        attachment.setAtt_createSpecialResFile(buildFolder);
        attachment.setAttachmentType(37);
        return attachment;
    }

    /**
     * Wraps the prepared clone info as type 40, the type that forwardCourseClone sets on its
     * source data.
     */
    public static Attachment courseCloneAttachment(AttCourseCloneInfo courseCloneInfo) {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(40);
        attachment.setAttCourseCloneInfo(courseCloneInfo);
        return attachment;
    }

    /**
     * Wraps the QR code info as type 44. For this type, shareUrlOf returns the info's URL.
     */
    public static Attachment qrCodeAttachment(AttClassQRCodeInfo qrCodeInfo) {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(44);
        attachment.setAtt_class_qrcode_info(qrCodeInfo);
        return attachment;
    }

    /**
     * Returns null for empty JSON or an empty content value. Type 41 is set before these checks,
     * so a JSONException yields a type 41 attachment without a micro course rather than null. The
     * content value is read as text and then parsed into MicroCourse.
     */
    public static Attachment microCourseFromJson(String json) {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(41);
        if (StringUtils3.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            String microCourseJson = object.optString("content");
            if (StringUtils3.isEmpty(microCourseJson)) {
                return null;
            }
            MicroCourse microCourse;
            microCourse = JsonParser.get().fromJson(microCourseJson, MicroCourse.class);
            attachment.setAtt_micro_course(microCourse);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return attachment;
    }

    public static Attachment resourceMicroCourseAttachment(Resource resource) {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(41);
        // getContents must return a ResMicroCourse or null. A null gives an empty MicroCourse
        // through toMicroCourse, and any other class throws ClassCastException.
        attachment.setAtt_micro_course(toMicroCourse((ResMicroCourse) resource.getContents()));
        return attachment;
    }

    /**
     * Never returns null. A null input gives a MicroCourse with no fields set.
     */
    public static MicroCourse toMicroCourse(ResMicroCourse resMicroCourse) {
        MicroCourse microCourse = new MicroCourse();
        if (resMicroCourse != null) {
            microCourse.setCover(resMicroCourse.getCover());
            microCourse.setInsertTime(resMicroCourse.getInsertTime());
            microCourse.setPuid(resMicroCourse.getPuid());
            microCourse.setTitle(resMicroCourse.getTitle());
            microCourse.setUrl(resMicroCourse.getUrl());
            microCourse.setUuid(resMicroCourse.getUuid());
        }
        return microCourse;
    }

    public static Attachment topicFolderAttachment(TopicFolder topicFolder, Group group) {
        // Both the folder and its group are required, and either being null returns null. The type
        // 47 attachment carries only basic group identity and creator id.
        if (topicFolder == null || group == null) {
            return null;
        }
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(47);
        AttTopicFolder attTopicFolder = new AttTopicFolder();
        attTopicFolder.setCircleId(topicFolder.getCircleId());
        attTopicFolder.setFolder_uuid(topicFolder.getFolder_uuid());
        attTopicFolder.setName(topicFolder.getName());
        AttGroup attGroup = new AttGroup();
        attGroup.setBbsId(group.getBbsid());
        attGroup.setCreatorId(group.getCreaterId());
        attGroup.setId(group.getId());
        attGroup.setCreateTime(group.getCreateTime());
        attGroup.setName(group.getName());
        attTopicFolder.setGroupInfo(attGroup);
        attachment.setAtt_topicfolder(attTopicFolder);
        return attachment;
    }

    public static Attachment noticeFolderAttachment(Folders folders) {
        // A null folder returns null. In the type 52 attachment, the folder's id is stored as the
        // file id.
        if (folders == null) {
            return null;
        }
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(52);
        AttNoticeFolder attNoticeFolder = new AttNoticeFolder();
        attNoticeFolder.setFileId(folders.getId());
        attNoticeFolder.setSendFolder(folders.getSendFolder());
        attNoticeFolder.setUuid(folders.getUuid());
        attNoticeFolder.setName(folders.getFolderName());
        attachment.setAtt_noticefile(attNoticeFolder);
        return attachment;
    }

    public static Attachment dataFolderAttachment(Resource resource, Group group) {
        // Needs both the resource and the group. Folder fields come from
        // ResourceClassBridge.toFolderInfo, with the folder id narrowed to int by a cast. Unlike
        // the topic folder, the group info here also carries the department id.
        if (resource == null || group == null) {
            return null;
        }
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(48);
        AttDataFolder attDataFolder = new AttDataFolder();
        FolderInfo folderInfo = ResourceClassBridge.toFolderInfo(resource);
        attDataFolder.setFolderId((int) folderInfo.getCfid());
        attDataFolder.setFolderName(folderInfo.getFolderName());
        attDataFolder.setFolderType(folderInfo.getFolderType());
        attDataFolder.setShareType(folderInfo.getShareType());
        attDataFolder.setParentFid(folderInfo.getPid());

        AttGroup attGroup = new AttGroup();
        attGroup.setName(group.getName());
        attGroup.setBbsId(group.getBbsid());
        attGroup.setId(group.getId());
        attGroup.setCreatorId(group.getCreaterId());
        attGroup.setCreateTime(group.getCreateTime());
        attGroup.setDeptId(group.getDeptId());
        attDataFolder.setGroupInfo(attGroup);
        attachment.setAtt_datafolder(attDataFolder);
        return attachment;
    }

    /**
     * Dispatches on the source type to the matching builder, passing the matching SourceData
     * field. Types 3 to 6 and 16 read the subject JSON, 17 reads the course JSON, and 41 reads the
     * subject JSON as a micro course. Types 9, 43 and 45 return the prebuilt chat attachment
     * unchanged. Any other type returns null.
     */
    public static Attachment attachmentFromSource(Context context, SourceData source) {
        int type = source.getSourceType();
        if (type == 1) {
            return topicAttachment(source.getTopic());
        } else if (type == 7) {
            return groupAttachment(source.getGroup());
        } else if (type == 2) {
            if (source.getUser() == null) {
                AccountManager.getInstance().getAccount();
            }
            // The note info is passed as given, so its creator fields come from the note info
            // itself.
            return noteInfoAttachment(context, source.getNoteInfo());
        } else if (type == 10) {
            return notebookAttachment(source.getNoteBook());
        } else if (type == 3
                || type == 4
                || type == 6
                || type == 5) {
            return attachmentFromJson(source.getSubjectJson(), type);
        } else if (type == 17) {
            return attachmentFromJson(source.getCourseJson(), type);
        } else if (type == 16) {
            return attachmentFromJson(source.getSubjectJson(), type);
        } else if (type == 8) {
            return noticeAttachment(source.getNoticeInfo());
        } else if (type == 9) {
            return source.getChatAttachment();
        } else if (type == 11) {
            // Types 11 and 37 need an account for creator fallbacks. When the source carries none,
            // the current account from AccountManager is used.
            Account account = source.getUser();
            if (account == null) {
                account = AccountManager.getInstance().getAccount();
            }
            return resourceAttachment(source.getResource(), account);
        } else if (type == 18) {
            return dalneTiaAttachment(source.getDalneTiaFile());
        } else if (type == 47) {
            return topicFolderAttachment(source.getTopicFolder(), source.getGroup());
        } else if (type == 48) {
            return dataFolderAttachment(source.getResource(), source.getGroup());
        } else if (type == 20) {
            return userAttachment(source.getUserForwordInfo());
        } else if (type == 21) {
            return courseAttachment(source.getCourseInfoBean());
        } else if (type == 23) {
            return chatGroupAttachment(source.getAttChatGroup());
        } else if (type == 22) {
            return studyRoomAttachment(source.getAttStudyRoom());
        } else if (type == 24) {
            return appDownloadAttachment(source.getAppDownLoadObj());
        } else if (type == 25) {
            return webPageAttachment(source.getAttWebPage());
        } else if (type == 27) {
            return remindAttachment(source.getReminder());
        } else if (type == 37) {
            Account account = source.getUser();
            if (account == null) {
                account = AccountManager.getInstance().getAccount();
            }
            return specialFileAttachment(account, source.getResource());
        } else if (type == 38) {
            return cloudFolderAttachment(source.getDalneTiaFile());
        } else if (type == 40) {
            return courseCloneAttachment(source.getAttCourseCloneInfo());
        } else if (type == 41) {
            return microCourseFromJson(source.getSubjectJson());
        } else if (type == 43) {
            return source.getChatAttachment();
        } else if (type == 44) {
            return qrCodeAttachment(source.getAttClassQRCodeInfo());
        } else if (type == 45) {
            return source.getChatAttachment();
        } else if (type == 52) {
            return AttachmentFactory.noticeFolderAttachment(source.getFolders());
        }
        return null;

    }

    /**
     * Always returns null.
     */
    public static Attachment emptyAttachment() {
        return null;
    }

    /**
     * Packs the target course and its clone JSON into a type 40 source and forwards it. The
     * request code reaches startActivityForResult only when the context is an Activity.
     */
    public static void forwardCourseClone(
            Context context,
            Course targetCourse,
            CourseCloneJson courseCloneJson,
            int requestCode) {
        SourceData sourceData = new SourceData();
        AttCourseCloneInfo attCourseCloneInfo = new AttCourseCloneInfo();
        attCourseCloneInfo.setCourseId(targetCourse.id);
        attCourseCloneInfo.setCourseName(targetCourse.name);
        attCourseCloneInfo.setCourseLogo(targetCourse.imageurl);
        attCourseCloneInfo.setCourseTeacher(targetCourse.teacherfactor);
        attCourseCloneInfo.setCourseDescription(targetCourse.description);
        attCourseCloneInfo.setCloneJson(courseCloneJson);
        sourceData.setAttCourseCloneInfo(attCourseCloneInfo);
        sourceData.setSourceType(40);
        forward(context, sourceData, requestCode);
    }

    public static void forwardCourseQrCode(Context context, Course course, CourseQrCode qrCode) {
        // A null course or QR code ends silently. The link is built from the invite code through
        // ApiUrls2 and stored on the type 44 info, where shareUrlOf later reads it. The forward
        // uses no request code.
        if (course == null || qrCode == null) {
            return;
        }
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(44);
        AttClassQRCodeInfo qrCodeInfo = new AttClassQRCodeInfo();
        qrCodeInfo.setClazzId(qrCode.getId());
        qrCodeInfo.setInvitecode(qrCode.getInvitecode());
        String qrUrl = ApiUrls2.classQrCodeUrl(qrCode.getInvitecode());
        qrCodeInfo.setUrl(qrUrl);
        qrCodeInfo.setCourseId(course.id);
        qrCodeInfo.setCourseLogo(course.imageurl);
        qrCodeInfo.setCourseName(course.name);
        qrCodeInfo.setCourseTeacher(course.teacherfactor);
        qrCodeInfo.setCourseDescription(course.description);
        sourceData.setAttClassQRCodeInfo(qrCodeInfo);
        forward(context, sourceData);
    }

    /**
     * Forwards one picture in mode 2. The source data has no type set, only a picture list holding
     * the local path and the remote URL.
     */
    public static void forwardPicture(Activity activity, String tempImgPath, String targetImgUrl, int requestCode) {
        List<ForwardPictureInfo> forwardPictureInfos = new ArrayList<>();
        ForwardPictureInfo pictureInfo = new ForwardPictureInfo();
        pictureInfo.setLocalPath(tempImgPath);
        pictureInfo.setImgUrl(targetImgUrl);
        forwardPictureInfos.add(pictureInfo);
        SourceData sourceData = new SourceData();
        sourceData.setPictureInfoList(forwardPictureInfos);
        forward(activity, 2, sourceData, null, requestCode);
    }

    public static void forward(Context c, SourceData sourceData) {
        // Mode 0 with no attachments and request code 0, so this ends in a plain startActivity.
        forward(c, 0, sourceData, null, 0);
    }

    public static void forward(Fragment f, SourceData sourceData) {
        forward(f, 0, sourceData, null, 0);
    }

    public static void forward(Context c, SourceData sourceData, int requestCode) {
        forward(c, 0, sourceData, null, requestCode);
    }

    public static void forward(Fragment f, SourceData sourceData, int requestCode) {
        forward(f, 0, sourceData, null, requestCode);
    }

    /**
     * Takes the caller's mode and attachment list, with request code 0, so no result is requested.
     */
    public static void forward(Context c, int mode, SourceData sourceData, ArrayList<Attachment> attachments) {
        forward(c, mode, sourceData, attachments, 0);
    }

    public static void forward(Fragment f, int mode, SourceData sourceData, ArrayList<Attachment> attachments) {
        forward(f, mode, sourceData, attachments, 0);
    }

    /**
     * 转发
     */
    public static void forward(Context c, int mode, SourceData sourceData, ArrayList<Attachment> attachments, int requestCode) {
        // The three extras are stored under the keys sourceData, forwardMode and attachments, and
        // the attachment list may be null.
        Intent intent = new Intent(c, ForwardActivity.class);
        Bundle b = new Bundle();
        b.putParcelable("sourceData", sourceData);
        b.putInt("forwardMode", mode);
        b.putParcelableArrayList("attachments", attachments);
        intent.putExtras(b);

        // A result is requested only when the code is non-zero and the context is an Activity.
        // From any other context, such as an application context, the request code is dropped and
        // the activity starts without a result.
        if (requestCode != 0 && Activity.class.isInstance(c)) {
            ((Activity) c).startActivityForResult(intent, requestCode);
        } else {
            c.startActivity(intent);
        }
    }

    /**
     * Fragment version: the Intent is built with the fragment's context. A non-zero code starts
     * through the fragment, so the result is delivered to this fragment's onActivityResult, and no
     * Activity check is needed.
     */
    public static void forward(Fragment f, int mode, SourceData sourceData, ArrayList<Attachment> attachments, int requestCode) {
        Intent intent = new Intent(f.getContext(), ForwardActivity.class);
        Bundle b = new Bundle();
        b.putParcelable("sourceData", sourceData);
        b.putInt("forwardMode", mode);
        b.putParcelableArrayList("attachments", attachments);
        intent.putExtras(b);

        if (requestCode != 0) {
            f.startActivityForResult(intent, requestCode);
        } else {
            f.startActivity(intent);
        }
    }

}
