/*
 * Builds Attachment objects, usually wrapped in a one-element list, from notes, topics, notices,
 * resources, notebooks, groups and JSON text from the server, and maps a note attachment back to a
 * NoteInfo. Each static method reads one source, copies its fields into the matching Att* payload,
 * sets a numeric attachment type and attaches the payload; the note methods leave that last step
 * to AttachmentFactory. The current account from AccountManager fills creator fields when a note
 * or cloud file lacks them. Null or empty input gives null from most methods; regionAttachments
 * answers empty input with an empty list, and both it and courseAttachments return an empty list
 * when parsing fails.
 */
package app.group;

import android.content.Context;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.AttGroup;
import com.elnoren.mobile.attachment.bean.ForwardSetting;
import com.elnoren.mobile.attachment.bean.SubjectSettings;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.model.AttCourse;
import com.elnoren.mobile.attachment.model.AttGroupInfo;
import com.elnoren.mobile.attachment.model.AttNote;
import com.elnoren.mobile.attachment.model.AttNotice;
import com.elnoren.mobile.attachment.model.AttResource;
import com.elnoren.mobile.attachment.model.AttSubject;
import com.elnoren.mobile.attachment.model.AttTopic;
import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import json.JsonParser;
import app.net.http2.StringUtils3;
import app.cloud.upload.FileSizeFormatter;
import app.forward.AttachmentFactory;

/**
 * Converter，将会其它对象类型转化为Attachment
 */
public class AttachmentConverter {

    /**
     * 将笔记对象转换为附件
     */
    public static List<Attachment> attachmentsFromNote(Context context, Note note) {
        // Passes filterPublic as false.
        return attachmentsFromNote(context, note, false);
    }

    /**
     * Parses a subject or chapter share from JSON, reading "cataid" at the top level, display
     * fields under "quoteInfo" and settings under "content". Returns null for empty text and also
     * when any step throws, because the list is only created after all parsing has succeeded; a
     * missing "quoteInfo" or "content" object therefore ends in null.
     */
    public static List<Attachment> subjectAttachments(int attachmentType, String dataStr) {
        if (StringUtils3.isEmpty(dataStr)) {
            return null;
        }

        List<Attachment> attachmentList = null;
        try {
            JSONObject object = new JSONObject(dataStr);
            String cataid = object.optString("cataid");
            JSONObject jsonQuoteInfo = object.optJSONObject("quoteInfo");

            //专题
            AttSubject attSubject = new AttSubject();
            attSubject.setUnifiedCateID(cataid);
            // transferType chooses the layout: 0 fills the subject fields, 1 fills subject and
            // chapter fields, and any other value leaves only ID, category and category name set.
            // optInt gives 0 for a missing key, so a quoteInfo without transferType is treated as
            // a subject.
            attSubject.setCategory(jsonQuoteInfo.optInt("transferType"));//1:单章；0：专题
            attSubject.setCategoryName(jsonQuoteInfo.optString("transferTypeTitle"));

            if (attSubject.getCategory() == 0)//专题
            {
                attSubject.setSubjectLogo(jsonQuoteInfo.optString("transferLogo"));
                attSubject.setSubjectTitle(jsonQuoteInfo.optString("transferTitle"));
                attSubject.setSubjectDescription(jsonQuoteInfo.optString("transferDescription"));
                attSubject.setSubjectLink(jsonQuoteInfo.optString("transferLink"));
            } else if (attSubject.getCategory() == 1) //单章
            {
                attSubject.setSubjectTitle(jsonQuoteInfo.optString("transferTitle"));
                attSubject.setSubjectLink(jsonQuoteInfo.optString("transferLink"));
                // For a chapter the keys shift: transferLogo becomes the chapter logo,
                // transferDescription the chapter title, transferContent its description and
                // transferDescriptionLink its link.
                attSubject.setChapterLogo(jsonQuoteInfo.optString("transferLogo"));
                attSubject.setChapterTitle(jsonQuoteInfo.optString("transferDescription"));
                attSubject.setChapterDescription(jsonQuoteInfo.optString("transferContent"));
                attSubject.setChapterLink(jsonQuoteInfo.optString("transferDescriptionLink"));
                attSubject.setTabBarShowFlag(jsonQuoteInfo.optString("tabBarShowFlag"));
            }

            JSONObject jsonContent = object.optJSONObject("content");
            // The whole "content" object is mapped onto SubjectSettings through JsonParser instead
            // of being read key by key.
            SubjectSettings settingsSubject = JsonParser.getInstance().fromJson(jsonContent.toString(), SubjectSettings.class);
            attSubject.setSettings(settingsSubject);

            attachmentList = new ArrayList<Attachment>();
            Attachment att = new Attachment();
            att.setAttachmentType(attachmentType);
            att.setAtt_subject(attSubject);
            attachmentList.add(att);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return attachmentList;
    }

    /**
     * 将笔记对象转换为附件
     */
    public static List<Attachment> attachmentsFromNote(Context context, Note note, boolean filterPublic) {
        // A NoteInfo goes to the overload that passes false, so filterPublic only reaches the path
        // for other Note types. Those are converted first and stamped with the current account's
        // uid, name and avatar as creator.
        if (note instanceof NoteInfo) {
            return attachmentsFromNoteInfo(context, (NoteInfo) note);
        } else {
            NoteInfo noteInfo = NoteInfo.convertFromNote(note);
            noteInfo.setCreaterId(AccountManager.getInstance().getAccount().getUid());
            noteInfo.setCreaterName(AccountManager.getInstance().getAccount().getName());
            noteInfo.setCreaterPic(AccountManager.getInstance().getAccount().getPic());
            return attachmentsFromNoteInfo(context, noteInfo, filterPublic);
        }
    }

    /**
     * 将笔记对象转换为附件（NoteInfo是Note的一个子类）
     */
    public static List<Attachment> attachmentsFromNoteInfo(Context context, NoteInfo noteInfo) {
        return attachmentsFromNoteInfo(context, noteInfo, false);
    }

    /**
     * Returns null for a null note; otherwise the list is empty when AttachmentFactory gives no
     * attachment and holds one entry when it does.
     */
    public static List<Attachment> attachmentsFromNoteInfo(Context context, NoteInfo noteInfo, boolean filterPublic) {
        if (noteInfo == null) {
            return null;
        }
        List<Attachment> attachments = new ArrayList<Attachment>();
        Attachment attachment = AttachmentFactory.noteInfoAttachment(context, noteInfo);
        if (attachment != null) {
            attachments.add(attachment);
        }
        return attachments;
    }

    public static NoteInfo noteInfoFromAttachment(Attachment att) {
        if (att == null) {
            return null;
        }
        // Only an attachment of type 2 that carries a note payload yields a NoteInfo; every other
        // attachment gives null. The note's create time is stored as the NoteInfo's update time,
        // and the creator's name and avatar are copied but not the creator's ID.
        int attachmentType = att.getAttachmentType();
        NoteInfo noteInfo = null;
        if (attachmentType == 2 && att.getAtt_note() != null) {
            AttNote attNote = att.getAtt_note();
            noteInfo = new NoteInfo();
            noteInfo.setCid(attNote.getCid());
            noteInfo.setCreaterName(attNote.getCreatorName());
            noteInfo.setCid(attNote.getCid());
            noteInfo.setTitle(attNote.getTitle());
            noteInfo.setContent(attNote.getContentTxt());
            noteInfo.setUpdateTime(attNote.getCreateTime());
            noteInfo.setCreaterPic(attNote.getCreatorAvatar());
        }

        return noteInfo;
    }

    /**
     * 将话题转换为附件
     *
     * @param topic
     */
    public static List<Attachment> attachmentsFromTopic(Topic topic) {
        if (topic == null) {
            return null;
        }
        List<Attachment> attachments = null;
        // When the topic already carries attachments, that same list object is returned instead of
        // a newly built topic attachment, so changes the caller makes to it reach the topic.
        if (topic.getAttachment() != null && !topic.getAttachment().isEmpty()) {
            attachments = (List<Attachment>) ((ArrayList<Attachment>) topic.getAttachment());
            return attachments;
        }
        AttTopic attTopic = new AttTopic();
        AttGroup attGroup = new AttGroup();
        // Both the group and the topic body are dereferenced without checks below, so a topic
        // reaching this point must have both.
        Group group = topic.getGroup();
        attGroup.setId(group.getId());
        attGroup.setBbsId(group.getBbsid());
        attGroup.setName(group.getName());
        List<String> avatars = new ArrayList<String>();
        // Avatar choice: the logo URL alone when it is non-empty, otherwise the whole photo list;
        // when neither exists setAvatars is never called. Example: no logo and photos [a, b] give
        // avatars [a, b], while a logo plus photos give only the logo.
        if (group.getLogo_img() != null) {
            String logo = group.getLogo_img().getImgUrl();
            if (!StringUtils3.isEmpty(logo)) {
                avatars.add(logo);
            }
        }
        if (avatars.isEmpty()) {
            List<String> photolist = group.getPhotoList();
            if (photolist != null && !photolist.isEmpty()) {
                avatars.addAll(photolist);
            }
        }
        if (!avatars.isEmpty()) {
            attGroup.setAvatars(avatars);
        }

        attGroup.setCreatorId(group.getCreaterId());
        attGroup.setCreatorName(group.getCreateRealName());
        attGroup.setCreateTime(group.getCreateTime());


        attTopic.setAtt_group(attGroup);
        // Concatenating with "" turns the creator ID into a string whatever its type, e.g. 42
        // becomes "42".
        attTopic.setCreatorId("" + topic.getTopicBody().getCreaterId());
        attTopic.setCreatorName(topic.getTopicBody().getCreaterName());
        // Avatar and organization are set only when non-empty, otherwise the payload keeps its
        // defaults.
        if (!StringUtils3.isEmpty(topic.getTopicBody().getPhoto())) {
            attTopic.setCreatorAvatar(topic.getTopicBody().getPhoto());
        }
        if (!StringUtils3.isEmpty(topic.getTopicBody().getCreaterFacility())) {
            attTopic.setCreatorOrganization(topic.getTopicBody().getCreaterFacility());
        }
        attTopic.setCreateTime(topic.getTopicBody().getCreate_time());
        attTopic.setId(topic.getTopicBody().getId());
        // The topic's own getTitle and getContent decide whether anything is copied, but the
        // copied values come from the topic body.
        if (!StringUtils3.isBlank(topic.getTitle())) {
            attTopic.setTitle(topic.getTopicBody().getTitle());
        }

        if (!StringUtils3.isBlank(topic.getContent())) {
            attTopic.setContent(topic.getTopicBody().getText_content());
        }

        // Image URLs keep their order; setImages is skipped when there are none.
        List<String> images = new ArrayList<String>();
        List<TopicImage> topicImages = topic.getTopicBody().getImg_data();
        if (topicImages != null && !topicImages.isEmpty()) {
            for (TopicImage image : topicImages) {
                images.add(image.getImgUrl());
            }

        }

        if (!images.isEmpty()) {
            attTopic.setImages(images);
        }

        attachments = new ArrayList<Attachment>();
        Attachment attachment = new Attachment();
        // Type 1 marks a topic attachment.
        attachment.setAttachmentType(1);
        attachment.setAtt_topic(attTopic);
        attachments.add(attachment);

        return attachments;
    }

    /**
     * 解析服务器端返回的数据
     *
     * @param source data
     * @return attachments
     */
    public static List<Attachment> regionAttachments(int type, String source) {
        // Never returns null: empty input, invalid JSON, a missing "content" object or a null
        // parse result all give an empty list; otherwise the list holds one attachment of the
        // given type carrying the parsed Region.
        List<Attachment> attachmentList = new ArrayList<Attachment>();
        if (StringUtils3.isEmpty(source)) {
            return attachmentList;
        }
        try {
            JSONObject sourceObj = new JSONObject(source);

            JSONObject jsonContent = sourceObj.optJSONObject("content");
            if (jsonContent != null) {
                Region attTopicQrcode = JsonParser.getInstance().fromJson(jsonContent.toString(), Region.class);
                if (attTopicQrcode != null) {
                    Attachment att = new Attachment();
                    att.setAttachmentType(type);
                    att.setAtt_region(attTopicQrcode);
                    attachmentList.add(att);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return attachmentList;
    }

    /**
     * 信息类型
     *
     * @param noticeInfo 信息
     * @return attachments
     */
    public static List<Attachment> attachmentsFromNotice(Context context, NoticeInfo noticeInfo) {
        if (noticeInfo == null) {
            return null;
        }

        Attachment attachment = new Attachment();
        // Type 8 marks a notice.
        attachment.setAttachmentType(8);

        AttNotice attNotice = new AttNotice();
        attNotice.setTitle(noticeInfo.getTitle());
        String noticeContent = noticeInfo.getContent();
        // Content longer than 35 characters is cut to its first 33; content of 35 or fewer is kept
        // whole. For example 40 characters become 33, while exactly 35 stay 35. The isBlank test
        // runs first, so a null content never reaches length().
        if (!StringUtils3.isBlank(noticeContent) && noticeContent.length() > 35) {
            noticeContent = noticeContent.substring(0, 33);
        }
        attNotice.setContent(noticeContent);

        attNotice.setTag(noticeInfo.getTag());

        // Only the first image is kept, serialized to a JSON string, so the notice's image list
        // has at most one element.
        List<TopicImage> noticeImages = noticeInfo.getImgs();
        if (noticeImages != null && !noticeImages.isEmpty()) {
            List<String> list = new ArrayList<>();
            list.add(JsonParser.getInstance().toJson(noticeImages.get(0)));
            attNotice.setImgs(list);
        }

        attNotice.setSourceType(noticeInfo.getSourceType());
        attNotice.setShareUrl(noticeInfo.getShareUrl());
        attNotice.setLogo(noticeInfo.getLogo());
        attNotice.setCreaterName(noticeInfo.getCreaterName());

        attNotice.setId(noticeInfo.getId());
        attachment.setAtt_notice(attNotice);

        List<Attachment> attachments = new ArrayList<Attachment>();
        attachments.add(attachment);

        return attachments;
    }

    /**
     * 资源转换为附件
     *
     * @param resource resource
     * @return attachments
     */
    public static List<Attachment> attachmentsFromResource(Context context, Resource resource) {
        // The resource's cataid picks the payload: two app IDs give a subject payload, one ID
        // gives a resource payload and one gives a cloud-file payload.
        if (resource == null) {
            return null;
        }
        // One pixel size from the resource_image_size_width dimension replaces both {WIDTH} and
        // {HEIGHT} in the logo URL, so the logo is requested square; 120 px gives width 120 and
        // height 120.
        int imageWidth = context.getResources().getDimensionPixelSize(R.dimen.resource_image_size_width);

        String cataid = resource.getCataid();

        ArrayList<Attachment> attachments = new ArrayList<Attachment>();
        Attachment attachment = new Attachment();


        //APP类型
        if ("100000001".equals(cataid)
                || "100000006".equals(cataid)) {
            // A null converted result ends the method with null rather than a list.
            AppInfo resourceInfo = (AppInfo) ResourceClassBridge.toResourceInfo(resource);
            if (resourceInfo == null) {
                return null;
            }
            AttSubject attSubject = new AttSubject();
            attSubject.setSubjectLogo(resourceInfo.getLogoUrl().replace("{WIDTH}", "" + imageWidth).
                    replace("{HEIGHT}", "" + imageWidth));
            attSubject.setUnifiedCateID(cataid);
            attSubject.setAid(resourceInfo.getAid());
            attSubject.setSubjectTitle(resourceInfo.getName());
            attSubject.setSubjectDescription(resourceInfo.getAuthor());
            attSubject.setSubjectLink(resourceInfo.getUrl());
            SubjectSettings settingsSubject = new SubjectSettings();
            settingsSubject.setUseClientTool(resourceInfo.getUseClientTool());
            settingsSubject.setAid(resourceInfo.getAid());
            attSubject.setSettings(settingsSubject);
            // Both app IDs share the subject payload and differ only in type: 3 for "100000001"
            // and 6 for "100000006".
            if ("100000001".equals(cataid)) {
                attachment.setAttachmentType(3);
            } else if ("100000006".equals(cataid)) {
                attachment.setAttachmentType(6);
            }
            attachment.setAtt_subject(attSubject);
        }
        // 资源
        else if ("100000017".equals(cataid)) {
            AttResource attResource = new AttResource();
            attResource.setContent(resource.getContent());
            attResource.setCreatorId(resource.getOwner());
            attachment.setAtt_resource(attResource);
            // Type 11 marks a plain resource carrying its content and owner.
            attachment.setAttachmentType(11);
        }
        else if ("100000019".equals(cataid)) { //云盘
            Object content = ResourceClassBridge.toResourceInfo(resource);
            AttDalneTiaFile attDalneTiaFile;
            // When the converted content is not a YunPan, nothing is set on the attachment.
            if (content instanceof YunPan) {
                YunPan yunPan = (YunPan) content;
                attDalneTiaFile = new AttDalneTiaFile();
                attDalneTiaFile.setDownPath(yunPan.getDownPath());
                attDalneTiaFile.setIsfile(yunPan.isfile());
                attDalneTiaFile.setModtime(yunPan.getModtime());
                double size = 0.0d;
                // A size string that doesn't parse as a number leaves 0.0, so the formatted size
                // shows zero while setSize still stores the raw string.
                try {
                    size = Double.parseDouble(yunPan.getSize());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                attDalneTiaFile.setFileSize(FileSizeFormatter.format(size));
                attDalneTiaFile.setSize(yunPan.getSize());
                attDalneTiaFile.setSuffix(yunPan.getSuffix());
                attDalneTiaFile.setName(yunPan.getName());

                attDalneTiaFile.setFileId(yunPan.getId());
                attDalneTiaFile.setResid(yunPan.getResid());
                attDalneTiaFile.setCrc(yunPan.getCrc());
                // Author and uid each fall back to the current account on their own when the file
                // has none.
                if (StringUtils3.isEmpty(yunPan.getAuthor())) {
                    attDalneTiaFile.setAuthor(AccountManager.getInstance().getAccount().getName());
                } else {
                    attDalneTiaFile.setAuthor(yunPan.getAuthor());
                }

                if (StringUtils3.isEmpty(yunPan.getAuthorUID())) {
                    attDalneTiaFile.setUid(AccountManager.getInstance().getAccount().getUid());
                } else {
                    attDalneTiaFile.setUid(yunPan.getAuthorUID());
                }

                attDalneTiaFile.setParentPath(yunPan.getParentPath());
                attDalneTiaFile.setPuid(yunPan.getPuid());
                attDalneTiaFile.setCrc(yunPan.getCrc());
                attachment.setAtt_dalnetia(attDalneTiaFile);
                attachment.setAttachmentType(18);
            }
        }

        // The attachment is added whichever branch ran, so an unmatched cataid, or cloud content
        // that isn't a YunPan, still yields a one-element list whose attachment this method left
        // unset.
        attachments.add(attachment);
        return attachments;
    }


    /**
     * 读书笔记转换为附件
     *
     * @param context  context
     * @param notebook notebook
     * @return attachments
     */
    public static List<Attachment> attachmentsFromNoteBook(Context context, NoteBook notebook) {
        if (notebook == null) {
            return null;
        }

        List<Attachment> attachments = new ArrayList<Attachment>();
        Attachment attachment = new Attachment();
        // Type 10 marks a notebook; the payload is taken ready-made from the notebook.
        attachment.setAttachmentType(10);

        attachment.setAtt_notebook(notebook.getAttNoteBook());
        attachments.add(attachment);

        return attachments;
    }


    /**
     * Same mapping as attachmentsFromNoteBook, but returns the bare attachment instead of a list.
     */
    public static Attachment attachmentFromNoteBook(NoteBook notebook) {
        if (notebook == null) {
            return null;
        }

        Attachment attachment = new Attachment();
        attachment.setAttachmentType(10);

        attachment.setAtt_notebook(notebook.getAttNoteBook());
        return attachment;
    }


    /**
     * 课程 转换为附件
     *
     * @param dataStr 课程数据
     * @return attachments
     */
    public static List<Attachment> courseAttachments(String dataStr) {
        // Returns null for empty text; malformed JSON is caught as JSONException and yields an
        // empty list rather than null.
        if (StringUtils3.isEmpty(dataStr)) {
            return null;
        }

        List<Attachment> attachmentList = new ArrayList<Attachment>();

        try {
            JSONObject object = new JSONObject(dataStr);
            AttCourse attCourse = new AttCourse();
            JSONObject jsonObject;


            // The "content" object is mapped whole onto ForwardSetting and also supplies
            // chapterid; the variable is then reused for "quoteInfo", which supplies the display
            // fields.
            jsonObject = object.optJSONObject("content");
            ForwardSetting forwardSetting = JsonParser.getInstance().fromJson(jsonObject.toString(), ForwardSetting.class);
            attCourse.setforwardCourse(forwardSetting);
            attCourse.setKnowledgeId(jsonObject.optString("chapterid"));

            jsonObject = object.optJSONObject("quoteInfo");
            attCourse.setKnowledgeLabel(jsonObject.optString("transferDescription"));
            attCourse.setKnowledgeLogo(jsonObject.optString("transferLogo"));
            attCourse.setKnowledgeUrl(jsonObject.optString("transferDescriptionLink"));
            attCourse.setKnowledgeContent(jsonObject.optString("transferContent"));
            attCourse.setCourseName(jsonObject.optString("transferTitle"));


            Attachment att = new Attachment();
            // Type 17 marks a course.
            att.setAttachmentType(17);
            att.setAtt_course(attCourse);
            attachmentList.add(att);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return attachmentList;
    }


    public static List<Attachment> attachmentsFromGroup(Group group) {
        if (group == null) {
            return null;
        }

        List<Attachment> attachments = new ArrayList<Attachment>();

        AttGroupInfo attGroupInfo = new AttGroupInfo();
        attGroupInfo.setGroupId(group.getId());
        attGroupInfo.setGroupName(group.getName());
        attGroupInfo.setBbsId(group.getBbsid());
        // The share URL is cleared explicitly.
        attGroupInfo.setShareUrl(null);
        // Only a null photo list falls back to a one-element list holding the logo image's
        // small-image URL, and that logo image must then be non-null; an empty photo list is used
        // as it is.
        if (group.getPhotoList() == null) {
            List<String> list = new ArrayList<>();
            list.add(group.getLogo_img().getLitimg());
            attGroupInfo.setGroupLogo(list);
        } else {
            attGroupInfo.setGroupLogo(group.getPhotoList());
        }

        attGroupInfo.setCreateTime(group.getCreateTime());
        attGroupInfo.setCreatorId(group.getCreaterId());
        attGroupInfo.setCreatorLogo(group.getLogo());
        attGroupInfo.setCreatorName(group.getCreateRealName());
        attGroupInfo.setInviteCode(group.getInviteCode());
        attGroupInfo.setCtype(group.getCtype());

        Attachment attachment = new Attachment();
        // Type 7 marks a group card.
        attachment.setAttachmentType(7);
        attachment.setAtt_group(attGroupInfo);

        attachments.add(attachment);

        return attachments;

    }


}
