/*
 * Picks the view class that displays an Attachment, chiefly from its numeric attachmentType. A few
 * types look further. Type 18 asks the attachment manager whether the attachment is local, types
 * 30 and 15 inspect their parsed mission or chat-course section, and type 19 depends on an
 * app-wide configuration flag. Each branch creates a fresh view from the given Context. Any type
 * not listed, including the 0 the parser assigns when attachmentType is missing, gets the
 * unsupported-type view.
 */
package app.attachment;

import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttMission;
import com.elnoren.mobile.attachment.view.AttachmentMeetingNote;
import com.elnoren.mobile.attachment.view.AttachmentView;
import com.elnoren.mobile.attachment.view.AttachmentViewAppDownload;
import com.elnoren.mobile.attachment.view.AttachmentViewBook;
import com.elnoren.mobile.attachment.view.AttachmentViewBuildSubjectFolder;
import com.elnoren.mobile.attachment.view.AttachmentViewChatCourse;
import com.elnoren.mobile.attachment.view.AttachmentViewChatGroup;
import com.elnoren.mobile.attachment.view.AttachmentViewChatMessage;
import com.elnoren.mobile.attachment.view.AttachmentViewClassQrcode;
import com.elnoren.mobile.attachment.view.AttachmentViewCloudFile;
import com.elnoren.mobile.attachment.view.AttachmentViewCloudFolder;
import com.elnoren.mobile.attachment.view.AttachmentViewCourse;
import com.elnoren.mobile.attachment.view.AttachmentViewCourseClone;
import com.elnoren.mobile.attachment.view.AttachmentViewCourseInfo;
import com.elnoren.mobile.attachment.view.AttachmentViewDataFolder;
import com.elnoren.mobile.attachment.view.AttachmentViewExam;
import com.elnoren.mobile.attachment.view.AttachmentViewGroup;
import com.elnoren.mobile.attachment.view.AttachmentViewLive;
import com.elnoren.mobile.attachment.view.AttachmentViewMapLocation;
import com.elnoren.mobile.attachment.view.AttachmentViewMeeting;
import com.elnoren.mobile.attachment.view.AttachmentViewMission;
import com.elnoren.mobile.attachment.view.AttachmentViewNote;
import com.elnoren.mobile.attachment.view.AttachmentViewNoteBook;
import com.elnoren.mobile.attachment.view.AttachmentViewNotice;
import com.elnoren.mobile.attachment.view.AttachmentViewNoticeFolder;
import com.elnoren.mobile.attachment.view.AttachmentViewRedPacket;
import com.elnoren.mobile.attachment.view.AttachmentViewRemind;
import com.elnoren.mobile.attachment.view.AttachmentViewSchedule;
import com.elnoren.mobile.attachment.view.AttachmentViewShareTeacherScreen;
import com.elnoren.mobile.attachment.view.AttachmentViewStudyRoom;
import com.elnoren.mobile.attachment.view.AttachmentViewSubject;
import com.elnoren.mobile.attachment.view.AttachmentViewTopic;
import com.elnoren.mobile.attachment.view.AttachmentViewTopicFolder;
import com.elnoren.mobile.attachment.view.AttachmentViewUnsupportedRedPacket;
import com.elnoren.mobile.attachment.view.AttachmentViewUnsupportedType;
import com.elnoren.mobile.attachment.view.AttachmentViewUserInfo;
import com.elnoren.mobile.attachment.view.AttachmentViewWeb;
import com.elnoren.mobile.attachment.view.AttachmentViewWifiCard;
import com.elnoren.mobile.attachment.view.ViewAttachmentMicroCourse;
import com.elnoren.mobile.attachment.view.ViewAttachmentNewLinker;
import com.elnoren.mobile.attachment.view.ViewAttachmentNewVideo;
import com.elnoren.mobile.attachment.view.ViewAttachmentNewVoice;
import com.elnoren.mobile.attachment.view.ViewAttachmentNoteVideo;

import app.core.AppConfig;

public class AttachmentViewFactory {
   /**
    * Only the Context is passed to the view constructors; the attachment is read here just to
    * choose the class. A null attachment fails at the first call with a NullPointerException.
    */
   public static AttachmentView createView(Context context, Attachment attachment) {
      // This is the value AttachmentParser copied from the attachmentType key, and it drives
      // nearly every choice below.
      int attachmentType = attachment.getAttachmentType();
      AttachmentView attachmentView = null;
      // Types 3, 4, 5 and 6 are set aside first and all reach the subject view in the final else;
      // every other type enters this chain.
      if(attachmentType != 3 && attachmentType != 4 && attachmentType != 5 && attachmentType != 6) {
         if (attachmentType == 18) {
            // The manager's local check chooses between the voice view that type 26 also uses and
            // the cloud-file view.
            if(AttachmentServices.getManager().isAttachmentLocal(attachment)) {
               attachmentView = new ViewAttachmentNewVoice(context);
            } else {
               attachmentView = new AttachmentViewCloudFile(context);
            }
         } else if(attachmentType == 7) {
            attachmentView = new AttachmentViewGroup(context);
         } else if(attachmentType == 22) {
            attachmentView = new AttachmentViewStudyRoom(context);
         } else if(attachmentType == 17) {
            attachmentView = new AttachmentViewCourse(context);
         } else if(attachmentType == 21) {
            attachmentView = new AttachmentViewCourseInfo(context);
         } else if(attachmentType == 24) {
            attachmentView = new AttachmentViewAppDownload(context);
         } else if(attachmentType == 20) {
            attachmentView = new AttachmentViewUserInfo(context);
         } else if(attachmentType == 1) {
            attachmentView = new AttachmentViewTopic(context);
         } else if(attachmentType == 2) {
            attachmentView = new AttachmentViewNote(context);
         } else if(attachmentType == 10 || attachmentType == 11) {
            attachmentView = new AttachmentViewNoteBook(context);
         } else if(attachmentType == 30) {
            AttMission AttMission = attachment.getAtt_mission();
            // A null mission, or any atype other than 17 or 37, falls to the plain mission view.
            // Example: atype 37 gives the chat-group view, the same view type 23 gets directly.
            if(AttMission != null && AttMission.getAtype() == 17) {
               attachmentView = new AttachmentViewLive(context);
            } else if(AttMission != null && AttMission.getAtype() == 37) {
               attachmentView = new AttachmentViewChatGroup(context);
            } else {
               attachmentView = new AttachmentViewMission(context);
            }
         } else if(attachmentType == 23) {
            // Type 23 shares this chat-group view with a type 30 mission of atype 37, so changes
            // to that view affect both.
            attachmentView = new AttachmentViewChatGroup(context);
         } else if(attachmentType == 33) {
            attachmentView = new AttachmentViewMapLocation(context);
         } else if(attachmentType == 15) {
            AttChatCourse AttChatCourse = attachment.getAtt_chat_course();
            // Only a chat course whose type is 4 uses the live view shared with mission atype 17;
            // a missing att_chat_course section gives the chat-course view.
            if(AttChatCourse != null && AttChatCourse.getType() == 4) {
               attachmentView = new AttachmentViewLive(context);
            } else {
               attachmentView = new AttachmentViewChatCourse(context);
            }
         } else if(attachmentType == 19) {
            // Type 19 gets the working red-packet view only when red packets are supported;
            // otherwise a placeholder is used.
            if(AppConfig.supportRedPacket) {
               attachmentView = new AttachmentViewRedPacket(context);
            } else {
               attachmentView = new AttachmentViewUnsupportedRedPacket(context);
            }
         } else if(attachmentType == 8) {
            attachmentView = new AttachmentViewNotice(context);
         } else if(attachmentType == 31) {
            attachmentView = new ViewAttachmentNewLinker(context);
         } else if(attachmentType == 26) {
            // Type 26 always gets the voice view, whereas type 18 needs the local check above.
            attachmentView = new ViewAttachmentNewVoice(context);
         } else if(attachmentType != 29 && attachmentType != 28) {
            if(attachmentType == 27) {
               attachmentView = new AttachmentViewRemind(context);
            } else if(attachmentType == 25) {
               attachmentView = new AttachmentViewWeb(context);
            } else if(attachmentType == 34) {
               attachmentView = new AttachmentViewExam(context);
            } else if(attachmentType == 37) {
               attachmentView = new AttachmentViewBuildSubjectFolder(context);
            } else if(attachmentType == 36) {
               attachmentView = new AttachmentViewMeeting(context);
            } else if(attachmentType == 38) {
               attachmentView = new AttachmentViewCloudFolder(context);
            } else if(attachmentType == 39) {
               attachmentView = new AttachmentViewBook(context);
            } else if(attachmentType == 40) {
               attachmentView = new AttachmentViewCourseClone(context);
            } else if(attachmentType == 41) {
               attachmentView = new ViewAttachmentMicroCourse(context);
            } else if(attachmentType == 43) {
               attachmentView = new AttachmentViewWifiCard(context);
            } else if(attachmentType == 44) {
               attachmentView = new AttachmentViewClassQrcode(context);
            } else if(attachmentType == 45) {
               attachmentView = new AttachmentViewSchedule(context);
            } else if(attachmentType == 42) {
               attachmentView = new AttachmentViewChatMessage(context);
            } else if(attachmentType == 46) {
               attachmentView = new AttachmentViewShareTeacherScreen(context);
            } else if(attachmentType == 47) {
               attachmentView = new AttachmentViewTopicFolder(context);
            } else if(attachmentType == 52) {
               attachmentView = new AttachmentViewNoticeFolder(context);
            } else if(attachmentType == 48) {
               attachmentView = new AttachmentViewDataFolder(context);
            } else if(attachmentType == 50) {
               attachmentView = new AttachmentMeetingNote(context);
            } else if(attachmentType == 51) {
               attachmentView = new ViewAttachmentNoteVideo(context);
            } else {
               // Fallback for any type the chain does not name, such as 0, 9, 12 or 49.
               attachmentView = new AttachmentViewUnsupportedType(context);
            }
         } else {
            attachmentView = new ViewAttachmentNewVideo(context);
         }
      } else {
         // Shared subject view for types 3 to 6, whatever sections the attachment holds.
         attachmentView = new AttachmentViewSubject(context);
      }

      // Not null here, since each branch above assigns a view.
      return attachmentView;
   }
}
