/*
 * Decides whether a forward request may go ahead and returns one boolean. In forward mode 2 only
 * the first picture in the source data counts: it must have needForward equal to 1 and a non-blank
 * local path. In any other mode the first attachment's type code picks one private helper. Each
 * helper returns true only when the matching payload is present and holds a non-blank link or id,
 * or, for chat groups, simply exists. Two helpers also read the global video-forward switch in
 * AppConfig. Unknown type codes return false, and the checker keeps no state, so calls need no
 * ordering.
 */
package app.forward;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttClassQRCodeInfo;
import com.elnoren.mobile.attachment.model.AttCourse;
import com.elnoren.mobile.attachment.model.AttNote;
import com.elnoren.mobile.attachment.model.AttNotice;
import com.elnoren.mobile.attachment.model.AttSubject;
import com.elnoren.mobile.attachment.model.AttTopic;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.attachment.model.MicroCourse;
import com.elnoren.mobile.forward.ForwardParams;
import com.elnoren.mobile.forward.ForwardPictureInfo;

import app.cloud.upload.DalneTiaUtils;
import app.core.AppConfig;
import app.net.http2.StringUtils3;

// 判断是否可以转发
public class ForwardAttachmentChecker {

    /**
     * Public, non-final shared instance; the checker has no fields, so any instance gives the same
     * answers.
     */
    public static ForwardAttachmentChecker INSTANCE = new ForwardAttachmentChecker();

    public static ForwardAttachmentChecker getInstance() {
        return INSTANCE;
    }

    /**
     * Null params, an empty attachment list or an unrecognised type code all return false rather
     * than throwing.
     */
    public boolean canForward(ForwardParams params) {
        if (params == null) return false;

        // Mode 2 returns from this block in every case, so the attachment list is never read for
        // it, even when it is filled.
        if (params.getForwardMode() == 2) {
            if (params.getSourceData() != null && params.getSourceData().getPictureInfoList() != null && !params.getSourceData().getPictureInfoList().isEmpty()) {
                // Only index 0 is checked; later pictures in the list have no effect on the
                // answer.
                ForwardPictureInfo pictureInfo = params.getSourceData().getPictureInfoList().get(0);
                if (pictureInfo != null && pictureInfo.getNeedForward() == 1) {
                    if (!StringUtils3.isBlank(pictureInfo.getLocalPath())) { // 只允许转发本地图片
                        return true;
                    }
                }
            }
            return false;
        }

        //检验默认参数
        if (params.getAttachmentList() == null || params.getAttachmentList().isEmpty())
            return false;
        // As in the picture branch, only the first attachment decides; later attachments of any
        // type are ignored.
        Attachment attachment = params.getAttachmentList().get(0);

        //检验各种类型的参数
        int type = attachment.getAttachmentType();
        if (type == 1) {
            // Topic, note and notice attachments each read the share URL from their own payload,
            // and a missing payload gives false.
            return hasTopicShareUrl(attachment);
        } else if (type == 2) {
            return hasNoteShareUrl(attachment);
        } else if (type == 3
                || type == 4
                || type == 5
                || type == 6) {
            // Types 3 to 6 share one helper, but they also need the subject's settings object,
            // which the helper itself does not check.
            if (attachment.getAtt_subject() != null && attachment.getAtt_subject().getSettings() != null) {
                return hasSubjectLink(attachment);
            }
            return false;
        } else if (type == 15) {
            return hasChatCourseUrl(attachment);
        } else if (type == 18) {
            return hasDalnetiaUrl(attachment);
        } else if (type == 29) {
            return  hasVideoObjectId(attachment);
        } else if (type == 23) {
            return hasChatGroup(attachment);
        } else if (type == 7) {
            // Group and web attachments null-check their payload before the URL is read.
            return hasGroupShareUrl(attachment);
        } else if (type == 25) {
            return hasWebUrl(attachment);
        } else if (type == 17) {
            return hasCourseKnowledgeUrl(attachment);
        } else if (type == 41) {
            return hasMicroCourseUrl(attachment);
        } else if (type == 44) {
            return hasQrCodeUrl(attachment);
        } else if (type == 8) {
            return hasNoticeShareUrl(attachment);
        }
        return false;
    }

    private boolean hasDalnetiaUrl(Attachment attachment) {
        if (attachment != null && attachment.getAtt_dalnetia() != null) {
            if (DalneTiaUtils.isVideoAttachment(attachment.getAtt_dalnetia()) && AppConfig.VIDEO_FORWARD_DISABLED) {
                return false;
            }
            return !DalneTiaUtils.isImageAttachment(attachment.getAtt_dalnetia());
        }
        return false;
    }

    private boolean hasMicroCourseUrl(Attachment attachment) {
        MicroCourse microCourse = attachment.getAtt_micro_course();
        if (microCourse == null) {
            return false;
        }
        return !StringUtils3.isBlank(microCourse.getUrl());
    }

    private boolean hasChatCourseUrl(Attachment attachment) {
        if (attachment != null && attachment.getAtt_chat_course() != null) {
            // Only chat courses whose own type is 4 can pass, using the URL built by
            // AttachmentFactory.liveShareUrl; every other sub-type returns false.
            if (attachment.getAtt_chat_course().getType() == 4) {
                return !StringUtils3.isBlank(AttachmentFactory.liveShareUrl(attachment));
            }
        }
        return false;
    }

    private boolean hasCourseKnowledgeUrl(Attachment attachment) {
        AttCourse course = attachment.getAtt_course();
        if (course == null) {
            return false;
        }
        return !StringUtils3.isBlank(course.getKnowledgeUrl());
    }

    private boolean hasShareUrl(Attachment attachment) {
        return !StringUtils3.isBlank(AttachmentFactory.shareUrlOf(attachment));
    }

    private boolean hasNoteShareUrl(Attachment attachment) {
        AttNote note = attachment.getAtt_note();
        if (note == null) {
            return false;
        }
        return !StringUtils3.isBlank(note.getShareUrl());
    }

    /**
     * Chooses the link by category: 0 uses the subject link, 1 uses the chapter link, and any
     * other category leaves shareUrl null, so the result is false.
     */
    private boolean hasSubjectLink(Attachment attachment) {
        AttSubject subject = attachment.getAtt_subject();
        if (subject == null) {
            return false;
        }
        String shareUrl = null;
        if (attachment.getAttachmentType() == 6) {
            if (subject.getCategory() == 0) {
                shareUrl = subject.getSubjectLink();
            } else if (subject.getCategory() == 1) {
                shareUrl = subject.getChapterLink();
            }
        } else {
            if (subject.getCategory() == 0) {
                shareUrl = subject.getSubjectLink();
            } else if (subject.getCategory() == 1) {
                shareUrl = subject.getChapterLink();
            }
        }
        return !StringUtils3.isBlank(shareUrl);
    }

    private boolean hasTopicShareUrl(Attachment attachment) {
        AttTopic topic = attachment.getAtt_topic();
        if (topic == null) {
            return false;
        }
        return !StringUtils3.isBlank(topic.getShareUrl());
    }

    /**
     * The video-forward switch is tested after the null check, so while it is on every video
     * attachment is refused; otherwise objectId2 must be non-blank.
     */
    private boolean hasVideoObjectId(Attachment attachment) {
        if (attachment == null || attachment.getAtt_video() == null) {
            return false;
        }
        if (AppConfig.VIDEO_FORWARD_DISABLED){
            return false;
        }
        AttVideo video = attachment.getAtt_video();
        if (video == null) {
            return false;
        }
        return !StringUtils3.isBlank(video.getObjectId2());
    }

    /**
     * Chat-group attachments need no link; the chat-group payload only has to exist.
     */
    private boolean hasChatGroup(Attachment attachment) {
        return attachment != null && attachment.getAtt_chat_group() != null;
    }

    private boolean hasGroupShareUrl(Attachment attachment) {
        if (attachment == null || attachment.getAtt_group() == null) {
            return false;
        }
        return !StringUtils3.isBlank(attachment.getAtt_group().getShareUrl());
    }

    private boolean hasWebUrl(Attachment attachment) {
        if (attachment == null || attachment.getAtt_web() == null) {
            return false;
        }
        return !StringUtils3.isBlank(attachment.getAtt_web().getUrl());
    }

    private boolean hasNoticeShareUrl(Attachment attachment) {
        AttNotice attNotice = attachment.getAtt_notice();
        if (attNotice == null) {
            return false;
        }
        return !StringUtils3.isBlank(attNotice.getShareUrl());
    }

    /**
     * A QR code attachment passes when its info holds a non-blank url.
     */
    private boolean hasQrCodeUrl(Attachment attachment) {
        AttClassQRCodeInfo att_class_qrcode_info = attachment.getAtt_class_qrcode_info();
        if (att_class_qrcode_info != null) {
            String url = att_class_qrcode_info.getUrl();
            return !StringUtils3.isBlank(url);
        }
        return false;
    }

}
