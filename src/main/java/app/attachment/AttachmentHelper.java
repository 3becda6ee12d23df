/*
 * Derives attachment-related view and message models: it copies a user profile into a forward-info
 * object, rebuilds an audio file attachment as a voice attachment, and picks an image source,
 * either a URL or a drawable resource, for an attachment. The three static methods share no state
 * and can be called in any order. getImageSrc tests the attachment's parts in a fixed order, so
 * when several parts are set, the first one checked decides the image.
 */
package app.attachment;

import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.attachment.model.UserForwordInfo;
import com.elnoren.mobile.group.ImageSrc;
import com.elnoren.mobile.group.UserProfile;
import com.fanzhou.R;

import app.cloud.upload.DalneTiaUtils;
import app.net.http2.StringUtils3;
import app.util2.CommonUtils2;

import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentHelper {

    /**
     * Eagerly built single instance; it has no fields, and every method shown is static.
     */
    private static final AttachmentHelper INSTANCE = new AttachmentHelper();

    public static AttachmentHelper getInstance() {
        return INSTANCE;
    }
    
    /**
     * Copies the profile's fields one by one into a new object; a null profile throws
     * NullPointerException at the first getter.
     */
    public static UserForwordInfo toForwardInfo(UserProfile profile) {
        UserForwordInfo forwardInfo = new UserForwordInfo();
        forwardInfo.setUid(profile.getUid());
        forwardInfo.setDept(profile.getDept());
        forwardInfo.setEmail(profile.getEmail());
        forwardInfo.setExpireTime(profile.getExpireTime());
        forwardInfo.setFid(profile.getFid());
        forwardInfo.setHiddenDept(profile.getHiddenDept());
        forwardInfo.setHiddenEmail(profile.getHiddenEmail());
        forwardInfo.setHiddenName(profile.getHiddenName());
        forwardInfo.setHiddenPhone(profile.getHiddenPhone());
        forwardInfo.setHiddenSchoolName(profile.getHiddenSchoolName());
        forwardInfo.setInviteCode(profile.getInviteCode());
        forwardInfo.setIsShield(profile.getIsShield());
        forwardInfo.setMyFriendCount(profile.getMyFriendCount());
        forwardInfo.setMyReplyCount(profile.getMyReplyCount());
        forwardInfo.setMySpecialCount(profile.getMySpecialCount());
        forwardInfo.setMySpecialsSubCount(profile.getMySpecialsSubCount());
        forwardInfo.setMyStarCount(profile.getMyStarCount());
        forwardInfo.setName(profile.getName());
        forwardInfo.setNick(profile.getNick());
        forwardInfo.setOpenedNoteCount(profile.getOpenedNoteCount());
        forwardInfo.setPhone(profile.getPhone());
        forwardInfo.setPic(profile.getPic());
        forwardInfo.setPuid(profile.getPuid());
        forwardInfo.setReplyCount(profile.getReplyCount());
        forwardInfo.setRights(profile.getRights());
        forwardInfo.setSchoolname(profile.getSchoolname());
        forwardInfo.setSex(profile.getSex());
        forwardInfo.setUid(profile.getUid());
        forwardInfo.setTopicCount(profile.getTopicCount());
        forwardInfo.setShowQrcode(profile.getShowQrcode());
        return forwardInfo;
    }
    
    /**
     * Returns null for attachments that are not audio; if any step throws, such as a non-numeric
     * size, null is returned as well.
     */
    public static Attachment toVoiceAttachment(Attachment attachment) {
        // Non-audio input stops here before any object is built.
        if (!DalneTiaUtils.isAudioAttachment(attachment)) {
            return null;
        }
        Attachment attachment2 = null;
        try {
            // A null file part makes the first getter below throw, and the catch then returns
            // null.
            AttDalneTiaFile file = attachment.getAtt_dalnetia();
            attachment2 = new Attachment();
            // Gives the copy type code 26 before its voice part is attached.
            attachment2.setAttachmentType(26);
            
            AttVoice voice = new AttVoice();
            voice.setCreateTime(System.currentTimeMillis());
            // The size arrives as a string; Long.parseLong also throws on a null size, so that
            // case returns null too.
            voice.setFileLength(Long.parseLong(file.getSize()));
            voice.setObjectId2(file.getObjectId());
            // Falls back to the file id when the object id is blank, e.g. object id "" and file id
            // "f1" give objectId2 "f1".
            if (CommonUtils2.isBlank(file.getObjectId())) {
                voice.setObjectId2(file.getFileId());
            }
            // The CRC goes into objectId, so objectId and objectId2 hold different values.
            voice.setObjectId(file.getCrc());
            voice.setFileTitle(file.getName());
            voice.setVoiceLength(file.getDuration());
            voice.setTitleEdited(1);
            attachment2.setAtt_voice(voice);
            // Only the cid is carried over from the original; every other field comes from the
            // file part or fixed values.
            attachment2.setCid(attachment.getCid());
        } catch (Exception e) {
            e.printStackTrace();
            // Reset so a half-filled attachment is never returned after a failure.
            attachment2 = null;
        }
        return attachment2;
    }
    
    /**
     * Leaves the returned ImageSrc empty in some branches: a subject whose category is neither 0
     * nor 1, a resource whose type is not 11, or a share type that matches none of the branches.
     * The context is used only for the file icon lookup.
     */
    public static ImageSrc getImageSrc(Context context, Attachment attachment) {
        ImageSrc src = new ImageSrc();
        if (attachment.getAtt_notice() != null) {
            src.setUrl(attachment.getAtt_notice().getLogo());
        } else if (attachment.getAtt_topic() != null) {
            src.setResouceId(R.drawable.ic_resource_topic_40dp);
        } else if (attachment.getAtt_subject() != null) {
            // Category 0 uses the subject logo, 1 uses the chapter logo, and any other value sets
            // nothing.
            if (attachment.getAtt_subject().getCategory() == 0) { //专题
                src.setUrl(attachment.getAtt_subject().getSubjectLogo());
            } else if (attachment.getAtt_subject().getCategory() == 1) { //章节
                src.setUrl(attachment.getAtt_subject().getChapterLogo());
            }
        } else if (attachment.getAtt_note() != null) {
            src.setResouceId(R.drawable.ic_resource_note_40dp);
        } else if (attachment.getAtt_chat_course() != null) {
            src.setUrl(attachment.getAtt_chat_course().getLogo());
        } else if (attachment.getAtt_notebook() != null) {
            // Open state 0 gets the private folder icon; every other value gets the shared folder
            // icon.
            if (attachment.getAtt_notebook().getOpenedState() == 0) { //个人笔记本
                src.setResouceId(R.drawable.ic_folder_private);
            } else { //共享笔记本
                src.setResouceId(R.drawable.ic_cloud_share_folder);
            }
        } else if (attachment.getAtt_course() != null) {
            src.setUrl(attachment.getAtt_course().getKnowledgeLogo());
        } else if (attachment.getAtt_class_qrcode_info() != null) {
            src.setUrl(attachment.getAtt_class_qrcode_info().getCourseLogo());
        } else if (attachment.getAtt_micro_course() != null) {
            src.setUrl(attachment.getAtt_micro_course().getCover());
        } else if (attachment.getAtt_dalnetia() != null) {
            String thumbnail = attachment.getAtt_dalnetia().getThumbnail();
            // Only image files have their thumbnail URL rewritten with the sizes 100, 100 and 50;
            // other files keep the thumbnail exactly as stored.
            if (DalneTiaUtils.isImageAttachment(attachment.getAtt_dalnetia())) {
                if (StringUtils3.isEmpty(thumbnail)) {
                    // An empty image thumbnail becomes "", which sends it to the icon branch
                    // below.
                    thumbnail = "";
                } else {
                    thumbnail = DalneTiaUtils.replaceOriginWithSize(thumbnail, 100, 100, 50);
                }
            }
            if (!StringUtils3.isBlank(thumbnail)) {
                src.setUrl(thumbnail);
            } else {
                // With no usable thumbnail, the icon is chosen from the file part.
                src.setResouceId(DalneTiaUtils.getAttachmentIconRes(context, attachment.getAtt_dalnetia()));
            }
        } else if (attachment.getAtt_cloudFolder() != null) {
            src.setResouceId(R.drawable.ic_folder_private);
        } else if (attachment.getAtt_resource() != null) {
            // Resource parts of any other type fall through with nothing set.
            if (attachment.getAttachmentType() == 11) {
                try {
                    JSONObject json = new JSONObject(attachment.getAtt_resource().getContent());
                    // A missing shareType counts as 2; values other than 0, 2 and 3, e.g. 1, set
                    // nothing.
                    int shareType = json.optInt("shareType", 2);
                    if (shareType == 0) {
                        src.setResouceId(R.drawable.ic_folder_private);
                    } else if (shareType == 2) {
                        src.setResouceId(R.drawable.ic_folder_private_36dp);
                    } else if (shareType == 3) {
                        src.setResouceId(R.drawable.ic_folder_private);
                    }
                } catch (JSONException e) {
                    // Content that is not valid JSON is logged and leaves the source empty.
                    e.printStackTrace();
                }
            }
        } else if (attachment.getAttachmentType() == 37) {
            src.setResouceId(R.drawable.ic_folder_private);
        } else if (attachment.getAtt_shareTeacherScreen() != null) { //分享屏幕
            src.setUrl(attachment.getAtt_shareTeacherScreen().getLogo());
        } else {
            // Used when no part and no type matched.
            src.setResouceId(R.drawable.ic_resource_default);
        }
        return src;
    }
}
