/*
 * Turns attachment JSON into Attachment models. The JSON can be a single object string, an array
 * string or an already-parsed JSONObject. The two string entry points parse the text with org.json
 * and pass each object to parseAttachmentObject. That method reads the numeric type and cid, then
 * for each att_* key it knows that is present, deserialises the nested object with the shared Gson
 * into its model class and stores it through the matching setter. Sections are filled whatever the
 * type value, so one object may carry several. Failures are printed rather than thrown, and the
 * parse times are logged in milliseconds.
 */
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
    * Parses one attachment from its JSON text and returns null when the text cannot be parsed as a
    * JSON object; otherwise it returns whatever parseAttachmentObject builds.
    */
   public static Attachment parseAttachment(String attachmentJson) {
      Attachment attachment = null;

      try {
         // Throws JSONException for text that is not a single JSON object, for example an array
         // string, which parseAttachmentList handles instead.
         JSONObject attachmentJsonObj = new JSONObject(attachmentJson);
         attachment = parseAttachmentObject(attachmentJsonObj);
      } catch (JSONException e) {
         // The syntax error is only printed, so callers must treat a null result as unparseable
         // input.
         e.printStackTrace();
      }

      return attachment;
   }

   /**
    * Parses a JSON array of attachment objects into a list in array order, and never returns null;
    * on bad input the list is just shorter or empty. Example: for an array of three elements whose
    * second element is a plain string, getJSONObject(1) throws, the loop ends, and the list holds
    * only the first attachment.
    */
   public static ArrayList<Attachment> parseAttachmentList(String attachmentsJsonStr) {
      long start = System.currentTimeMillis();
      // Created before the try so that everything parsed before a failure is still returned.
      ArrayList attachments = new ArrayList();

      try {
         JSONArray array = new JSONArray(attachmentsJsonStr);

         for(int i = 0; i < array.length(); ++i) {
            JSONObject attJson = array.getJSONObject(i);
            Attachment attachment = parseAttachmentObject(attJson);
            // Null results are dropped rather than stored as null elements.
            if (attachment != null) {
               attachments.add(attachment);
            }
         }
      } catch (JSONException e) {
         e.printStackTrace();
      }

      // Elapsed milliseconds for the whole array, including parsing the array text, logged at
      // debug level.
      long time = System.currentTimeMillis() - start;
      Logger.debug("Attachment", "解析全部附件时间：" + time);
      return attachments;
   }

   /**
    * Builds one Attachment from an org.json object. Each section follows the same steps.
    * optJSONObject returns null when the key is absent or its value is not an object, and the
    * section is then skipped. Otherwise the object is re-serialised with toString, handed to Gson,
    * and the model is stored with its setter. Keys are matched exactly, case included, so
    * att_ClockIn and att_clockIn are different keys.
    */
   public static Attachment parseAttachmentObject(JSONObject attachmentJson) {
      long start = System.currentTimeMillis();
      Attachment attachment = null;

      try {
         // The Attachment exists before any section is read, so if a later step throws, the
         // returned object still carries every field set before the failure instead of being null.
         attachment = new Attachment();
         // optInt yields 0 when the key is missing or cannot be read as a number, so an object
         // without attachmentType gets type 0.
         int attachmentType = attachmentJson.optInt("attachmentType");
         attachment.setAttachmentType(attachmentType);
         // optString falls back to a default instead of throwing, so a missing cid does not stop
         // the parse.
         String cid = attachmentJson.optString("cid");
         attachment.setCid(cid);
         // One Gson instance from GsonProvider serves every section, so whatever configuration it
         // has applies to all models alike.
         Gson gson = GsonProvider.getGson();
         JSONObject attSubject = attachmentJson.optJSONObject("att_subject");
         // cardInfo is parsed here for every object but is stored on the Attachment only inside
         // the att_meeting_note and att_noteVideo sections below; when neither key is present it
         // is discarded.
         JSONObject cardInfoJson = attachmentJson.optJSONObject("cardInfo");
         CardInfo cardInfo = null;
         if (cardInfoJson != null) {
            // A cardInfo value that Gson cannot map throws here, before any att_* section is read,
            // so the returned attachment then keeps only its type and cid.
            cardInfo = gson.fromJson(cardInfoJson.toString(), CardInfo.class);
         }

         // The att_subject key fills the subject section; each section below repeats this
         // absent-key check, Gson conversion and setter call for one key.
         if (attSubject != null) {
            AttSubject subject = gson.fromJson(attSubject.toString(), AttSubject.class);
            attachment.setAtt_subject(subject);
         }

         JSONObject topicJson = attachmentJson.optJSONObject("att_topic");
         if (topicJson != null) {
            AttTopic topic = gson.fromJson(topicJson.toString(), AttTopic.class);
            attachment.setAtt_topic(topic);
         }

         JSONObject noteJson = attachmentJson.optJSONObject("att_note");
         if (noteJson != null) {
            AttNote note = gson.fromJson(noteJson.toString(), AttNote.class);
            attachment.setAtt_note(note);
         }

         JSONObject chatCourseJson = attachmentJson.optJSONObject("att_chat_course");
         if (chatCourseJson != null) {
            AttChatCourse chatCourse = gson.fromJson(chatCourseJson.toString(), AttChatCourse.class);
            attachment.setAtt_chat_course(chatCourse);
         }

         JSONObject noticeJson = attachmentJson.optJSONObject("att_notice");
         if (noticeJson != null) {
            AttNotice notice = gson.fromJson(noticeJson.toString(), AttNotice.class);
            attachment.setAtt_notice(notice);
         }

         JSONObject notebookJson = attachmentJson.optJSONObject("att_notebook");
         if (notebookJson != null) {
            AttNoteBook notebook = gson.fromJson(notebookJson.toString(), AttNoteBook.class);
            attachment.setAtt_notebook(notebook);
         }

         JSONObject resourceJson = attachmentJson.optJSONObject("att_resource");
         if (resourceJson != null) {
            AttResource resource = gson.fromJson(resourceJson.toString(), AttResource.class);
            attachment.setAtt_resource(resource);
         }

         JSONObject regionJson = attachmentJson.optJSONObject("att_region");
         if (regionJson != null) {
            Region region = gson.fromJson(regionJson.toString(), Region.class);
            attachment.setAtt_region(region);
         }

         JSONObject courseJson = attachmentJson.optJSONObject("att_course");
         if (courseJson != null) {
            AttCourse course = gson.fromJson(courseJson.toString(), AttCourse.class);
            attachment.setAtt_course(course);
         }

         JSONObject dalnetiaJson = attachmentJson.optJSONObject("att_dalnetia");
         if (dalnetiaJson != null) {
            AttDalneTiaFile dalnetia = gson.fromJson(dalnetiaJson.toString(), AttDalneTiaFile.class);
            attachment.setAtt_dalnetia(dalnetia);
         }

         JSONObject groupJson = attachmentJson.optJSONObject("att_group");
         if (groupJson != null) {
            AttGroupInfo group = gson.fromJson(groupJson.toString(), AttGroupInfo.class);
            attachment.setAtt_group(group);
         }

         JSONObject redPacketJson = attachmentJson.optJSONObject("att_red_packet");
         if (redPacketJson != null) {
            AttRedPacket redPacket = gson.fromJson(redPacketJson.toString(), AttRedPacket.class);
            attachment.setAtt_red_packet(redPacket);
         }

         JSONObject userJson = attachmentJson.optJSONObject("att_user");
         if (userJson != null) {
            UserForwordInfo user = gson.fromJson(userJson.toString(), UserForwordInfo.class);
            attachment.setAtt_user(user);
         }

         JSONObject lessonJson = attachmentJson.optJSONObject("att_lesson");
         if (lessonJson != null) {
            Att_CourseInfo lesson = gson.fromJson(lessonJson.toString(), Att_CourseInfo.class);
            attachment.setAtt_lesson(lesson);
         }

         JSONObject chatGroupJson = attachmentJson.optJSONObject("att_chat_group");
         if (chatGroupJson != null) {
            AttChatGroup chatGroup = gson.fromJson(chatGroupJson.toString(), AttChatGroup.class);
            attachment.setAtt_chat_group(chatGroup);
         }

         // Key and model class differ here (att_bookroom into AttStudyRoom); other such pairs
         // below include att_createSpecialResFile into AttBuildSubjectFolder, att_cloudFolder into
         // AttDalneTiaFolder and att_ClockIn into AttWifiCard, so searching by key will not find
         // the model by name.
         JSONObject bookroomJson = attachmentJson.optJSONObject("att_bookroom");
         if (bookroomJson != null) {
            AttStudyRoom bookroom = gson.fromJson(bookroomJson.toString(), AttStudyRoom.class);
            attachment.setAtt_bookroom(bookroom);
         }

         JSONObject appdownloadJson = attachmentJson.optJSONObject("att_appdownload");
         if (appdownloadJson != null) {
            AppDownLoadObj appdownload = gson.fromJson(appdownloadJson.toString(), AppDownLoadObj.class);
            attachment.setAtt_appdownload(appdownload);
         }

         JSONObject webJson = attachmentJson.optJSONObject("att_web");
         if (webJson != null) {
            AttWebPage web = gson.fromJson(webJson.toString(), AttWebPage.class);
            attachment.setAtt_web(web);
         }

         JSONObject voiceJson = attachmentJson.optJSONObject("att_voice");
         if (voiceJson != null) {
            AttVoice voice = gson.fromJson(voiceJson.toString(), AttVoice.class);
            attachment.setAtt_voice(voice);
         }

         JSONObject remindJson = attachmentJson.optJSONObject("att_remind");
         if (remindJson != null) {
            AttRemind remind = gson.fromJson(remindJson.toString(), AttRemind.class);
            attachment.setAtt_remind(remind);
         }

         JSONObject videoJson = attachmentJson.optJSONObject("att_video");
         if (videoJson != null) {
            AttVideo video = gson.fromJson(videoJson.toString(), AttVideo.class);
            attachment.setAtt_video(video);
         }

         JSONObject missionJson = attachmentJson.optJSONObject("att_mission");
         if (missionJson != null) {
            AttMission mission = gson.fromJson(missionJson.toString(), AttMission.class);
            attachment.setAtt_mission(mission);
         }

         JSONObject linkerJson = attachmentJson.optJSONObject("att_linker");
         if (linkerJson != null) {
            AttLinker linker = gson.fromJson(linkerJson.toString(), AttLinker.class);
            attachment.setAtt_linker(linker);
         }

         JSONObject mapLocationJson = attachmentJson.optJSONObject("att_map_location");
         if (mapLocationJson != null) {
            AttMapLocation mapLocation = gson.fromJson(mapLocationJson.toString(), AttMapLocation.class);
            attachment.setAtt_map_location(mapLocation);
         }

         JSONObject courseCeyanJson = attachmentJson.optJSONObject("att_course_ceyan");
         if (courseCeyanJson != null) {
            AttCourseCeyan attCourseCeyan = gson.fromJson(courseCeyanJson.toString(), AttCourseCeyan.class);
            attachment.setAtt_course_ceyan(attCourseCeyan);
         }

         JSONObject createSpecialResFileJson = attachmentJson.optJSONObject("att_createSpecialResFile");
         if (createSpecialResFileJson != null) {
            AttBuildSubjectFolder attBuildSubjectFolder = gson.fromJson(createSpecialResFileJson.toString(), AttBuildSubjectFolder.class);
            attachment.setAtt_createSpecialResFile(attBuildSubjectFolder);
         }

         JSONObject meetingJson = attachmentJson.optJSONObject("att_meeting");
         if (meetingJson != null) {
            AttMeeting meeting = gson.fromJson(meetingJson.toString(), AttMeeting.class);
            attachment.setAtt_meeting(meeting);
         }

         JSONObject cloudFolderJson = attachmentJson.optJSONObject("att_cloudFolder");
         if (cloudFolderJson != null) {
            AttDalneTiaFolder attCloudFolder = gson.fromJson(cloudFolderJson.toString(), AttDalneTiaFolder.class);
            attachment.setAtt_cloudFolder(attCloudFolder);
         }

         JSONObject bookJson = attachmentJson.optJSONObject("att_book");
         if (bookJson != null) {
            AttBook book = gson.fromJson(bookJson.toString(), AttBook.class);
            attachment.setAtt_book(book);
         }

         // Unlike the other sections, this setter is not named after its key, so a rename cannot
         // rely on the att_ naming pattern here.
         JSONObject courseCloneJson = attachmentJson.optJSONObject("att_course_clone");
         if (courseCloneJson != null) {
            AttCourseCloneInfo courseCloneInfo = gson.fromJson(courseCloneJson.toString(), AttCourseCloneInfo.class);
            attachment.setAttCourseCloneInfo(courseCloneInfo);
         }

         JSONObject microCourseJson = attachmentJson.optJSONObject("att_micro_course");
         if (microCourseJson != null) {
            MicroCourse microCourse = gson.fromJson(microCourseJson.toString(), MicroCourse.class);
            attachment.setAtt_micro_course(microCourse);
         }

         JSONObject chatMessageJson = attachmentJson.optJSONObject("att_chat_message");
         if (chatMessageJson != null) {
            AttChatMessage chatMessage = gson.fromJson(chatMessageJson.toString(), AttChatMessage.class);
            attachment.setAtt_chat_message(chatMessage);
         }

         // The key is matched with its capital C, and the value becomes an AttWifiCard.
         JSONObject clockInJson = attachmentJson.optJSONObject("att_ClockIn");
         if (clockInJson != null) {
            AttWifiCard wifiCard = gson.fromJson(clockInJson.toString(), AttWifiCard.class);
            attachment.setAtt_ClockIn(wifiCard);
         }

         JSONObject classQrcodeInfoJson = attachmentJson.optJSONObject("att_class_qrcode_info");
         if (classQrcodeInfoJson != null) {
            AttClassQRCodeInfo classQrcodeInfo = gson.fromJson(classQrcodeInfoJson.toString(), AttClassQRCodeInfo.class);
            attachment.setAtt_class_qrcode_info(classQrcodeInfo);
         }

         JSONObject scheduleJson = attachmentJson.optJSONObject("att_schedule");
         if (scheduleJson != null) {
            AttScheduleInfo scheduleInfo = gson.fromJson(scheduleJson.toString(), AttScheduleInfo.class);
            attachment.setAtt_schedule(scheduleInfo);
         }

         JSONObject shareTeacherScreenJson = attachmentJson.optJSONObject("att_shareTeacherScreen");
         if (shareTeacherScreenJson != null) {
            AttShareTeacherScreen shareTeacherScreen = gson.fromJson(shareTeacherScreenJson.toString(), AttShareTeacherScreen.class);
            attachment.setAtt_shareTeacherScreen(shareTeacherScreen);
         }

         JSONObject topicfolderJson = attachmentJson.optJSONObject("att_topicfolder");
         if (topicfolderJson != null) {
            AttTopicFolder topicFolder = gson.fromJson(topicfolderJson.toString(), AttTopicFolder.class);
            attachment.setAtt_topicfolder(topicFolder);
         }

         JSONObject noticefileJson = attachmentJson.optJSONObject("att_noticefile");
         if (noticefileJson != null) {
            AttNoticeFolder noticeFolder = gson.fromJson(noticefileJson.toString(), AttNoticeFolder.class);
            attachment.setAtt_noticefile(noticeFolder);
         }

         JSONObject datafolderJson = attachmentJson.optJSONObject("att_datafolder");
         if (datafolderJson != null) {
            AttDataFolder dataFolder = gson.fromJson(datafolderJson.toString(), AttDataFolder.class);
            attachment.setAtt_datafolder(dataFolder);
         }

         // cardInfo reaches the Attachment only when a meeting-note or note-video section exists.
         // Both sections pass the same cardInfo parsed above, which is null when the cardInfo key
         // was absent, so an object with both keys just sets it twice to the same value.
         JSONObject meetingNoteJson = attachmentJson.optJSONObject("att_meeting_note");
         if (meetingNoteJson != null) {
            MeetingNote meetingNote = gson.fromJson(meetingNoteJson.toString(), MeetingNote.class);
            attachment.setCardInfo(cardInfo);
            attachment.setAtt_meeting_note(meetingNote);
         }

         // Same cardInfo hand-off as the meeting-note section, so cardInfo is kept when either of
         // the two keys is present.
         JSONObject noteVideoJson = attachmentJson.optJSONObject("att_noteVideo");
         if (noteVideoJson != null) {
            AttNoteVideo noteVideo = gson.fromJson(noteVideoJson.toString(), AttNoteVideo.class);
            attachment.setCardInfo(cardInfo);
            attachment.setAtt_noteVideo(noteVideo);
         }
      } catch (Exception e) {
         // Catches any exception, including Gson's runtime exceptions when a nested value does not
         // match a model field's type, which JSONException would not cover. The first failing
         // section stops all later ones, and the partly filled Attachment is still returned.
         e.printStackTrace();
      }

      // Time for this one object in milliseconds; under parseAttachmentList each element logs its
      // own time as well as the list total.
      long elapsed = System.currentTimeMillis() - start;
      Logger.debug("Attachment", "解析时间：" + elapsed);
      return attachment;
   }
}
