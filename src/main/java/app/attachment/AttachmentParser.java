package app.attachment;

import com.elnoren.mobile.attachment.Attachment;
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

import java.util.ArrayList;

import json.gson.GsonProvider;
import app.log.Logger;
import com.google.gson.Gson;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentParser {
   /**
    * Returns null when the text is not a JSON object; the JSONException is printed and swallowed,
    * so callers must null-check rather than catch.
    */
   public static Attachment parseAttachment(String attachmentJson) {
      Attachment attachment = null;

      try {
         JSONObject attachmentJsonObj = new JSONObject(attachmentJson);
         attachment = parseAttachmentObject(attachmentJsonObj);
      } catch (JSONException e) {
         e.printStackTrace();
      }

      return attachment;
   }

   /**
    * Never returns null. Elements that parse to null are skipped; a JSONException, such as a
    * non-object element, stops the loop and returns the attachments gathered so far, so a bad
    * element truncates the list.
    */
   public static ArrayList<Attachment> parseAttachmentList(String attachmentsJsonStr) {
      long start = System.currentTimeMillis();
      ArrayList attachments = new ArrayList();

      try {
         JSONArray array = new JSONArray(attachmentsJsonStr);

         for(int i = 0; i < array.length(); ++i) {
            JSONObject attJson = array.getJSONObject(i);
            Attachment attachment = parseAttachmentObject(attJson);
            if (attachment != null) {
               attachments.add(attachment);
            }
         }
      } catch (JSONException e) {
         e.printStackTrace();
      }

      long time = System.currentTimeMillis() - start;
      Logger.debug("Attachment", "解析全部附件时间：" + time);
      return attachments;
   }

   /**
    * Builds one Attachment from a JSON object. Every att_* key is optional and decoded
    * independently, so several payload fields may be set at once regardless of attachmentType; the
    * view factory later decides by attachmentType alone which one is shown.
    */
   public static Attachment parseAttachmentObject(JSONObject attachmentJson) {
      long start = System.currentTimeMillis();
      Attachment attachment = null;

      // Any exception from a Gson decode, including a malformed nested object, is caught below,
      // but the partly filled Attachment is still returned, not null. Fields decoded before the
      // failing key stay set; later keys are skipped.
      try {
         attachment = new Attachment();
         // optInt yields 0 when the key is absent or not numeric, and optString yields an empty
         // string for a missing cid; no key is required.
         int attachmentType = attachmentJson.optInt("attachmentType");
         attachment.setAttachmentType(attachmentType);
         String cid = attachmentJson.optString("cid");
         attachment.setCid(cid);
         // One shared Gson instance serves every decode below; each nested JSONObject is turned
         // back into text with toString() and then mapped onto its model class.
         Gson gson = GsonProvider.getGson();
         JSONObject attSubject = attachmentJson.optJSONObject("att_subject");
         // cardInfo is decoded up front but is attached only when att_meeting_note or
         // att_noteVideo is present; on its own it is dropped.
         JSONObject cardInfoJson = attachmentJson.optJSONObject("cardInfo");
         CardInfo cardInfo = null;
         if (cardInfoJson != null) {
            cardInfo = gson.fromJson(cardInfoJson.toString(), CardInfo.class);
         }

         if (attSubject != null) {
            AttSubject topicJson = gson.fromJson(attSubject.toString(), AttSubject.class);
            attachment.setAtt_subject(topicJson);
         }

         // Local variable names in this run do not match the keys or types they hold; go by the
         // key string and the class passed to Gson.
         JSONObject note = attachmentJson.optJSONObject("att_topic");
         if (note != null) {
            AttTopic chatCourse = gson.fromJson(note.toString(), AttTopic.class);
            attachment.setAtt_topic(chatCourse);
         }

         JSONObject notice = attachmentJson.optJSONObject("att_note");
         if (notice != null) {
            AttNote notebook = gson.fromJson(notice.toString(), AttNote.class);
            attachment.setAtt_note(notebook);
         }

         JSONObject resource = attachmentJson.optJSONObject("att_chat_course");
         if (resource != null) {
            AttChatCourse region = gson.fromJson(resource.toString(), AttChatCourse.class);
            attachment.setAtt_chat_course(region);
         }

         JSONObject course = attachmentJson.optJSONObject("att_notice");
         if (course != null) {
            AttNotice dalnetia = gson.fromJson(course.toString(), AttNotice.class);
            attachment.setAtt_notice(dalnetia);
         }

         JSONObject group = attachmentJson.optJSONObject("att_notebook");
         if (group != null) {
            AttNoteBook redpacket = gson.fromJson(group.toString(), AttNoteBook.class);
            attachment.setAtt_notebook(redpacket);
         }

         JSONObject user = attachmentJson.optJSONObject("att_resource");
         if (user != null) {
            AttResource lesson = gson.fromJson(user.toString(), AttResource.class);
            attachment.setAtt_resource(lesson);
         }

         // The att_region key maps to the Region model, not to a class prefixed with Att.
         JSONObject chatGroup = attachmentJson.optJSONObject("att_region");
         if (chatGroup != null) {
            Region bookroom = gson.fromJson(chatGroup.toString(), Region.class);
            attachment.setAtt_region(bookroom);
         }

         JSONObject appdownload = attachmentJson.optJSONObject("att_course");
         if (appdownload != null) {
            AttCourse web = gson.fromJson(appdownload.toString(), AttCourse.class);
            attachment.setAtt_course(web);
         }

         JSONObject voice = attachmentJson.optJSONObject("att_dalnetia");
         if (voice != null) {
            AttDalneTiaFile remind = gson.fromJson(voice.toString(), AttDalneTiaFile.class);
            attachment.setAtt_dalnetia(remind);
         }

         JSONObject video = attachmentJson.optJSONObject("att_group");
         if (video != null) {
            AttGroupInfo mission = gson.fromJson(video.toString(), AttGroupInfo.class);
            attachment.setAtt_group(mission);
         }

         JSONObject linker = attachmentJson.optJSONObject("att_red_packet");
         if (linker != null) {
            AttRedPacket attMapLocation = gson.fromJson(linker.toString(), AttRedPacket.class);
            attachment.setAtt_red_packet(attMapLocation);
         }

         // The att_user key maps to UserForwordInfo.
         JSONObject course_ceyan = attachmentJson.optJSONObject("att_user");
         if (course_ceyan != null) {
            UserForwordInfo createSpecialResFile = gson.fromJson(course_ceyan.toString(), UserForwordInfo.class);
            attachment.setAtt_user(createSpecialResFile);
         }

         JSONObject attMeeting = attachmentJson.optJSONObject("att_lesson");
         if (attMeeting != null) {
            Att_CourseInfo cloudFolder = gson.fromJson(attMeeting.toString(), Att_CourseInfo.class);
            attachment.setAtt_lesson(cloudFolder);
         }

         JSONObject attBook = attachmentJson.optJSONObject("att_chat_group");
         if (attBook != null) {
            AttChatGroup attCourseClone = gson.fromJson(attBook.toString(), AttChatGroup.class);
            attachment.setAtt_chat_group(attCourseClone);
         }

         // The att_bookroom key maps to AttStudyRoom, and att_lesson above maps to Att_CourseInfo.
         JSONObject attMicroCourseStr = attachmentJson.optJSONObject("att_bookroom");
         if (attMicroCourseStr != null) {
            AttStudyRoom attMicroCourse = gson.fromJson(attMicroCourseStr.toString(), AttStudyRoom.class);
            attachment.setAtt_bookroom(attMicroCourse);
         }

         JSONObject attChatMessageStr = attachmentJson.optJSONObject("att_appdownload");
         if (attChatMessageStr != null) {
            AppDownLoadObj attChatMessage = gson.fromJson(attChatMessageStr.toString(), AppDownLoadObj.class);
            attachment.setAtt_appdownload(attChatMessage);
         }

         JSONObject attClockIn = attachmentJson.optJSONObject("att_web");
         if (attClockIn != null) {
            AttWebPage attClockInStr = gson.fromJson(attClockIn.toString(), AttWebPage.class);
            attachment.setAtt_web(attClockInStr);
         }

         JSONObject qrcodeInfoStr = attachmentJson.optJSONObject("att_voice");
         if (qrcodeInfoStr != null) {
            AttVoice attClassQrcode = gson.fromJson(qrcodeInfoStr.toString(), AttVoice.class);
            attachment.setAtt_voice(attClassQrcode);
         }

         JSONObject scheduleStr = attachmentJson.optJSONObject("att_remind");
         if (scheduleStr != null) {
            AttRemind attSchedule = gson.fromJson(scheduleStr.toString(), AttRemind.class);
            attachment.setAtt_remind(attSchedule);
         }

         JSONObject shareScreenStr = attachmentJson.optJSONObject("att_video");
         if (shareScreenStr != null) {
            AttVideo attShareTeacherScreen = gson.fromJson(shareScreenStr.toString(), AttVideo.class);
            attachment.setAtt_video(attShareTeacherScreen);
         }

         JSONObject topicfolderJSON = attachmentJson.optJSONObject("att_mission");
         if (topicfolderJSON != null) {
            AttMission attTopicfolder = gson.fromJson(topicfolderJSON.toString(), AttMission.class);
            attachment.setAtt_mission(attTopicfolder);
         }

         JSONObject noticeFolderJson = attachmentJson.optJSONObject("att_linker");
         if (noticeFolderJson != null) {
            AttLinker attNoticefile = gson.fromJson(noticeFolderJson.toString(), AttLinker.class);
            attachment.setAtt_linker(attNoticefile);
         }

         JSONObject dataFolderJson = attachmentJson.optJSONObject("att_map_location");
         if (dataFolderJson != null) {
            AttMapLocation attDatafolder = gson.fromJson(dataFolderJson.toString(), AttMapLocation.class);
            attachment.setAtt_map_location(attDatafolder);
         }

         JSONObject createSpecialResFileJson = attachmentJson.optJSONObject("att_course_ceyan");
         if (createSpecialResFileJson != null) {
            AttCourseCeyan attCourseCeyan = gson.fromJson(createSpecialResFileJson.toString(), AttCourseCeyan.class);
            attachment.setAtt_course_ceyan(attCourseCeyan);
         }

         JSONObject createSpecialResFileJSON = attachmentJson.optJSONObject("att_createSpecialResFile");
         if (createSpecialResFileJSON != null) {
            AttBuildSubjectFolder attBuildSubjectFolder = gson.fromJson(createSpecialResFileJSON.toString(), AttBuildSubjectFolder.class);
            attachment.setAtt_createSpecialResFile(attBuildSubjectFolder);
         }

         JSONObject attMeetingJSON = attachmentJson.optJSONObject("att_meeting");
         if (attMeetingJSON != null) {
            AttMeeting meeting = gson.fromJson(attMeetingJSON.toString(), AttMeeting.class);
            attachment.setAtt_meeting(meeting);
         }

         JSONObject cloudFolderStr = attachmentJson.optJSONObject("att_cloudFolder");
         if (cloudFolderStr != null) {
            AttDalneTiaFolder attCloudFolder = gson.fromJson(cloudFolderStr.toString(), AttDalneTiaFolder.class);
            attachment.setAtt_cloudFolder(attCloudFolder);
         }

         JSONObject attBookStr = attachmentJson.optJSONObject("att_book");
         if (attBookStr != null) {
            AttBook book = gson.fromJson(attBookStr.toString(), AttBook.class);
            attachment.setAtt_book(book);
         }

         JSONObject attCourseCloneStr = attachmentJson.optJSONObject("att_course_clone");
         if (attCourseCloneStr != null) {
            AttCourseCloneInfo courseCloneInfo = gson.fromJson(attCourseCloneStr.toString(), AttCourseCloneInfo.class);
            attachment.setAttCourseCloneInfo(courseCloneInfo);
         }

         JSONObject attMicroCourseStr1 = attachmentJson.optJSONObject("att_micro_course");
         if (attMicroCourseStr1 != null) {
            MicroCourse microCourse = gson.fromJson(attMicroCourseStr1.toString(), MicroCourse.class);
            attachment.setAtt_micro_course(microCourse);
         }

         JSONObject attChatMessageStr1 = attachmentJson.optJSONObject("att_chat_message");
         if (attChatMessageStr1 != null) {
            AttChatMessage chatMessage = gson.fromJson(attChatMessageStr1.toString(), AttChatMessage.class);
            attachment.setAtt_chat_message(chatMessage);
         }

         // The att_ClockIn key is mixed case and maps to AttWifiCard; keys are matched exactly.
         JSONObject attClockIn1 = attachmentJson.optJSONObject("att_ClockIn");
         if (attClockIn1 != null) {
            AttWifiCard wifiCard = gson.fromJson(attClockIn1.toString(), AttWifiCard.class);
            attachment.setAtt_ClockIn(wifiCard);
         }

         JSONObject qrcodeInfoStr1 = attachmentJson.optJSONObject("att_class_qrcode_info");
         if (qrcodeInfoStr1 != null) {
            AttClassQRCodeInfo classQrcodeInfo = gson.fromJson(qrcodeInfoStr1.toString(), AttClassQRCodeInfo.class);
            attachment.setAtt_class_qrcode_info(classQrcodeInfo);
         }

         JSONObject scheduleStr1 = attachmentJson.optJSONObject("att_schedule");
         if (scheduleStr1 != null) {
            AttScheduleInfo scheduleInfo = gson.fromJson(scheduleStr1.toString(), AttScheduleInfo.class);
            attachment.setAtt_schedule(scheduleInfo);
         }

         JSONObject shareScreenStr1 = attachmentJson.optJSONObject("att_shareTeacherScreen");
         if (shareScreenStr1 != null) {
            AttShareTeacherScreen shareTeacherScreen = gson.fromJson(shareScreenStr1.toString(), AttShareTeacherScreen.class);
            attachment.setAtt_shareTeacherScreen(shareTeacherScreen);
         }

         JSONObject topicfolderJSON1 = attachmentJson.optJSONObject("att_topicfolder");
         if (topicfolderJSON1 != null) {
            AttTopicFolder topicFolder = gson.fromJson(topicfolderJSON1.toString(), AttTopicFolder.class);
            attachment.setAtt_topicfolder(topicFolder);
         }

         JSONObject noticeFolderJson1 = attachmentJson.optJSONObject("att_noticefile");
         if (noticeFolderJson1 != null) {
            AttNoticeFolder noticeFolder = gson.fromJson(noticeFolderJson1.toString(), AttNoticeFolder.class);
            attachment.setAtt_noticefile(noticeFolder);
         }

         JSONObject dataFolderJson1 = attachmentJson.optJSONObject("att_datafolder");
         if (dataFolderJson1 != null) {
            AttDataFolder dataFolder = gson.fromJson(dataFolderJson1.toString(), AttDataFolder.class);
            attachment.setAtt_datafolder(dataFolder);
         }

         // cardInfo is set here and again for att_noteVideo; both assign the same object, so
         // having both keys is harmless. If cardInfo was absent, null is assigned.
         JSONObject attMeetingNoteStr = attachmentJson.optJSONObject("att_meeting_note");
         if (attMeetingNoteStr != null) {
            MeetingNote meetingNote = gson.fromJson(attMeetingNoteStr.toString(), MeetingNote.class);
            attachment.setCardInfo(cardInfo);
            attachment.setAtt_meeting_note(meetingNote);
         }

         JSONObject attNoteVideoStr = attachmentJson.optJSONObject("att_noteVideo");
         if (attNoteVideoStr != null) {
            AttNoteVideo noteVideo = gson.fromJson(attNoteVideoStr.toString(), AttNoteVideo.class);
            attachment.setCardInfo(cardInfo);
            attachment.setAtt_noteVideo(noteVideo);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Elapsed time is logged even when parsing failed.
      long elapsed = System.currentTimeMillis() - start;
      Logger.debug("Attachment", "解析时间：" + elapsed);
      return attachment;
   }
}
